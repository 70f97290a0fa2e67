/*
 * Runs the KK channel login inside a web view. onCreate sets the channel title, loads a link built
 * by LinkType, starts tracking and shows the loading view. The link mode is GUEST_BIND_KK when the
 * intent data asks for a guest bind, otherwise KK_LOGIN. onLoginSucceeded sets resultReceived, and
 * closeWindow reads that flag together with pending to decide whether success or cancel goes to
 * the tracker and LoadingHelper.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ActivityUtils;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.webview.WebViewActivity;

public class KkLoginActivity extends WebViewActivity {
    private boolean pending;
    private boolean resultReceived;

    private Resources resources;

    public KkLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void startKkLogin() {
        // Both flags are reset before each page load, so closeWindow sees no result until
        // onLoginSucceeded records one.
        pending = false;
        resultReceived =false;
        LinkType accountLinkType = new LinkType(activity,
                ((AuthCallbackIntentData) params).getGameId(),
                ((AuthCallbackIntentData) params).getLaunchConfig(),
                ((AuthCallbackIntentData) params).isGuestBind ? LinkType.WebLinkMode.GUEST_BIND_KK : LinkType.WebLinkMode.KK_LOGIN);
        // getLink gets null as its first argument, plus the designated uid and the guest-bind flag
        // from the same intent data that chose the mode above.
        loadPage(accountLinkType.getLink(null, ((AuthCallbackIntentData) params).designatedUid, ((AuthCallbackIntentData)params).isGuestBind));
    }

    private void setChannelTitle(){
        super.setTitle(ResourceUtils.getString(activity, R.string.netease_mpay__login_channel_kk));
    }

    @Override
    protected void onLoginSucceeded() {
        super.onLoginSucceeded();
        // Recorded so that a later closeWindow tracks success instead of treating the close as a
        // cancel.
        resultReceived = true;
        AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.KK, "success");

        LoadingHelper.setState(0,0);
    }


    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    @Override
    public void closeWindow() {
        // A CancelResult is sent on every close, even after a success; the branches below only
        // choose what gets tracked and which loading state is set.
        new CancelResult().sendTo(activity);
        if (resultReceived) {
            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.KK, "success");

            LoadingHelper.setState(0,0);
        } else if (!pending) {
            //未收到任何结果即关闭窗口则认为是用户取消
            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.KK, "cancel");

            // State (1,0) here against (0,0) on the success path; when pending is set and no
            // result came, neither branch runs and nothing is tracked.
            LoadingHelper.setState(1,0);
        }
    }

    @Override
    protected WebViewParams createWebViewParams() {
        return new WebViewParams(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = ((Context)activity).getResources();

        setChannelTitle();

        startKkLogin();

        AlipayHelper.trackStart(activity, AlipayHelper.TrackerType.KK);

        LoadingHelper.show(activity);
    }


}
