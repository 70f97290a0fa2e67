/*
 * Configures a WidgetLargeProvider with app id 3693433479, Figma file path 3693433479.json and the
 * default layout widget_snapshot_3693433479.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetLargeProvider;

public class WidgetProvider3693433479 extends WidgetLargeProvider {

    @Override
    public String getAppId() {
        return "3693433479";
    }

    @Override
    public String getFigmaFilePath() {
        return "3693433479.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3693433479;
    }


}
