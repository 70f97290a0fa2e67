/*
 * Medium widget provider whose app id 3438195945 matches both its Figma file 3438195945.json and
 * its default layout widget_snapshot_3438195945.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider3438195945 extends WidgetMediumProvider {

    @Override
    public String getAppId() {
        return "3438195945";
    }

    @Override
    public String getFigmaFilePath() {
        return "3438195945.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3438195945;
    }


}
