/*
 * Turns a failure code into a new page. Subclasses map codes to fragment classes, and
 * isRedirectOccur asks that same map. handleRedirect builds the fragment by reflection and passes
 * it to LogicUtil.showFragmentInActivity, which shows only DialogFragments.
 */
package com.netease.epay.sdk.base.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows the page a code maps to (getRedirectPageByCode) in the activity, with the code and message
 * as its arguments.
 */
public abstract class RedirectHandlerImpl implements RedirectHandler {
    private final FragmentActivity activity;

    public RedirectHandlerImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Null means the code has no page; both methods rely on this.
     */
    protected abstract Class<?> getRedirectPageByCode(String code);

    @Override
    public void handleRedirect(String redirectCode, String redirectMsg) {
        Class<?> page = getRedirectPageByCode(redirectCode);
        if (page == null) {
            return;
        }
        try {
            // newInstance needs a public no-argument constructor. If it fails, or the class is not
            // a Fragment, the catch reports it and nothing is shown.
            Fragment fragment = (Fragment) page.newInstance();
            Bundle args = new Bundle();
            args.putString("redirectCode", redirectCode);
            args.putString("redirectMsg", redirectMsg);
            fragment.setArguments(args);
            LogicUtil.showFragmentInActivity(fragment, activity);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0151");
        }
    }

    @Override
    public boolean isRedirectOccur(String code) {
        // A null code is never looked up here, but handleRedirect passes its code on unchecked.
        return code != null && getRedirectPageByCode(code) != null;
    }
}
