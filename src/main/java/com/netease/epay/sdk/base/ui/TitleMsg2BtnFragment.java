package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;

/**
 * The title + message + two buttons dialog: TwoButtonMessageFragment (same layout), under the
 * name the face screens use.
 */
public class TitleMsg2BtnFragment extends TwoButtonMessageFragment {

    public static TitleMsg2BtnFragment getInstance(ITitleTwoBtnFragCallback callback) {
        TitleMsg2BtnFragment fragment = new TitleMsg2BtnFragment();
        fragment.callback = callback;
        return fragment;
    }

    public static abstract class ITitleTwoBtnFragCallback extends TwoBtnFragCallback {
    }
}
