/*
 * Supplies WidgetMediumProvider with app id 3435703454, the Figma file path 3435703454.json and
 * the default layout widget_snapshot_3435703454.
 */
package com.netease.yyslscn;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider3435703454 extends WidgetMediumProvider {

    @Override
    public String getAppId() {
        return "3435703454";
    }

    @Override
    public String getFigmaFilePath() {
        return "3435703454.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3435703454;
    }


}
