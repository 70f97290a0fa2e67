/*
 * A WidgetMediumProvider subclass returning an empty app id, the file path 3364725656.json and the
 * default layout widget_snapshot_3364725656.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider3364725656 extends WidgetMediumProvider {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getFigmaFilePath() {
        return "3364725656.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3364725656;
    }


}
