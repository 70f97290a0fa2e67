package org.belnofen.widget.provider;

/**
 * Base of the large widgets.
 */
public abstract class WidgetLargeProvider extends BaseProvider {

    @Override
    public String getSize() {
        return "large";
    }
}
