/*
 * A WidgetMediumProvider subclass with app id 4362786233, Figma file path 4362786233.json and the
 * default layout widget_snapshot_4362786233.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider4362786233 extends WidgetMediumProvider {

    @Override
    public String getAppId() {
        return "4362786233";
    }

    @Override
    public String getFigmaFilePath() {
        return "4362786233.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_4362786233;
    }


}
