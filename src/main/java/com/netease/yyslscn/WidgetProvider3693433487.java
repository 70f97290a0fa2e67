/*
 * A WidgetMediumProvider subclass returning app id 3693433487, file path 3693433487.json and the
 * default layout widget_snapshot_3693433487.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider3693433487 extends WidgetMediumProvider {

    @Override
    public String getAppId() {
        return "3693433487";
    }

    @Override
    public String getFigmaFilePath() {
        return "3693433487.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3693433487;
    }


}
