/*
 * Shows help text in a dialog when a verification SMS or voice call does not arrive. onCreateView
 * reads its state only from the arguments bundle. It picks the text from a free-form content
 * string or from a type code, the login type held in BaseData, and whether a "modifyPhone"
 * controller is registered. getModifyTip and getVoiceVerifyTip turn the text into a
 * SpannableString with tappable phrases that route to the phone-change or face-verification flow.
 * setupTitle retitles a few types, onStart fixes the dialog width, and onDismiss notifies a
 * FragmentCallback once.
 */
package com.netease.epay.sdk.base.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class NoSmsFragment extends SdkFragment implements View.OnClickListener {

    /**
     * Type codes passed to getInstance(int, String) and compared in onCreateView; TYPE_EPAYSEND
     * and TYPE_EPAYSEND_WITHOUT_MODFIY_PHONE share one branch, and the two voice codes also drive
     * setupTitle and getVoiceVerifyTip.
     */
    public static final int TYPE_EPAYSEND = 1;
    public static final int TYPE_BANKSEND = 2;
    public static final int TYPE_URSSMS = 3;
    public static final int TYPE_EPAYSEND_WITHOUT_MODFIY_PHONE = 4;
    public static final int TYPE_NEW_PHONE_NUM = 5;

    public static final int TYPE_DCEP = 6;
    public static final int TYEP_VOICE_MOBLIE = 7;
    public static final int TYEP_VOICE_QP = 8;
    /**
     * Instance field initializers like this one call BaseData.getSerivcePhone() when the fragment
     * object is constructed, so the phone number shown is the one current at that moment.
     */
    private final String BANK_SEND_TEXT = "1.请确认当前是否为银行预留手机号\n" +
            "2.请检查短信是否被手机安全软件拦截\n" +
            "3.若预留手机已停用，请联系银行客服\n" +
            "4.若您已联系银行更换手机号码，请重新绑定该银行卡再使用\n" +
            "5.获取更多帮助，请拨打客服电话\n"
            + BaseData.getSerivcePhone();

    /**
     * Despite its name this holds no format specifier; onCreateView marks a clickable range in it
     * by fixed character offsets, so any change to its wording moves what becomes tappable.
     */
    public static final String URSSMS_TEXT_PATTERN = "" +
            "1.请确认当前是否在使用该手机号\n" +
            "2.请检查短信是否被手机安全软件拦截\n" +
            "3.若手机号已停用，请进入网易账号中信更换手机号，前往更换";

    private static final String MODIFY_RIGHT_NOW = "前往修改";
    /**
     * The single %s is filled by getModifyTip with MODIFY_RIGHT_NOW, which then becomes the
     * tappable phrase.
     */
    private final String NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE = "" +
            "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请" + "%s\n" +
            "3.获取更多帮助，请拨打客服电话\n"
            + BaseData.getSerivcePhone();
    private final String CBG_SE_MOBILE_TEXT_PATTERN = "" +
            "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至当前藏宝阁APP-我的钱包-安全设置中修改安全手机号即可更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"
            + BaseData.getSerivcePhone();
    private final String THIRD_PARTY_SE_MOBILE_TEXT_PATTERN = "" +
            "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至网易藏宝阁APP-我的-我的钱包-支付管理-修改安全手机号，更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"
            + BaseData.getSerivcePhone();
    private final String MARKET_SE_MOBILE_TEXT_PATTERN = "" +
            "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至网易藏宝阁APP-游好铺-我的-我的游好铺钱包-支付管理-修改安全手机号即可更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"
            + BaseData.getSerivcePhone();

    private final String POPO_SE_MOBILE_TEXT_PATTERN = "" +
            "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至网易popo-我的-我的钱包-安全设置-修改安全手机号即可更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"
            + BaseData.getSerivcePhone();
    private final String OUTER_SE_MOBILE_TEXT_PATTERN = "" +
            "1.请检查短信是否被手机安全软件拦截\n" +
            "2.获取更多帮助，请拨打客服电话\n"
            + BaseData.getSerivcePhone();

    private final String NEW_PHONE_WARMING = "" +
            "1.请检查短信是否被手机安全软件拦截\n" +
            "2.请确保手机未欠费\n" +
            "3.若该手机号验证短信获取不到，请重新绑定手机号";
    /**
     * The %s is filled with BaseData.appNameFromSelf in onCreateView; a null name would be printed
     * as "null" by String.format.
     */
    private final String DCEP_SMS_HELP = "因运营商网络拥堵，可能存在短信延迟，建议稍后再试\n" +
            "1、因安装了第三方软件将短信拦截，建议暂时关闭或卸载第三方拦截软件后重试；\n" +
            "2、若双卡双待手机，请检查副卡短信情况；\n" +
            "3、若使用银行卡支付，请确认银行预留手机号是否为当前手机号，若已停用或变更，请联系银行客服处理；\n" +
            "4、若使用数字人民币支付，请确认%s绑定手机号是否为当前手机号。";

    /**
     * Holds both a %s for the modify-phone link and the literal face-verification phrase, so it
     * passes through getModifyTip and then getVoiceVerifyTip and ends up with two spans.
     */
    private final String VOICE_MOBILE_TEXT = "网易免费电话已拨打至你的手机号\n" +
            "1、请检查电话是否被手机安全软件拦截\n" +
            "2、若手机已停用，请%s\n" +
            "3、切换为人脸验证。立即人脸验证\n" +
            "4、获取更多帮助，请拨打客服电话" + BaseData.getSerivcePhone();
    private final String VOICE_QP_TEXT = "网易免费电话已拨打至你的银行预留手机号\n" +
            "1、请确认当前是否为银行预留手机号\n" +
            "2、请检查电话是否被手机安全软件拦截\n" +
            "3、若预留手机已停用，请联系银行客服\n" +
            "4、若您已联系银行更换手机号码，请重新绑定该银行卡再使用\n" +
            "5、切换为人脸验证。立即人脸验证\n" +
            "6、获取更多帮助，请拨打客服电话" + BaseData.getSerivcePhone();

    /**
     * Pay-page variants without the face-verification line; getVoiceVerifyTip returns these
     * instead of the passed text when the host activity is an IPayPage.
     */
    private final String PAY_VOICE_MOBILE_TEXT = "网易免费电话已拨打至你的手机号\n" +
            "1、请检查电话是否被手机安全软件拦截\n" +
            "2、若手机已停用，请%s\n" +
            "3、获取更多帮助，请拨打客服电话" + BaseData.getSerivcePhone();
    private final String PAY_VOICE_QP_TEXT = "网易免费电话已拨打至你的银行预留手机号\n" +
            "1、请确认当前是否为银行预留手机号\n" +
            "2、请检查电话是否被手机安全软件拦截\n" +
            "3、若预留手机已停用，请联系银行客服\n" +
            "4、若您已联系银行更换手机号码，请重新绑定该银行卡再使用\n" +
            "5、获取更多帮助，请拨打客服电话" + BaseData.getSerivcePhone();
    private final String VERIFY_FACE_RIGHT_NOW = "立即人脸验证";

    /**
     * Keeps TYPE_EPAYSEND only when there are no arguments; with content-only arguments getInt
     * returns 0, which matches no type branch.
     */
    private int type = TYPE_EPAYSEND;
    /**
     * May be null; the modify link falls back to BaseData.accountMobile and stores it back here.
     */
    private String phoneNum;

    public static NoSmsFragment getInstance(int type, String phoneNum) {
        NoSmsFragment noSmsFragment = new NoSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("phoneNum", phoneNum);
        noSmsFragment.setArguments(bundle);
        return noSmsFragment;
    }

    /**
     * Formats the pattern with the link label, then spans the first occurrence of that label. For
     * NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE, "…请%s\n…" becomes "…请前往修改\n…" and start is the
     * label's index. The pattern must produce the label, or start is -1 and setSpan rejects the
     * range.
     */
    private CharSequence getModifyTip(String pattern) {
        String text = String.format(pattern, MODIFY_RIGHT_NOW);
        int start = text.indexOf(MODIFY_RIGHT_NOW);
        SpannableString ss = new SpannableString(text);
        EpayClickableSpan clickableSpan = new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
            public void onClick(View widget) {
                JSONObject param = new JSONObject();
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneNum = BaseData.accountMobile;
                }
                LogicUtil.jsonPut(param, "verifyPhone", phoneNum);
                // The routing result is ignored; the dialog stays open while the phone-change flow
                // runs.
                ControllerRouter.route("modifyPhone", NoSmsFragment.this.getContext(), param, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {

                    }
                });
            }
        };
        ss.setSpan(clickableSpan, start, start + MODIFY_RIGHT_NOW.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * On a pay page the voice types return fixed texts and discard the argument, so no
     * face-verification link appears there. Otherwise the first occurrence of
     * VERIFY_FACE_RIGHT_NOW is spanned in place.
     */
    private CharSequence getVoiceVerifyTip(CharSequence text) {
        if (getActivity() instanceof IPayPage) {
            if (type == TYEP_VOICE_QP) {
                return PAY_VOICE_QP_TEXT;
            } else if (type == TYEP_VOICE_MOBLIE) {
                return getModifyTip(PAY_VOICE_MOBILE_TEXT);
            }
        }

        int start = text.toString().indexOf(VERIFY_FACE_RIGHT_NOW);
        SpannableString ss;
        // Reusing an existing SpannableString keeps the modify-phone span already added by
        // getModifyTip; copying into a new one happens only for plain text.
        if (text instanceof SpannableString) {
            ss = (SpannableString) text;
        } else {
            ss = new SpannableString(text);
        }

        EpayClickableSpan clickableSpan = new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
            public void onClick(View widget) {
                JSONObject param = new JSONObject();
                LogicUtil.jsonPut(param, "bizType", "risk");
                ControllerRouter.route("face", getContext(), param, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // The face result is forwarded to the "risk" controller as a BaseEvent. On
                        // success it carries the switch from the voice item to "faceDetect"; on
                        // failure only code and message go along. With no risk controller
                        // registered the result is dropped.
                        BaseController controller = (BaseController) ControllerRouter.getController("risk");
                        if (controller != null) {
                            BaseEvent baseEvent = new BaseEvent(result.code, result.msg);
                            if (result.isSuccess) {
                                JSONObject jsonObject = new JSONObject();
                                if (type == TYEP_VOICE_QP) {
                                    LogicUtil.jsonPut(jsonObject, "beforeSwitchVerifyItem", "sms_qp_vvc");
                                } else if (type == TYEP_VOICE_MOBLIE) {
                                    LogicUtil.jsonPut(jsonObject, "beforeSwitchVerifyItem", "sms_mobile_vvc");
                                }
                                LogicUtil.jsonPut(jsonObject, "afterSwitchVerifyItem", "faceDetect");
                                baseEvent.obj = jsonObject;
                            }
                            controller.deal(baseEvent);
                        }
                    }
                });
            }
        };
        ss.setSpan(clickableSpan, start, start + VERIFY_FACE_RIGHT_NOW.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Only the DCEP and voice types retitle the view; every other type leaves the title from the
     * layout untouched.
     */
    private void setupTitle(TextView titleView, int type) {
        switch (type) {
            case TYPE_DCEP:
                titleView.setText("支付帮助");
                break;
            case TYEP_VOICE_QP:
            case TYEP_VOICE_MOBLIE:
                titleView.setText("收不到语音验证码");
                break;
        }
    }

    /**
     * Only the confirm button is wired to this listener. dismissAllowingStateLoss lets the
     * dismissal go through even after the activity has saved its state.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_nosms_confirm_c) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_no_sms, null);
        TextView textView = rootView.findViewById(R.id.tvContent);

        String contentTxt = null;
        if (getArguments() != null) {
            contentTxt = getArguments().getString("content");
            type = getArguments().getInt("type");
            phoneNum = getArguments().getString("phoneNum");
        }
        // A non-empty content string takes precedence over every type-specific text.
        if (!TextUtils.isEmpty(contentTxt)) {
            textView.setText(contentTxt);
        } else if (type == TYPE_BANKSEND) {
            rootView.findViewById(R.id.tvHint).setVisibility(View.VISIBLE);
            textView.setText(BANK_SEND_TEXT);
        } else if (type == TYPE_EPAYSEND || type == TYPE_EPAYSEND_WITHOUT_MODFIY_PHONE) {
            // When a modifyPhone controller exists, the login-type text without a link is shown;
            // otherwise the generic text with a modify-phone link is used. The CHANNELWALLET text
            // ignores this flag, and the final else always uses the linked text.
            boolean isValid = ControllerRouter.getController("modifyPhone") != null;
            if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.CHANNELWALLET) {
                // 是藏宝阁
                textView.setText(CBG_SE_MOBILE_TEXT_PATTERN);
            } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.THIRD_PARTY) {
                // 其他三方库登陆
                textView.setText(isValid ? THIRD_PARTY_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
            } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.MARKET) {
                // 是市场
                textView.setText(isValid ? MARKET_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
            } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.POPO) {
                // 是popo
                textView.setText(isValid ? POPO_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
            } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.ACCOUNT) {
                // 网易账号登录
                textView.setText(isValid ? OUTER_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
            } else {
                textView.setText(getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
            }
        } else if (type == TYPE_URSSMS) {
            SpannableString ss = new SpannableString(URSSMS_TEXT_PATTERN);
            ClickableSpan clickableSpan = new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_text_link)) {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(getContext(), "https://m.reg.163.com");
                }
            };
            // The offsets index into URSSMS_TEXT_PATTERN exactly as written, so they must be kept
            // in step with its wording.
            ss.setSpan(clickableSpan, 61, 65, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(ss);
        } else if (type == TYPE_NEW_PHONE_NUM) {
            textView.setText(NEW_PHONE_WARMING);
        } else if (type == TYPE_DCEP) {
            textView.setText(String.format(DCEP_SMS_HELP, BaseData.appNameFromSelf));
        } else if (type == TYEP_VOICE_QP) {
            textView.setText(getVoiceVerifyTip(VOICE_QP_TEXT));
        } else if (type == TYEP_VOICE_MOBLIE) {
            // The modify-phone span is added first, and the face-verification span is then added
            // to the same SpannableString.
            textView.setText(getVoiceVerifyTip(getModifyTip(VOICE_MOBILE_TEXT)));
        }

        TextView titleView = rootView.findViewById(R.id.tv_title);
        setupTitle(titleView, type);

        // Without LinkMovementMethod, taps on the ClickableSpans set above would not reach their
        // onClick handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        UiUtil.optimizeTextViewLinkify(textView, getResources().getColor(R.color.epaysdk_text_link));
        rootView.findViewById(R.id.btn_nosms_confirm_c).setOnClickListener(this);
        return rootView;
    }


    /**
     * The callback is cleared after it fires, so each registered callback is notified at most
     * once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
            callback = null;
        }

    }


    /**
     * Fixes the dialog width at 300dp with content height; the guard skips this when there is no
     * dialog or window.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Held only in memory and not in the arguments bundle, so a recreated fragment has no callback
     * until setCallback is called again.
     */
    private FragmentCallback callback;

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public interface FragmentCallback {
        void onDismiss();
    }

    /**
     * Sets only "content"; type then reads as 0, so an empty content string leaves the text view
     * without any setText call.
     */
    public static NoSmsFragment getInstance(String content) {
        NoSmsFragment noSmsFragment = new NoSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        noSmsFragment.setArguments(bundle);
        return noSmsFragment;
    }
}
