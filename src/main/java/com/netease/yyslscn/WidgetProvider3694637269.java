/*
 * Small widget provider giving app id 3694637269, Figma file path 3694637269.json and the default
 * layout widget_snapshot_3694637269.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetSmallProvider;

public class WidgetProvider3694637269 extends WidgetSmallProvider {

    @Override
    public String getAppId() {
        return "3694637269";
    }

    @Override
    public String getFigmaFilePath() {
        return "3694637269.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3694637269;
    }


}
