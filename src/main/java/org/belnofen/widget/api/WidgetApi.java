package org.belnofen.widget.api;

import org.belnofen.widget.util.WidgetApiUtil;

/**
 * The game-facing name of the widget API; WidgetApiUtil holds it.
 */
public class WidgetApi extends WidgetApiUtil {
}
