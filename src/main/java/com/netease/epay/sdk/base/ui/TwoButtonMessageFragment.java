/*
 * Message dialog whose texts and click handling come from a TwoBtnFragCallback held in a public
 * field. getInstance puts only the link-underline flag in the arguments and attaches the callback
 * directly to the instance. After the fragment is recreated the callback is therefore null: the
 * views are inflated but left unfilled, and clicks do nothing. onCreateView fills the message,
 * buttons and optional title; onClick and onDismiss notify the callback and then clear it.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/**
 * title-message，两个button组成。
 */
public class TwoButtonMessageFragment extends SdkFragment implements View.OnClickListener {
    public static final String KEY_SHOWLINKUNDERLINE = "showLinkUnderLine";
    public TwoBtnFragCallback callback;
    private boolean showLinkUnderLine;

    /**
     * Subclasses override this to supply another layout, which must still contain btn_left and
     * btn_right, because listeners are set on both unconditionally.
     */
    protected View getInflaterLayout(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
        return view;
    }

    public static TwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        return getInstance(false, callback);
    }

    public static TwoButtonMessageFragment getInstance(boolean showLinkUnderLine, TwoBtnFragCallback callback) {
        Bundle b = new Bundle();
        b.putBoolean(KEY_SHOWLINKUNDERLINE, showLinkUnderLine);
        TwoButtonMessageFragment fragment = new TwoButtonMessageFragment();
        fragment.setArguments(b);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Any clicked view other than btn_left counts as the right button.
        if (v.getId() == R.id.btn_left) {
            callback.leftClick();
        } else {
            callback.rightClick();
        }
        // After an auto-dismiss the callback is cleared, so later clicks and onDismiss skip it.
        if (callback.autoDismiss()) {
            dismissAllowingStateLoss();
            callback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The flag is read here, before setMessage runs, because setMessage passes it to the
            // link styling.
            showLinkUnderLine = bundle.getBoolean(KEY_SHOWLINKUNDERLINE, false);
        }
        View contentView = getInflaterLayout(inflater); //子类复写这个方法来更换layout
        TextView message = contentView.findViewById(R.id.tv_msg);
        TextView title = contentView.findViewById(R.id.tv_title);
        // The title starts hidden and is shown further down only when the callback gives a
        // non-empty title.
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        Button left = contentView.findViewById(R.id.btn_left);
        Button right = contentView.findViewById(R.id.btn_right);

        left.setOnClickListener(this);
        right.setOnClickListener(this);
        //如果因为意外情况（如内存回收）fragment被重新实例化，就无需再初始化内容
        if (callback != null) {
            setMessage(message);
            left.setText(callback.getLeft());
            // An empty right text hides the right button, leaving a single-button dialog.
            if(TextUtils.isEmpty(callback.getRight())) {
                //如果callback右边文字为空,意味着只显示一个按钮
                right.setVisibility(View.GONE);
            } else {
                right.setVisibility(View.VISIBLE);
                right.setText(callback.getRight());
            }

            //控制title
            String titleStr = callback.getTitle();
            //如果callback中标题为空,则不显示标题的view
            if (!TextUtils.isEmpty(titleStr)) {
                title.setVisibility(View.VISIBLE);
                title.setText(titleStr);
            }
        }

        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the callback after onDismiss ensures each instance calls the callback's
        // onDismiss at most once.
        if (callback != null) {
            callback.onDismiss();
            callback = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sets the window to 300 dp wide, converted to this device's pixels, with height
            // wrapping the content; this runs after super.onStart so it overrides the theme's
            // size.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void setMessage(TextView message) {
        // A null message leaves the TextView untouched, without autolinking or link styling.
        String msg = callback.getMsgWithCode();
        if (msg != null) {
            String phoneNumber = LogicUtil.catchPhoneNum(msg);
            // Phone-number autolinking and link movement are switched on only when catchPhoneNum
            // finds a number in the message.
            if (phoneNumber != null) {
                message.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            message.setText(msg);
            // Link taps are passed to the callback; once the callback has been cleared, the
            // listener returns false.
            UiUtil.optimizeTextViewLinkify(message, getResources().getColor(R.color.epaysdk_text_link), showLinkUnderLine, new UiUtil.OnTextLinkUrlClickListener() {
                @Override
                public boolean onClick(Context context, String url) {
                    if (callback != null) {
                        return callback.onTextLinkUrlClick(context, url);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Empty abstract subclass of TwoBtnFragCallback, accepted wherever a TwoBtnFragCallback is
     * expected.
     */
    public static abstract class ITwoBtnFragCallback extends TwoBtnFragCallback {

    }
}
