/*
 * Hosts each page's content inside a shared window layout. Both setContentView overloads first
 * install that window layout, set up its container and status bar, and only then insert the
 * caller's layout or view into the content group. Touch, attach, detach and finish events are
 * forwarded to delegate. Whether the delegate is told before or after the base class depends on
 * the event.
 */
package com.netease.mpay.usercenter.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BaseActivity;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;

/**
 * Places every content view inside a shared window layout, and reports touch, attach, detach and
 * finish to the page delegate.
 */
public class MpayUserCenterActivity extends BaseActivity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate sees every touch before normal dispatch, and the dispatch result is
        // returned unchanged.
        delegate.onDispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // The delegate is notified only after the base finish has run.
        delegate.onFinish();
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in place before any views are
        // created.
        super.setTheme(ResourceUtils.getStyle(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        /**
         * 创建ContainerView
         */
        super.setContentView(R.layout.netease_mpay__user_center_window_activity);
        findViewById(R.id.netease_mpay__container_view_group);
        initContainer();
        fixTranslucentStatus();

        /**
         * 将内容填充到ContainerView
         */
        LayoutInflater factory = LayoutInflater.from(this);
        // Passing a non-null root makes the inflater attach the inflated layout to the content
        // group.
        factory.inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        /**
         * 创建ContainerView
         */
        super.setContentView(R.layout.netease_mpay__user_center_window_activity);
        findViewById(R.id.netease_mpay__container_view_group);
        initContainer();
        fixTranslucentStatus();

        /**
         * 将内容填充到ContainerView
         */
        ViewGroup container = findViewById(R.id.netease_mpay__activity_content);
        // Index 0 makes the given view the first child of the content group, placed ahead of
        // anything already in it.
        container.addView(view, 0, params);
    }
}
