/*
 * A message dialog fragment with a single button. newInstance stores the code, message and button
 * text as arguments and keeps the callback in a plain field. onCreateView reads the arguments
 * back, lets ErrorCodeUtil add the code to the message, falls back to a string resource for the
 * button text, hides the title and makes phone numbers tappable. Tapping the button dismisses the
 * dialog and calls the callback once with the code and the final message.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class OnlyMessageFragment extends SdkFragment implements View.OnClickListener {
    public final static String KEY_CODE = "code";
    public final static String KEY_MSG = "MSG";
    public final static String BTN_TEXT = "BTN_TEXT";
    /**
     * Not kept in the arguments, so a fragment recreated by the system has a null callback, and a
     * click then only dismisses.
     */
    public IOnlyMessageCallback callback;
    private String code;
    private String msg;
    private String btnText;

    public static OnlyMessageFragment getInstance(String msg) {
        // Uses an empty code and no callback, so the button only closes the dialog.
        return getInstance("", msg, null);
    }

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback callback) {
        return newInstance(code, msg, null, callback);
    }

    public static OnlyMessageFragment newInstance(String code, String msg, String btnText, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CODE, code);
        args.putString(KEY_MSG, msg);
        args.putString(BTN_TEXT, btnText);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_title_msg, null);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        Bundle bundle = getArguments();
        code = bundle.getString(KEY_CODE);
        // The stored msg is the version with the code added, and that is what the callback
        // receives.
        msg = ErrorCodeUtil.appendStdCodeIfNeed(code, bundle.getString(KEY_MSG));

        btnText = bundle.getString(BTN_TEXT);
        // A null or empty button text falls back to the string resource.
        if (TextUtils.isEmpty(btnText)) {
            btnText = getString(R.string.epaysdk_known);
        }
        btnConfirm.setText(btnText);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvMsg = view.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
            tvMsg.setVisibility(View.VISIBLE);
            // Phone links are turned on only when LogicUtil finds a number in the message.
            if (LogicUtil.catchPhoneNum(msg) != null) {
                tvMsg.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // 处理msg为空的情况
            tvMsg.setVisibility(View.GONE);
        }
        UiUtil.optimizeTextViewLinkify(tvMsg, getResources().getColor(R.color.epaysdk_text_link));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Fixes the width at 300dp, while the height wraps the content.
                window.setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.callback(code, msg);
            // Cleared after the first call, so a repeated click cannot invoke it again.
            callback = null;
        }
    }

    public interface IOnlyMessageCallback {
        void callback(String code, String msg);
    }
}
