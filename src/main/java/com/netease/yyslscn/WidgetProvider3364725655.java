/*
 * Configures a WidgetSmallProvider with an empty app id, 3364725655.json as its Figma file path
 * and widget_snapshot_3364725655 as its default layout.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetSmallProvider;

public class WidgetProvider3364725655 extends WidgetSmallProvider {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getFigmaFilePath() {
        return "3364725655.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3364725655;
    }


}
