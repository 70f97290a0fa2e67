/*
 * On a tap it logs the event with the error code and description. It then opens the suggestion's
 * url in the SDK web page, or, when there is no url, runs the close listener. Last, it dismisses
 * the owning fragment unless told not to. setSuggestAction must run before a tap to supply the
 * title and the target.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.datac.DATrackUtil;

/**
 * One button of a SuggestActionFragment: it opens the suggested page, or closes the dialog when
 * the suggestion has no page.
 */
public class SuggestButton extends Button implements View.OnClickListener {
    private SdkFragment fragment;
    private SuggestAction action;
    private String errorCode;
    private String errorDesc;
    private boolean isHome;
    /**
     * By default every tap dismisses the fragment, even after a page has been opened.
     */
    private boolean shouldDismissDialog = true;
    private View.OnClickListener closeClick;

    public SuggestButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setSuggestAction(SdkFragment fragment, SuggestAction action, String errorCode, String errorDesc) {
        this.fragment = fragment;
        this.action = action;
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
        // action must not be null here, because its title is read without a check.
        setText(action.title);
    }

    public void setIsHomeUrl(boolean isHome) {
        this.isHome = isHome;
    }

    public void setCloseClick(View.OnClickListener closeClick) {
        this.closeClick = closeClick;
    }

    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    @Override
    public void onClick(View v) {
        DATrackUtil.trackSuggestActionOccur(isHome ? "clickHomeSuggestAction" : "clickSuggestAction", errorCode, errorDesc);
        // A null or empty url falls through to closeClick. With neither a url nor a listener, only
        // the tracking and the dismiss run.
        if (action != null && !TextUtils.isEmpty(action.url)) {
            WebViewActivity.launch(getContext(), action.url);
        } else if (closeClick != null) {
            closeClick.onClick(v);
        }
        if (shouldDismissDialog && fragment != null) {
            // The state-loss variant does not throw when the host has already saved its state.
            fragment.dismissAllowingStateLoss();
        }
    }
}
