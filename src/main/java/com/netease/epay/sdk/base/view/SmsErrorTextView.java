/*
 * The "no code received?" link of an SMS step: it opens the help of the sender (the wallet or the
 * bank) for the step's kind (NoSmsFragment's types).
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * A tap opens NoSmsFragment with the type and phone held at the moment of the tap. The type
 * defaults to the wallet-sent one and the phone to null.
 */
public class SmsErrorTextView extends TextView {

    private int noSmsType = NoSmsFragment.TYPE_EPAYSEND;
    private String phone;

    public SmsErrorTextView(Context context) {
        this(context, null);
    }

    public SmsErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("收不到验证码?");
        setOnClickListener(v -> {
            Context c = getContext();
            // Walks down the ContextWrapper chain, for example through a theme wrapper around the
            // activity, until it finds a FragmentActivity. If none is found, the tap does nothing.
            while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c instanceof FragmentActivity) {
                LogicUtil.showFragmentKeepAll(NoSmsFragment.getInstance(noSmsType, phone), "NoSmsFragment", (FragmentActivity) c);
            }
        });
    }

    /**
     * This and setNoSmsType write the same field, so whichever is called last decides the type.
     */
    public void setIsBankSend(boolean isBankSend) {
        noSmsType = isBankSend ? NoSmsFragment.TYPE_BANKSEND : NoSmsFragment.TYPE_EPAYSEND;
    }

    public void setNoSmsType(int type) {
        noSmsType = type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
