package com.netease.epay.sdk.base.simpleimpl;

import android.content.Context;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;

/**
 * What a two-button dialog shows and does: message (with its code), title, button texts and
 * clicks. The dialog closes itself after a click unless autoDismiss says no.
 */
public abstract class TwoBtnFragCallback {
    public abstract String getMsg();

    public String getCode() {
        return null;
    }

    public String getMsgWithCode() {
        return ErrorCodeUtil.appendStdCodeIfNeed(getCode(), getMsg());
    }

    public String getTitle() {
        return null;
    }

    public String getLeft() {
        return "取消";
    }

    public String getRight() {
        return "确定";
    }

    public void leftClick() {
    }

    public void rightClick() {
    }

    public boolean autoDismiss() {
        return true;
    }

    public void onDismiss() {
    }

    /**
     * The part of the message shown as a link (PwdErrorTipFragment), or null.
     */
    public String getTextLinkTitle() {
        return null;
    }

    public void linkTitleClick() {
    }

    /**
     * @return true when the click on a url in the message was handled here
     */
    public boolean onTextLinkUrlClick(Context context, String url) {
        return false;
    }
}
