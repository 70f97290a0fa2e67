/*
 * A password-error dialog built on the two-button message fragment, offering password recovery or
 * a retry. getInstance stores the close-button flag in the fragment arguments and hands the
 * callback straight to the fragment. onViewCreated reads the flag back to show or hide the close
 * icon. setMessage takes its text from the callback and makes the callback's link title clickable
 * inside it.
 */
package com.netease.epay.sdk.base.view;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EpayClickableSpan;

/**
 * Description:
 * 密码错误，提示用户找回密码或重试
 */
public class PwdErrorTipFragment extends TwoButtonMessageFragment {
    public static final String KEY_SHOWCLOSE = "KEY_SHOWCLOSE";
    private boolean showClose = false;

    public static PwdErrorTipFragment getInstance(TwoBtnFragCallback callback, boolean showClose) {
        PwdErrorTipFragment fragment = new PwdErrorTipFragment();
        Bundle bundle = new Bundle();
        // The flag travels in the arguments Bundle, so onViewCreated can read it back.
        bundle.putBoolean(KEY_SHOWCLOSE, showClose);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }


    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.epaysdk_frag_pwd_error_tip, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the key is missing, the close icon stays hidden.
            showClose = bundle.getBoolean(KEY_SHOWCLOSE, false);
        }
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_frag_close_c);

        if (showClose) {
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setMessage(TextView tvMessage) {
        String msg = callback.getMsgWithCode();
        if (!TextUtils.isEmpty(callback.getTextLinkTitle())) {
            // The clickable span covers only the first place the link title appears in the
            // message.
            int start = msg.indexOf(callback.getTextLinkTitle());
            SpannableString spanStr = new SpannableString(msg);
            spanStr.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {

                @Override
                public void onClick(View widget) {
                    callback.linkTitleClick();
                    // The dialog closes after a link click only when the callback asks for it
                    // through autoDismiss.
                    if (callback.autoDismiss()) {
                        dismissAllowingStateLoss();
                        callback = null;
                    }
                }
            }, start, start + callback.getTextLinkTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMessage.setText(spanStr);
            // A ClickableSpan receives no taps unless the TextView uses LinkMovementMethod.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvMessage.setText(msg);
        }
    }
}
