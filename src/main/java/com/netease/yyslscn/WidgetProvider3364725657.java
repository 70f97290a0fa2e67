/*
 * Large widget provider with no app id, using 3364725657.json as its Figma file path and layout
 * widget_snapshot_3364725657 as its default.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetLargeProvider;

public class WidgetProvider3364725657 extends WidgetLargeProvider {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getFigmaFilePath() {
        return "3364725657.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3364725657;
    }


}
