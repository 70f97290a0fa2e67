/*
 * Base AppWidgetProvider that turns a JSON layout description into RemoteViews for a widget of
 * size small, medium or large. update starts one AsyncTask per widget id. In the background the
 * task fetches the view JSON through ViewUtil and scans its images with ImgManage; on the main
 * thread, updateAppWidget calls buildRemoteViews. buildRemoteViews picks a root layout by size,
 * falls back to a bundled layout asset, scales a container to the screen and adds one view per
 * element through the parser that BaseParser.getParser chooses. The width and height fields hold
 * the design frame size of the latest build, and parsers read them through the Provider interface.
 * Before Android 12 the component disables itself instead.
 */
package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.parser.BaseParser;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ImgManage;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.AppUtil;
import org.belnofen.widget.util.AssetHolder;
import org.belnofen.widget.util.LangUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.ScreenUtil;
import org.belnofen.widget.util.ViewUtil;

/**
 * 小部件Provider业务基类, 所有的小部件都应该继承该类
 */
public abstract class BaseProvider extends AppWidgetProvider implements Provider {
    // 小部件设计图的宽度
    private int width;
    // 小部件设计图的高度
    private int height;
    /**
     * Always this instance; ImgManage receives it, and onReceive uses its class to look up the
     * placed widget ids.
     */
    protected BaseProvider mProvider = this;

    /**
     * 获取JSON文件路径
     */
    @Override
    public String getFigmaFilePath() {
        // The asset name comes from getAppId; with the default empty id defined below, it is just
        // ".json".
        return getAppId() + ".json";
    }

    /**
     * 获取当前小部件的展示内容
     */
    @Override
    public JSONObject getView(Context context, int appWidgetId) {
        return ViewUtil.getView(context, appWidgetId, getAppId(), getSize());
    }

    /**
     * 构建小部件界面
     */
    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData data) {
        // setViewLayoutWidth and setViewLayoutHeight, used below, exist only from API 31 (S);
        // returning null makes updateAppWidget show getDefaultLayout instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.i("[widget_sdk]", "Android版本过低:" + Build.VERSION.SDK_INT);
            return null;
        }
        RemoteViews views;
        // getSize must be exactly "small", "medium" or "large"; any other value returns null,
        // which leads to the default layout.
        if ("small".equals(getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i("[widget_sdk]", "不正确的size:" + getSize());
            return null;
        }
        // The bundled layout asset is required even when data already carries a view, because a
        // null asset stops the build here.
        JSONObject layoutJSON = AssetHolder.getLayoutJSON(context, getFigmaFilePath());
        if (layoutJSON == null) {
            Log.i("[widget_sdk]", "没有找到对应布局文件" + getFigmaFilePath());
            return null;
        }
        // When the background fetch gave no view, the bundled asset is used: its entry for the
        // current language, or else the entry named by defaultLanguage. The chosen view is stored
        // back into data, so the lines below and every parser read the same object.
        if (data.getView() == null || data.getView().isEmpty()) {
            String lang = LangUtil.getLang(context);
            JSONObject langValue;
            if (layoutJSON.containsKey(lang)) {
                langValue = layoutJSON.getJSONObject(lang);
            } else {
                langValue = layoutJSON.getJSONObject(layoutJSON.getString("defaultLanguage"));
            }
            JSONObject view = langValue.getJSONObject("view");
            if (view == null) {
                Log.i("[widget_sdk]", "布局文件view为空");
                return null;
            }
            data.setView(view);
        }
        // The frame's size is stored on the provider before any element is parsed, because parsers
        // such as FullFrameParser and ImageParser's clipping read getWidth and getHeight during
        // this build.
        JSONObject frame = data.getView().getJSONObject("frame");
        setWidth(frame.getInteger("width"));
        setHeight(frame.getInteger("height"));
        // 设置缩放比例
        float scale = ScreenUtil.getScale(context, getSize(), getWidth(), 40.0f);
        // One relative container is sized to the design frame times scale, in dp; for example, a
        // 160-unit-wide frame with scale 1.5 gives a 240 dp container. Every element view goes
        // into this container, and the container is then placed into the size-specific root.
        RemoteViews layoutViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        layoutViews.removeAllViews(R.id.one_layout_relative);
        layoutViews.setViewLayoutWidth(R.id.one_layout_relative, getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
        layoutViews.setViewLayoutHeight(R.id.one_layout_relative, getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);

        JSONArray layout = data.getView().getJSONArray("layout");
        // Top-level elements are added one by one, and an exception from one is logged without
        // stopping the loop. An exception deeper in an element's children still skips the rest of
        // that element's subtree.
        for (int i = 0; i < layout.size(); i++) {
            try {
                addLayout(context, appWidgetId, layout.getJSONObject(i), data, scale, layoutViews);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "解析UI对象失败:" + LogUtil.errorMsg(e));
            }
        }
        int rootLayoutId;
        if ("small".equals(getSize())) {
            rootLayoutId = R.id.widget_small_root;
        } else if ("medium".equals(getSize())) {
            rootLayoutId = R.id.widget_medium_root;
        } else if ("large".equals(getSize())) {
            rootLayoutId = R.id.widget_large_root;
        } else {
            Log.i("[widget_sdk]", "不正确的size:" + getSize());
            return null;
        }
        views.removeAllViews(rootLayoutId);
        views.addView(rootLayoutId, layoutViews);
        return views;
    }

    /**
     * Works depth first: the element's view is added to the single flat container, then its
     * children are added after it, so children come later in the container than their parent.
     * Children are visited only when the parent produced a view, so a hidden or unparseable
     * element drops its whole subtree.
     */
    private void addLayout(Context context, int appWidgetId, JSONObject item, ViewData data, float scale, RemoteViews views) {
        BaseParser uiParser = BaseParser.getParser(context, appWidgetId, item.getString("eId"), data, scale, BaseProvider.this);
        if (uiParser != null) {
            MyView myView = uiParser.parse(context, data);
            if (myView != null && myView.remoteView() != null) {
                views.addView(R.id.one_layout_relative, myView.remoteView());
                // 处理children
                JSONArray children = item.getJSONArray("children");
                if (children != null && !children.isEmpty()) {
                    for (int i = 0; i < children.size(); i++) {
                        addLayout(context, appWidgetId, children.getJSONObject(i), data, scale, views);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before Android 12 the provider disables its own component, without killing the app,
        // instead of handling the broadcast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ComponentName componentName = new ComponentName(context, this.getClass());
            context.getPackageManager().setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            // A broadcast whose extras carry appId is handled as configuration. The appId is
            // stored for the last id that getAppWidgetIds returns, and only that widget is
            // updated. With no placed widgets the index is -1, and the resulting exception is
            // caught and logged. Any other intent goes to the normal AppWidgetProvider dispatch.
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String appId = extras.getString("appId");
                    if (appId != null) {
                        try {
                            JSONObject config = new JSONObject();
                            config.put("appId", appId);
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, mProvider.getClass()));
                            AppUtil.setAppWidgetConfig(context, appWidgetIds[appWidgetIds.length - 1], config);
                            update(context, appWidgetManager, new int[]{appWidgetIds[appWidgetIds.length - 1]});
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "set appId " + appId + " failed:" + LogUtil.errorMsg(e));
                        }
                        // Returning here keeps the configuration broadcast away from
                        // super.onReceive.
                        return;
                    }
                }
            }
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        update(context, appWidgetManager, appWidgetIds);
    }

    /**
     * 更新给定小部件列表的内容
     */
    @Override
    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own AsyncTask: doInBackground loads the view JSON and images off the
        // main thread, and onPostExecute applies them on the main thread. execute uses AsyncTask's
        // default serial executor, so the ids are processed one after another.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            new AsyncTask<Integer, Integer, ViewData>() {
                @Override
                protected ViewData doInBackground(Integer... params) {
                    // If this view is null or empty, buildRemoteViews later falls back to the
                    // layout from the bundled asset.
                    JSONObject view = getView(context, appWidgetId);
                    ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
                    imgManage.scanImg(view);
                    return new ViewData(view, imgManage);
                }

                @Override
                protected void onPostExecute(ViewData data) {
                    updateAppWidget(context, appWidgetManager, appWidgetId, data);
                }
            }.execute(0);
        }
    }

    /**
     * 更新给定id的小部件内容
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData data) {
        // Re-checks that the id is still placed, since the widget may have been removed while the
        // background task ran; in that case nothing is pushed.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        for (int id : appWidgetIds) {
            if (id == appWidgetId) {
                Log.i("[widget_sdk]", "update appWidgetId:" + appWidgetId);
                // 获取当前小部件对象的自定义布局
                RemoteViews remoteViews = buildRemoteViews(context, appWidgetManager, appWidgetId, data);
                // Any null from buildRemoteViews (old Android, bad size, missing asset or view)
                // shows the default layout rather than leaving the widget stale.
                if (remoteViews == null) {
                    Log.i("[widget_sdk]", "default layout");
                    remoteViews = new RemoteViews(context.getPackageName(), getDefaultLayout());
                }
                // 更新当前小部件的布局
                appWidgetManager.updateAppWidget(new int[]{appWidgetId}, remoteViews);
                return;
            }
        }
    }

    @Override
    public String getAppId() {
        // The default id is empty, which makes getFigmaFilePath ".json".
        return "";
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWidth(int Width) {
        this.width = Width;
    }
}
