/*
 * Shows and hides a single LoadingFragment on an activity, finding it again by a fixed fragment
 * tag.
 */
package com.netease.epay.sdk.base.network;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.LoadingFragment;

/**
 * A loading dialog over a page while work outside a request runs.
 */
public class LoadingHandler {
    private static final LoadingHandler instance = new LoadingHandler();
    private static final String TAG = "LoadingHandler";

    public static LoadingHandler getInstance() {
        return instance;
    }

    public void showLoading(FragmentActivity activity) {
        // The tag check stops repeated calls from stacking dialogs. A null or finishing activity
        // gets none.
        if (activity == null || activity.isFinishing()
                || activity.getSupportFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        // commitAllowingStateLoss lets this run after the state is saved without throwing.
        activity.getSupportFragmentManager().beginTransaction().add(LoadingFragment.newInstance(), TAG)
                .commitAllowingStateLoss();
    }

    public void dismissLoading(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment loading = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // The instanceof check also skips the dismiss when no fragment carries the tag.
        if (loading instanceof LoadingFragment) {
            ((LoadingFragment) loading).dismissAllowingStateLoss();
        }
    }
}
