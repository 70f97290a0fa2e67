/*
 * Configures a WidgetSmallProvider with app id 4170184516, Figma file path 4170184516.json and the
 * default layout widget_snapshot_4170184516.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetSmallProvider;

public class WidgetProvider4170184516 extends WidgetSmallProvider {

    @Override
    public String getAppId() {
        return "4170184516";
    }

    @Override
    public String getFigmaFilePath() {
        return "4170184516.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_4170184516;
    }


}
