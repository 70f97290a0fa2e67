/*
 * Same dialog as TwoButtonMessageFragment, but with the vertical button layout from
 * getInflaterLayout. Its getInstance overloads repeat the parent's argument and callback setup, so
 * the object returned is this subclass.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base0.R;

/**
 * title-message，两个button组成。
 */
public class VerticalTwoButtonMessageFragment extends TwoButtonMessageFragment {
    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn_vertical, null);
        return view;
    }

    public static VerticalTwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        return getInstance(false, callback);
    }

    /**
     * Hides the parent's static factory of the same signature, so calling it through this class
     * name returns the vertical variant.
     */
    public static VerticalTwoButtonMessageFragment getInstance(boolean showLinkUnderLine, TwoBtnFragCallback callback) {
        Bundle b = new Bundle();
        b.putBoolean(KEY_SHOWLINKUNDERLINE, showLinkUnderLine);
        VerticalTwoButtonMessageFragment fragment = new VerticalTwoButtonMessageFragment();
        fragment.setArguments(b);
        fragment.callback = callback;
        return fragment;
    }
}
