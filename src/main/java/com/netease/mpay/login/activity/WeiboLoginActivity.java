/*
 * Runs Weibo login in the shared web view. onCreate loads resources and sets the title.
 * startWeiboLogin resets the state flags, creates the MessageDialog and loads the LinkType link
 * for guest binding or login, then tracking and LoadingHelper start. closeWindow either closes at
 * once or, when a quit is pending and login has not succeeded, asks first. Quit in that dialog
 * closes the page and records cancel; Continue does nothing.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.LoginCloseIntent;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.webview.BaseWebViewActivity;

/**
 * 微博登录页面
 */
public class WeiboLoginActivity extends BaseWebViewActivity<AuthCallbackIntentData> {

    public WeiboLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void startWeiboLogin() {
        // A fresh dialog is created on each start and reused by showQuitConfirm; both flags are
        // cleared at the same time.
        dialog = new MessageDialog(activity);
        pendingQuit = false;
        succeeded = false;

        // isGuestBind chooses GUEST_BIND_WEIBO or WEIBO_LOGIN, and the same flag is passed again
        // to getLink with designatedUid.
        LinkType linkType = new LinkType(activity, intentData.getGameId(), intentData.getLaunchConfig(), params.isGuestBind ? LinkType.WebLinkMode.GUEST_BIND_WEIBO
            : LinkType.WebLinkMode.WEIBO_LOGIN);
        loadPage(linkType.getLink(null, params.designatedUid, params.isGuestBind));
    }

    private Resources resources;

    private void setWeiboTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_weibo_login_title));
    }

    private MessageDialog dialog;
    /**
     * When this is true and succeeded is false, closeWindow asks for confirmation instead of
     * closing.
     */
    private boolean pendingQuit;

    /**
     * The Quit button sends LoginCloseIntent, records cancel and calls stop(1, 0). The Continue
     * button's listener is empty, so no close intent is sent.
     */
    private void showQuitConfirm() {
        dialog.show(resources.getString(R.string.netease_mpay__login_oauth_quit_weibo_confirm), resources
            .getString(R.string.netease_mpay__quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new LoginCloseIntent().sendTo(activity);

                AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.WEIBO, "cancel");
                LoadingHelper.setState(1, 0);
            }
        }, resources.getString(R.string.netease_mpay__login_oauth_do_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, true);
    }

    @Override
    protected void onLoginSucceeded() {
        super.onLoginSucceeded();
        succeeded = true;
        AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.WEIBO, "success");
        LoadingHelper.setState(0, 0);
    }


    private boolean succeeded;

    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    @Override
    public void closeWindow() {
        // Closing happens at once after success or when no quit is pending; otherwise only the
        // confirmation dialog is shown.
        if (succeeded || !pendingQuit) {
            new LoginCloseIntent().sendTo(activity);
        } else {
            showQuitConfirm();
        }

        // Success records success with stop(0, 0), and a direct close records cancel with stop(1,
        // 0). When the dialog is shown nothing is recorded here, because its Quit button records
        // cancel itself, so the result is not reported twice.
        if (succeeded) {
            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.WEIBO, "success");
            LoadingHelper.setState(0, 0);
        } else if (!pendingQuit) {
            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.WEIBO, "cancel");
            LoadingHelper.setState(1, 0);
        }
    }

    @Override
    protected WebViewParams createWebViewParams() {
        return new WebViewParams(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be assigned before setWeiboTitle and before any showQuitConfirm call, since
        // both read it.
        resources = activity.getResources();

        setWeiboTitle();
        startWeiboLogin();

        AlipayHelper.trackStart(activity, AlipayHelper.TrackerType.WEIBO);
        LoadingHelper.show(activity);
    }
}
