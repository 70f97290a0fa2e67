package com.netease.mpay.pay.activity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.response.RedirectInfo;

/**
 * Test code only: a link pay channel page. The first commit has no concrete LinkPayActivity; this
 * one hands the redirect it is given to the base, as a channel's startLoading would after fetching
 * it, and is started in its host as FrameActivity starts a page.
 */
public class TestLinkPayPage extends LinkPayActivity {
    public static RedirectInfo redirect;
    public static boolean paymentAllowed = true;

    public TestLinkPayPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    void startLoading() {
        loadRedirect(redirect);
    }

    @Override
    boolean isPaymentAllowed() {
        return paymentAllowed;
    }

    /** As FrameActivity starts a page: window style, intent data, onCreate. */
    public TestLinkPayPage start(Intent intent) {
        applyWindowStyle();
        intentData = parseIntent(intent);
        onCreate(null);
        onResume();
        return this;
    }
}
