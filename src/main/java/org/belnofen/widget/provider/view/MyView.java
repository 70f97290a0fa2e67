package org.belnofen.widget.provider.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.WidgetApiUtil;

/**
 * One element of a widget as RemoteViews. Sizes and positions are design units times scale, in dp, set on the
 * root of the element's layout inside one_layout_relative (API 31 and above).
 */
public abstract class MyView {
    protected RemoteViews mRemoteViews;
    protected Context mContext;
    protected Provider mProvider;

    public MyView(Context context, Provider provider) {
        this.mContext = context;
        this.mProvider = provider;
    }

    /**
     * The id of the view that shows the content.
     */
    public abstract int getId();

    /**
     * The id of the layout's root, the view that is placed; the content view unless a wrapper holds it.
     */
    protected int getRootId() {
        return getId();
    }

    public RemoteViews remoteView() {
        return mRemoteViews;
    }

    public void setXY(float scale, float x, float y) {
        mRemoteViews.setViewLayoutMargin(getRootId(), RemoteViews.MARGIN_LEFT, x * scale, TypedValue.COMPLEX_UNIT_DIP);
        mRemoteViews.setViewLayoutMargin(getRootId(), RemoteViews.MARGIN_TOP, y * scale, TypedValue.COMPLEX_UNIT_DIP);
    }

    public void setWH(float scale, float width, float height) {
        setW(scale, width);
        setH(scale, height);
    }

    public void setW(float scale, float width) {
        mRemoteViews.setViewLayoutWidth(getRootId(), width * scale, TypedValue.COMPLEX_UNIT_DIP);
    }

    public void setH(float scale, float height) {
        mRemoteViews.setViewLayoutHeight(getRootId(), height * scale, TypedValue.COMPLEX_UNIT_DIP);
    }

    public void setOpacity(float opacity) {
        mRemoteViews.setFloat(getRootId(), "setAlpha", opacity);
    }

    /**
     * A tap on an element with a "click" opens the click class the game registered (setOnWidgetClickCallback),
     * which reports the click and opens the target ("app" = the app itself, else a URL). Without a registered
     * class the element is not clickable.
     */
    public void setUrl(int appWidgetId, JSONObject element) {
        String click = element.getString("click");
        String onClickClass = WidgetApiUtil.getOnWidgetClickCallback(mContext);
        if (click == null || click.isEmpty() || onClickClass.isEmpty()) {
            return;
        }
        String dataKey = element.getString("dataKey");
        Intent intent = new Intent().setClassName(mContext, onClickClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("appId", mProvider.getAppId());
        intent.putExtra("click", click);
        intent.putExtra("dataKey", dataKey);
        // One PendingIntent per widget, target and data key, so elements do not overwrite each other's extras.
        int requestCode = (appWidgetId + "|" + click + "|" + dataKey).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(getRootId(), pendingIntent);
    }
}
