/*
 * Supplies WidgetLargeProvider with app id 3994692332, the Figma file 3994692332.json and the
 * default layout widget_snapshot_3994692332.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetLargeProvider;

public class WidgetProvider3994692332 extends WidgetLargeProvider {

    @Override
    public String getAppId() {
        return "3994692332";
    }

    @Override
    public String getFigmaFilePath() {
        return "3994692332.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3994692332;
    }


}
