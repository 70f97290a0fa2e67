package org.belnofen.widget.provider;

/**
 * Base of the small widgets.
 */
public abstract class WidgetSmallProvider extends BaseProvider {

    @Override
    public String getSize() {
        return "small";
    }
}
