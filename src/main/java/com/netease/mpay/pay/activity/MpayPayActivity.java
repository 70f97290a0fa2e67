/*
 * Hosts pay screens inside a shared window frame: both setContentView overloads first install the
 * frame layout and initialise the window, then put the caller's content into the frame's content
 * container. Touch, finish and window attach and detach events are forwarded to windowDelegate.
 */
package com.netease.mpay.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.FrameActivity;
import com.netease.mpay.R;

public class MpayPayActivity extends FrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme( R.style.NeteaseMpay_Login_LoginTheme_UseCutout );
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void setContentView(int layoutResID) {
        // The given layout id is not used as the root; it is inflated into the frame's content
        // view, so the caller's layout sits inside the pay window.
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        fixTranslucentStatus();
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutResID, contentLayout);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        fixTranslucentStatus();
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
        // Index 0 puts the caller's view before any children the frame layout already placed in
        // the container.
        contentLayout.addView(view, 0, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees every touch before normal dispatch, and does not change the returned
        // value.
        delegate.onDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        delegate.onFinish();
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}
