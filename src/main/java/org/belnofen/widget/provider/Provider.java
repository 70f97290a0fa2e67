package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.view.support.ViewData;

/**
 * 小部件Provider接口: what the parsers, the image cache and WidgetApiUtil ask of a widget.
 */
public interface Provider {
    String getAppId();

    String getFigmaFilePath();

    JSONObject getView(Context context, int appWidgetId);

    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData data);

    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    int getWidth();

    int getHeight();

    void setWidth(int width);

    void setHeight(int height);

    /**
     * "small", "medium" or "large".
     */
    String getSize();

    /**
     * The layout shown when no view can be built.
     */
    int getDefaultLayout();
}
