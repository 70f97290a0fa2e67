/*
 * Runs NetEase OAuth login inside the shared web view. onCreate loads resources, sets the title,
 * builds a LinkType link for either guest binding or normal login, loads it, and then starts
 * result tracking and LoadingHelper. The outcome is reported once: onLoginSucceeded records
 * success, and closeWindow sends LoginCloseIntent and records success or cancel according to the
 * handled and succeeded flags. resources must be assigned before setOauthTitle runs, which is why
 * onCreate keeps that order.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.LoginCloseIntent;
import com.netease.mpay.server.response.AvatarLoader;
import com.netease.mpay.server.response.ServerLoginState;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.webview.BaseWebViewActivity;

/**
 * 网易oauth登录页面
 */
public class NeteaseOauthLoginActivity extends BaseWebViewActivity<AuthCallbackIntentData> {
    /**
     * Both flags are reset on every startOauthLogin. closeWindow reads them to decide which
     * result, if any, to report.
     */
    private boolean handled;
    private boolean succeeded;


    private void startOauthLogin() {
        handled = false;
        succeeded = false;
        // isGuestBind chooses GUEST_BIND_URS_OAUTH or URS_OAUTH_LOGIN, and the same flag is passed
        // again to getLink together with designatedUid.
        LinkType linkType = new LinkType(activity, intentData.getGameId(), intentData.getLaunchConfig(), params.isGuestBind ? LinkType.WebLinkMode.GUEST_BIND_URS_OAUTH
            : LinkType.WebLinkMode.URS_OAUTH_LOGIN);
        loadPage(linkType.getLink(null, params.designatedUid, params.isGuestBind));
    }

    private Resources resources;

    private void setOauthTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_channel_neteaseoauth));
    }

    @Override
    protected void onLoginSucceeded() {
        super.onLoginSucceeded();
        handled = true;
        AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.NETEASE_OAUTH, "success");
        LoadingHelper.setState(0, 0);
    }

    public NeteaseOauthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    @Override
    public void closeWindow() {
        new LoginCloseIntent().sendTo(activity);
        // The close intent is always sent first. succeeded reports success with stop(0, 0);
        // neither flag set reports cancel with stop(1, 0); handled without succeeded reports
        // nothing.
        if (succeeded) {
            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.NETEASE_OAUTH, "success");
            LoadingHelper.setState(0, 0);
        } else if (!handled) {
            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.NETEASE_OAUTH, "cancel");
            LoadingHelper.setState(1, 0);
        }
    }

    @Override
    protected WebViewParams createWebViewParams() {
        return new WebViewParams(null);
    }

    private ServerLoginState serverLoginState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AvatarLoader loader = AvatarLoader.get(activity, intentData.getGameId());
        serverLoginState = loader.forType(25);

        // This must run before setOauthTitle, which reads the field.
        resources = activity.getResources();

        setOauthTitle();
        startOauthLogin();

        // Tracking starts only after the page load has begun. It is paired with the trackResult
        // calls in onLoginSucceeded and closeWindow.
        AlipayHelper.trackStart(activity, AlipayHelper.TrackerType.NETEASE_OAUTH);
        LoadingHelper.show(activity);
    }
}
