/*
 * Medium widget provider returning app id 4257622959, the file path 4257622959.json and the
 * default layout widget_snapshot_4257622959.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider4257622959 extends WidgetMediumProvider {

    @Override
    public String getAppId() {
        return "4257622959";
    }

    @Override
    public String getFigmaFilePath() {
        return "4257622959.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_4257622959;
    }


}
