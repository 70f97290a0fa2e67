/*
 * Base for a page that runs inside a FragmentActivity. It holds the host activity, parsed intent
 * data, a title and a MessageDialog built on first use, and offers hooks named after activity and
 * page lifecycle events whose bodies are empty, so a subclass overrides only what it needs.
 * onBackPressed and onDestroy return false unless overridden. Helpers reach back into the host:
 * the methods ending in 2 act only when the host is a PageActivity, and setTitle prefers an
 * MpayActivity's own action bar before falling back to the shared title view.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.ViewUtils;

public abstract class BasePage {
    /**
     * The host activity, fixed for the page's life and used by every view and dialog helper below.
     */
    public final FragmentActivity activity;
    /**
     * Null until something assigns it; while null, applyIntentData does nothing.
     */
    protected IntentData intentData;
    protected String title;
    /**
     * Built on first use by getAlertDialog, so a page that never shows a message never creates
     * one.
     */
    private MessageDialog alertDialog;


    public BasePage(FragmentActivity activity) {
        this.activity = activity;
        title = "";
        alertDialog = null;
    }

    // 应用当前页面的窗口样式
    public void applyWindowStyle() {
        ActivityUtils.applyWindowStyle(activity, activity.getWindow());
    }

    /**
     * 根据intent data的需求调整页面
     */
    public void applyIntentData() {
        // Both checks are needed: intent data without display options leaves the window unchanged.
        if (intentData != null && intentData.getDisplayOptions() != null) {
            ActivityUtils.applyDisplayOptions(activity, intentData.getDisplayOptions());
        }
    }

    // 根据intent生成intent data内容
    protected abstract IntentData parseIntent(Intent intent);

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onInit() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onTouchEvent(MotionEvent event) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onNewIntent(Intent intent) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public boolean onDestroy() {
        return false;
    }

    public void onFinish2() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult mpayIntentData) {
    }

    protected void onDataReady() {
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    public void onPageDestroyed() {
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    protected void toast(String message) {
        // Goes through the shared dialog, so the first toast also creates it.
        getAlertDialog().showToast(message);
    }


    public String getPageName2() {
        // Hosts that are not a PageActivity have no page name, so null is returned.
        if (activity instanceof PageActivity) {
            return ((PageActivity) activity).getPageName();
        }
        return null;
    }

    public boolean isActivityValid() {
        return ViewUtils.isActivityAlive(activity);
    }

    public MessageDialog getAlertDialog() {
        // 按需创建
        if (alertDialog == null) {
            alertDialog = new MessageDialog(activity);
        }
        return alertDialog;
    }

    public void setIgnored2(boolean ignored) {
        // For any other host activity the flag is silently dropped.
        if (activity instanceof PageActivity) {
            ((PageActivity) activity).setIgnored(ignored);
        }
    }

    /**
     * 标题栏是否显示
     */
    public void setActionBarVisible(boolean visible) {
        View title = activity.findViewById(R.id.netease_mpay__actionbar);
        // Layouts without the action bar return null here, and the call then does nothing.
        if (title != null) {
            title.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Null becomes an empty string, so neither the stored title nor the title view ever holds
        // null.
        if (title == null) {
            title = "";
        }
        this.title = title;

        // An MpayActivity manages its own action bar, so the text goes there and the layout lookup
        // below is skipped.
        if (activity instanceof MpayActivity) {
            ((MpayActivity) activity).setActionBarTitle(this.title);
            return;
        }

        // Checking the bar first keeps pages whose layout has no action bar from reaching the
        // title TextView lookup.
        if (activity.findViewById(R.id.netease_mpay__actionbar) == null) {
            return;
        }

        TextView titleView = activity.findViewById(R.id.netease_mpay__action_title);
        titleView.setText(this.title);
    }


    public void setPageName2(String pageName) {
        // As with setIgnored2, only a PageActivity stores the name; getPageName2 reads it back.
        if (activity instanceof PageActivity) {
            ((PageActivity) activity).setPageName(pageName);
        }
    }
}
