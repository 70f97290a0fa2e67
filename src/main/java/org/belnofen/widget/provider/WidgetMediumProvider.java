package org.belnofen.widget.provider;

/**
 * Base of the medium widgets.
 */
public abstract class WidgetMediumProvider extends BaseProvider {

    @Override
    public String getSize() {
        return "medium";
    }
}
