/*
 * Abstract base for the payment confirmation screens. Each subclass stores a `Method` constant in
 * `method`, which picks the title bar text and the tracking verify name. An `IPayPresenter`
 * created in `onAttach` does view setup, payment-method switching and closing. All screen content
 * is read from static `PayData` state and the controller registered as "pay", so a re-render only
 * reflects what those objects hold at that moment. Confirming the payment ends in `onPay`. It
 * hands the JSON either to the activity's verification result path or straight to the pay request.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.EnterCashierTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.EpayAmountBiz;
import com.netease.epay.sdk.base_pay.biz.FreePayOpenSelectTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.pay.presenter.EpayPayFragPresenter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付确认页
 */
abstract public class PayFragment extends SdkFragment implements View.OnClickListener, BackPressedListener {

    /**
     * May stay null when the layout has no `btn_done`, so every later use checks it first;
     * `payResponse` re-enables it after a request returns.
     */
    Button btnPay;
    /**
     * Assigned in `onAttach`, so it is null before the fragment is attached; handlers that can run
     * early check it and report an error instead of calling it.
     */
    private IPayPresenter presenter;
    /**
     * Must hold one of the `Method` constants before `initView(View)` runs. Any other value gets
     * the default password title, and the value is also passed to the tracking helper as the
     * verify name.
     */
    public int method;

    // 组合支付相关
    private TextView tvBalanceTitle;
    /**
     * These combined-payment views are looked up only when `refreshBalanceCombineView` takes its
     * combined branch; on other screens they stay null.
     */
    private TextView tvBalanceAmount;
    private NetLoadImageView ivBalanceIcon;
    private TextView tvCardTitle;
    private TextView tvSwitchCardArrow;
    private NetLoadImageView ivCardIcon;
    private TextView tvCardAmount;

    @Override
    public void onResume() {
        super.onResume();
        checkDataLost();
    }

    //返回true，拦截Activity的back事件
    @Override
    public boolean handleBackPressed() {
        closeCurrentFragment();
        return true;
    }

    /**
     * Treats an empty payment-method label as the sign that the screen is showing without its
     * payment data. That label is filled from `bankCardDesc` in `initView(View,
     * PayTableShowConfig)`, so an empty description from the server also triggers this path. In
     * that case it resets the global biz, finishes the payment and pops the activity stack.
     */
    private void checkDataLost() {
        View fragmentView = getView();
        // Before the view exists or after it is destroyed there is no label to inspect, so nothing
        // is done.
        if (fragmentView == null) {
            return;
        }

        TextView tvPayMethod = UiUtil.findById(fragmentView, R.id.tv_paymethod);
        if (TextUtils.isEmpty(tvPayMethod.getText())) {
            CoreData.biz = EpayBiz.ORIGINAL_BIZ;
            LogicUtil.finishPay();
            FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
        }
    }

    /**
     * Shared by the back key and both title bar buttons, so every close path behaves the same.
     * Only the short-password screen records the close click before the presenter decides what
     * closing means.
     */
    private void closeCurrentFragment() {
        if (this instanceof PayShortyFragment) {
            trackData("closeButtonClicked", null);
        }
        presenter.closeClick();
    }

    /**
     * Sets up the parts common to all verify screens: the title, close/back buttons, icon and
     * confirm button. The presenter then fills the rest. Example: `method` 3 gives "输入短信验证码".
     * Methods 4, 6 and 8 leave the title blank.
     */
    void initView(View v) {
        // title
        String title = "";
        switch (method) {
            case Method.PayShorty:
                title = "支付密码验证";
                break;
            case Method.PayPwd:
                title = "支付密码验证";
                break;
            case Method.PaySms:
                title = "输入短信验证码";
                break;
            case Method.PaySmsVVC:
                title = "输入语音验证码";
                break;
            case Method.PayEbank:
                title = "确认支付";
                break;
            case Method.PayValidateFree:
                title = "";
                break;
            case Method.PayFace:
                title = "";
                break;
            case Method.PayPasswdFree:
                title = "免密支付";
                break;
            case Method.PayFinger:
                title = "";
                break;
            default:
                title = "支付密码验证";
                break;
        }

        FragmentTitleBar titleBar = v.findViewById(R.id.ftb);
        titleBar.setTitle(title);
        titleBar.setSubtitleShow(false);
        titleBar.setLogoVisibility(false);

        // The controller may be absent. Then the close button is shown; when a bind-account flow
        // is active, the back arrow replaces it.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.bindAccount) {
            titleBar.setBackShow(true);
            titleBar.setCloseShow(false);
        } else {
            titleBar.setBackShow(false);
            titleBar.setCloseShow(true);
        }

        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });

        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });

        // icon
        ImageView icon = v.findViewById(R.id.ivIcon);
        // Only layouts whose icon is a `NetLoadImageView` get the chooser's remote icon, with its
        // default resource shown until the image loads.
        if (icon instanceof NetLoadImageView) {
            NetLoadImageView netIcon = (NetLoadImageView) icon;
            IPayChooser selectedPayChooser = PayData.nowPayChooser;
            if (selectedPayChooser != null) {
                netIcon.defaultRes(selectedPayChooser.getIconDefaultRes());
                netIcon.setImageUrl(PayData.nowPayChooser.getIconUrl());

            }
        }

        // The text set here is only the starting value: `refreshPayBtn` later switches it when
        // password-free payment is opted into.
        if (v.findViewById(R.id.btn_done) != null) {
            btnPay = v.findViewById(R.id.btn_done);
            btnPay.setOnClickListener(this);
            btnPay.setText("确认支付");
        }
        // Without a presenter the rest of the screen cannot be filled, so the error is reported
        // and a toast shown rather than leaving a silent half-built view.
        if (presenter != null) {
            presenter.initView(v);
        } else {
            ExceptionUtil.uploadSentry("EP1938_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * A new presenter is created on every attach and bound to this fragment instance, so handlers
     * always talk to the current one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        presenter = new EpayPayFragPresenter(this);
    }

    /**
     * Inside `PayingActivity` the title bar also gets the control for switching verification type.
     * Enter tracking and the cashier journey event are recorded each time the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        if (getActivity() instanceof PayingActivity) {
            PayingActivity payingActivity = (PayingActivity) getActivity();
            payingActivity.setVerifyChangeVisible(ftb, new EpayPayActvPresenter.VerifyChangeListener() {
                @Override
                public void onVerifyChange(String code) {
                    // The activity is fetched again when the callback fires rather than captured
                    // here. The switch goes through `showTargetFragment` so subclasses can run it
                    // at a different point.
                    showTargetFragment(ftb, () -> ((PayingActivity) getActivity()).switchVerifyItem(code, true));
                }
            });
        }

        // add tracking
        trackData(null, null, "enter", null);

        // add journey tracking
        new EnterCashierTrackEventBiz().execute(getActivity(), "epaySdkCashier");
    }

    /**
     * One listener serves both the payment-method expander (registered in `initView(View,
     * PayTableShowConfig)`) and the confirm button.
     */
    @Override
    public void onClick(View v) {
        if (presenter != null) {
            if (v.getId() == R.id.rl_paymethod_expand) {
                Map<String, String> params = new HashMap<>();
                IPayChooser nowPayChooser = PayData.nowPayChooser;
                if (nowPayChooser != null) {
                    // The chooser title is added to the tracking parameters only when a payment
                    // method is currently selected.
                    params.put("resourceBitText", nowPayChooser.getTitle());
                }
                trackData("switchPayMethod", "otherPayMethod", "click", params);
                presenter.selectorClick();
            } else if (v.getId() == R.id.btn_done) {
                pay();
            }

        } else {
            ExceptionUtil.uploadSentry("EP1939_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    protected boolean hasPasswdFreePayView() {
        return PayData.openPasswordFreeInfo != null;
    }

    /**
     * Entry point once the user's input is ready. The password-free rejection is sent first. When
     * the verify item is non-empty and not an SMS policy, the JSON goes to the activity's
     * verification result handler, with biometric fields added when `shouldAddBiometricInfo`
     * allows. Otherwise the pay request is sent directly, flagged as a front-end switch and
     * carrying the current item as a one-element list. Outside `PayingActivity` nothing is sent.
     */
    public void onPay(JSONObject jsonObject) {
        if (presenter != null) {
            rejectFreePay();
            // 支付操作
            if (getActivity() instanceof PayingActivity) {
                if (!TextUtils.isEmpty(PayData.nowBaseVerifyItem) && !PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem)) {
                    if (shouldAddBiometricInfo(PayData.nowBaseVerifyItem)) {
                        PayData.addBiometricsInfo(jsonObject);
                    }
                    ((PayingActivity) getActivity()).baseVerifyResult(jsonObject, null);
                } else {
                    // 短信验证或无验证项时直接发起支付请求
                    LogicUtil.jsonPut(jsonObject, "frontSwitchedVerifyItem", true);
                    LogicUtil.jsonPut(jsonObject, "baseVerifyItemList", new JSONArray().put(PayData.nowBaseVerifyItem));
                    ((PayingActivity) getActivity()).sendPayRequest(jsonObject);
                }
            }
        } else {
            ExceptionUtil.uploadSentry("EP1940_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * The base version runs the action at once and ignores the title bar view; it exists as a hook
     * for subclasses.
     */
    public void showTargetFragment(View ftb, Runnable runnable) {
        runnable.run();
    }

    /**
     * The base version sends no request: it only records the password-free opt-in event, when the
     * box is ticked, and the finish-input event.
     */
    void pay() {
        // add open password-free payment Tracking
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            new FreePayOpenSelectTrackEventBiz().execute(getActivity(),"payOpen", true);
        }
        trackData(null, "verifyNameInput", "finish", null);
    }

    /**
     * Adds "verifyName" into the map it receives, so a caller's map is changed. A null map is
     * replaced with a new one.
     */
    public void trackData(String behavior, String activityName, String event, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("verifyName", EpayCashierDaTrackUtil.getTrackDataPayVerifyName(this.method));
        EpayCashierDaTrackUtil.trackData(behavior, activityName, event, params);
    }

    /**
     * The "state" value depends on the concrete subclass. It stays null for subclasses outside the
     * four listed, such as the face or bank screens.
     */
    public void trackData(String actions, Map<String, String> otherParam) {
        if (otherParam == null) {
            otherParam = new HashMap<>();
        }
        otherParam.put("isNewUser", EpayCashierDaTrackUtil.getPayMethodByPayChooser(PayData.nowPayChooser));
        otherParam.put("cardStatus", "4");

        String verifyStr = null;
        if (this instanceof PayShortyFragment) {
            verifyStr = "shortpsd";
        } else if (this instanceof PayPwdFragment) {
            verifyStr = "longpsd";
        } else if (this instanceof PaySmsFragment) {
            verifyStr = "smscode";
        } else if (this instanceof PayFingerFragment) {
            verifyStr = "fingerprint";
        }

        otherParam.put("state", verifyStr);
        DATrackUtil.trackEvent(actions, "pay", "payInfo", otherParam);
    }

    /**
     * The base version ignores the flag and only re-enables the confirm button so the user can try
     * again.
     */
    public void payResponse(Boolean hasBindCard) {
        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    public boolean showPayResult(String paytoken, String retMsg) {
        return false;
    }

    /**
     * Builds the order and payment-method area from the server's display config. The order matters
     * at the end: the password-free section is filled before `refreshPayBtn`, which decides
     * whether its protocol text is visible and what the button says.
     */
    public void initView(View baseFragmentView, PayTableShowConfig cashierShowConfig) {
        // 初始化订单信息布局
        PayUiHelper.initOrderInfoView(this, baseFragmentView, cashierShowConfig);

        // 初始化切换账号按钮展示
        PayUiHelper.initSwitchAccountView(this, baseFragmentView, cashierShowConfig);

        // paymethod
        TextView tvPaymethod = (TextView) UiUtil.findById(baseFragmentView, R.id.tv_paymethod);
        // This text is what `checkDataLost` later tests, so an empty description here causes the
        // payment to be finished on the next resume.
        tvPaymethod.setText(cashierShowConfig.bankCardDesc);

        // pay method tips
        ImageView ivTips = (ImageView) UiUtil.findById(baseFragmentView, R.id.iv_pay_method_tips);
        if (!TextUtils.isEmpty(cashierShowConfig.showPayTips)) {
            ivTips.setVisibility(View.VISIBLE);
            ivTips.setOnClickListener(v ->
                    new TitleMessageFragment.Builder().setMsg(cashierShowConfig.showPayTips).show(getActivity()));
        } else {
            ivTips.setVisibility(View.GONE);
        }

        // paymethod coupon
        TextView tvCouponInfo = baseFragmentView.findViewById(R.id.tv_pay_method_discount);
        TextView realCouponInfo = baseFragmentView.findViewById(R.id.tvCouponInfo);
        IPayChooser selectedPayChooser = PayData.nowPayChooser;
        if (selectedPayChooser != null && !TextUtils.isEmpty(selectedPayChooser.getCouponInfo())) {
            // Long payment descriptions push the coupon onto its own line. A description of 17
            // characters or more shows `tvCouponInfo` and hides the inline
            // `tv_pay_method_discount`; 16 or fewer keeps it inline.
            if (tvPaymethod.getText().length() > 16) {
                realCouponInfo.setVisibility(View.VISIBLE);
                realCouponInfo.setText(PayData.nowPayChooser.getCouponInfo());
                tvCouponInfo.setVisibility(View.GONE);
            } else {
                tvCouponInfo.setVisibility(View.VISIBLE);
                tvCouponInfo.setText(PayData.nowPayChooser.getCouponInfo());
                realCouponInfo.setVisibility(View.GONE);
            }
        } else {
            realCouponInfo.setVisibility(View.GONE);
            tvCouponInfo.setVisibility(View.GONE);
        }

        // 银行卡标签展示
        if (!TextUtils.isEmpty(cashierShowConfig.ebankCardLabel)) {
            TextView cardLabel = UiUtil.findById(baseFragmentView, R.id.tvLabel);
            cardLabel.setVisibility(View.VISIBLE);
            cardLabel.setText(cashierShowConfig.ebankCardLabel);
        }

        // 分期布局初始化
        View pickPayMethod = baseFragmentView.findViewById(R.id.rl_paymethod_expand);
        pickPayMethod.setOnClickListener(this);

        View rlInstalment = baseFragmentView.findViewById(R.id.rl_pay_installment);
        TextView tvInstalmentInfo = baseFragmentView.findViewById(R.id.tv_pay_installment_info);
        ImageView ivInstalmentTips = baseFragmentView.findViewById(R.id.iv_pay_installment_tips);
        View ivPaymethodSelector = baseFragmentView.findViewById(R.id.iv_paymethod_selector);
        // With instalments the payment-method picker and its selector icon are hidden, so the
        // method cannot be switched. The instalment agreement is set up only in this case.
        if (cashierShowConfig.showInstallmentInfo) {
            ivPaymethodSelector.setVisibility(View.GONE);
            pickPayMethod.setVisibility(View.GONE);

            // 展示分期信息
            rlInstalment.setVisibility(View.VISIBLE);
            tvInstalmentInfo.setText(cashierShowConfig.installmentInfo);
            ivInstalmentTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tips icon does nothing when the config has no instalment detail text.
                    if (!TextUtils.isEmpty(cashierShowConfig.installmentDetail)) {
                        new TitleMessageFragment.Builder().setMsg(cashierShowConfig.installmentDetail).show(getActivity());
                    }
                }
            });

            // 初始化下方协议
            initAgreementView(baseFragmentView, cashierShowConfig);
        } else {
            ivPaymethodSelector.setVisibility(View.VISIBLE);
            pickPayMethod.setVisibility(View.VISIBLE);
            rlInstalment.setVisibility(View.GONE);
        }

        // 免密支付展示
        refreshPasswdFreePayView(baseFragmentView);
        // 组合支付
        refreshBalanceCombineView(baseFragmentView);
        // 刷新支付按钮
        refreshPayBtn(baseFragmentView);
    }

    /**
     * The divider and the agreement text are shown or hidden together. The link opens the
     * agreement URL in the SDK web view.
     */
    private static void initAgreementView(View baseFragmentView, PayTableShowConfig cashierShowConfig) {
        TextView tvAgreement = baseFragmentView.findViewById(R.id.tv_pay_installment_agreement);
        View llDivider = baseFragmentView.findViewById(R.id.v_pay_installment_agreement);
        if (TextUtils.isEmpty(cashierShowConfig.agreementUrl)) {
            llDivider.setVisibility(View.GONE);
            tvAgreement.setVisibility(View.GONE);
        } else {
            llDivider.setVisibility(View.VISIBLE);
            tvAgreement.setVisibility(View.VISIBLE);
            tvAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(baseFragmentView.getContext(), cashierShowConfig.agreementUrl);
                }
            });
        }
    }

    /**
     * Shows the password-free opt-in block only while `PayData.openPasswordFreeInfo` exists.
     * Ticking the box stores the choice in the controller, then asks for the amount again with
     * password-free info added. On success the amounts are rebuilt and the presenter redraws the
     * view. On an unhandled failure both the controller flag and the box are put back to the
     * previous state.
     */
    protected void refreshPasswdFreePayView(View baseFragmentView) {
        if (PayData.openPasswordFreeInfo != null) {
            baseFragmentView.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.VISIBLE);
            baseFragmentView.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.VISIBLE);

            // 协议文案
            List<SignAgreementInfo> agreementInfoList = PayData.openPasswordFreeInfo.passFreePayAgreements;
            // With no agreements the protocol text keeps its previous content. A link movement
            // method is needed for the agreement spans to respond to taps.
            if (agreementInfoList != null && agreementInfoList.size() > 0) {
                TextView tvProtocol = baseFragmentView.findViewById(R.id.tv_protocol);
                CharSequence string = SignAgreementInfo.toLinkableText(this.getContext(), getString(R.string.epaysdk_read_and_agree), PayData.openPasswordFreeInfo.passFreePayAgreements, R.color.epaysdk_v3_Text_Secondary);
                tvProtocol.setText(string);
                tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
                tvProtocol.setHighlightColor(Color.TRANSPARENT);
            }
            // cb选中协议ui
            CheckBox cbAgree = baseFragmentView.findViewById(R.id.cb_addcard_agree_pact);
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                cbAgree.setClickable(true);
                cbAgree.setFocusable(true);
                // The saved choice is applied before the listener is attached, so restoring it
                // here does not start an amount request.
                cbAgree.setChecked(controller.selectedOpenPasswordFreeButton);
                cbAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // 状态未变化时不再请求
                    if (controller.selectedOpenPasswordFreeButton == isChecked) {
                        return;
                    }
                    // 进行状态更新
                    controller.setSelectedOpenPasswordFreeButton(isChecked);
                    // call amount
                    new EpayAmountBiz() {
                        @Override
                        protected JSONObject prepareParams(IPayChooser payChooser) {
                            JSONObject params = super.prepareParams(payChooser);
                            PayController.addPasswordFreePayInfo(params);
                            return params;
                        }
                    }.execute(getActivity(), PayData.nowPayChooser, new NetCallback<GetPayAmount>() {
                        @Override
                        public void success(FragmentActivity activity, GetPayAmount getPayAmount) {
                            // A null amount response leaves the view unchanged.
                            if (getPayAmount != null) {
                                getPayAmount.initAmountData();
                                if (presenter != null) {
                                    presenter.initView(baseFragmentView);
                                }
                            }
                        }

                        @Override
                        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {
                            super.onUnhandledFail(activity, baseResponse);
                            controller.setSelectedOpenPasswordFreeButton(!isChecked);
                            cbAgree.setChecked(!isChecked);
                        }
                    });
                });
            }
            // 免密支付标题
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.openTitle)) {
                TextView openPasswordFreeTitle = baseFragmentView.findViewById(R.id.tv_passwd_free_pay_open_title);
                openPasswordFreeTitle.setText(PayData.openPasswordFreeInfo.openTitle);
            }
            // 开启免密支付Tips
            NetLoadImageView zhulongImg = baseFragmentView.findViewById(R.id.iv_passwd_free_pay_open_tip);
            // The tip image is shown only when a URL is given. A bundled drawable stands in until
            // it loads.
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.canFastRefundImg)) {
                zhulongImg.setVisibility(View.VISIBLE);
                zhulongImg.defaultRes(R.drawable.epaysdk_icon_free_pay_open_tip).setImageUrl(PayData.openPasswordFreeInfo.canFastRefundImg);
            } else {
                zhulongImg.setVisibility(View.GONE);
            }
        } else {
            // 不打开免密支付协议
            baseFragmentView.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.GONE);
            baseFragmentView.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.GONE);
        }
    }

    /**
     * The button text and protocol visibility follow the controller's opt-in flag. Without a
     * controller the plain "确认支付" text is used and the protocol is hidden.
     */
    protected void refreshPayBtn(View baseFragmentView) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                btnPay.setText("同意协议并支付");
            }
            baseFragmentView.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {
            if (btnPay != null) {
                btnPay.setText("确认支付");
            }
            baseFragmentView.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fingerprint switch only when biometric display data exists and the layout contains
     * the switcher. The switcher's visibility is what `shouldAddBiometricInfo` checks later. The
     * box starts ticked only when `defaultStatus` is "open". Toggling writes "open" or "close"
     * back into the shared `PayData` object and records a tracking event.
     */
    protected void refreshFingerprintPayView(View baseFragmentView) {
        BiometricsDisplayInfo displayInfo = PayData.biometricsDisplayInfo;
        if (displayInfo == null) {
            return;
        }
        View rlFingerprintSwitcher = baseFragmentView.findViewById(R.id.rl_passwd_fingerprint_switcher);
        if (rlFingerprintSwitcher == null) {
            return;
        }
        rlFingerprintSwitcher.setVisibility(View.VISIBLE);

        // 显示指纹直接支付
        TextView tvTitle = baseFragmentView.findViewById(R.id.tv_passwd_fingerprint_open_title);
        if (!TextUtils.isEmpty(displayInfo.displayDesc)) {
            tvTitle.setText(displayInfo.displayDesc);
        } else {
            tvTitle.setText("开启指纹支付");
        }

        // 更新cb状态
        CheckBox cbFingerprint = baseFragmentView.findViewById(R.id.cb_fingerprint_pact);
        BiometricsDisplayInfo currentDisplayInfo = PayData.biometricsDisplayInfo;
        cbFingerprint.setChecked(currentDisplayInfo != null && TextUtils.equals("open", currentDisplayInfo.defaultStatus));
        cbFingerprint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 更新全局指纹状态，支付时传参
            BiometricsDisplayInfo latestDisplayInfo = PayData.biometricsDisplayInfo;
            if (latestDisplayInfo != null) {
                latestDisplayInfo.defaultStatus = isChecked ? "open" : "close";
                new TrackEventBiz().execute(getActivity(), PayData.nowBaseVerifyItem);
            }
        });
    }

    /**
     * 支付时是否需要带上指纹支付的字段
     */
    private boolean shouldAddBiometricInfo(String baseVerifyItem) {
        View fragmentView = getView();
        if (fragmentView == null) {
            return false;
        }
        View rlFingerprintSwitcher = fragmentView.findViewById(R.id.rl_passwd_fingerprint_switcher);
        return rlFingerprintSwitcher != null && rlFingerprintSwitcher.getVisibility() == View.VISIBLE && (TextUtils.equals("PAY_PASSWORD", baseVerifyItem) || TextUtils.equals("SHORT_PAY_PASSWORD", baseVerifyItem) || TextUtils.equals("FACE_RECOGNITION", baseVerifyItem));
    }

    /**
     * Sends the reject request only when a password-free offer was shown and the user left it
     * unticked. The request is sent with no callback, so its result does not affect the payment.
     * With no controller nothing is sent.
     */
    private void rejectFreePay() {
        // 拒绝免密
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && !controller.selectedOpenPasswordFreeButton) {
            if (PayData.openPasswordFreeInfo == null) {
                return;
            }
            HttpClient.startRequest("reject_free_pay.htm", new JsonBuilder().build(), false, getActivity(), null, false);
        }
    }

    /**
     * Switches between the normal payment-method container and the combined balance-plus-card
     * container. If combined payment is selected but no card chooser is available, the error is
     * reported and both containers keep their previous visibility.
     */
    private void refreshBalanceCombineView(View baseFragmentView) {
        // 只有支持组合支付时才显示
        if (!PayData.selectBalanceCombinePay() && !PayData.selectWalletBalanceCombinePay()) {
            baseFragmentView.findViewById(R.id.ll_pay_method_container).setVisibility(View.VISIBLE);
            baseFragmentView.findViewById(R.id.ll_pay_balance_combine_container).setVisibility(View.GONE);
        } else {
            // 获取可组合支付的支付方式
            IPayChooser combinePayChooser = PayData.getNowCombinePayChooser();
            if (combinePayChooser == null) {
                ExceptionUtil.uploadSentry("EP1975", "组合支付 可组合支付方式为空");
                return;
            }

            baseFragmentView.findViewById(R.id.ll_pay_method_container).setVisibility(View.GONE);
            baseFragmentView.findViewById(R.id.ll_pay_balance_combine_container).setVisibility(View.VISIBLE);

            // 支付方式展开按钮
            baseFragmentView.findViewById(R.id.ll_balance_combime_paymethod_expand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.selectorClick();
                }
            });

            // 初始化可组合支付方式信息
            initBalanceCombineView(baseFragmentView, combinePayChooser);
            // 刷新组合支付支付金额文案
            initBalanceCombineAmount(baseFragmentView);
        }
    }

    // 组合支付布局专用，初始化支付方式
    private void initBalanceCombineView(View baseFragmentView, IPayChooser combinePayChooser) {
        tvBalanceTitle = baseFragmentView.findViewById(R.id.tvBalanceTitle);
        tvBalanceAmount = baseFragmentView.findViewById(R.id.tvBalanceAmount);
        ivBalanceIcon = baseFragmentView.findViewById(R.id.ivBalanceIcon);
        tvCardTitle = baseFragmentView.findViewById(R.id.tvCardTitle);
        tvSwitchCardArrow = baseFragmentView.findViewById(R.id.tvSwitchCardArrow);
        ivCardIcon = baseFragmentView.findViewById(R.id.ivCardIcon);

        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            // 当前使用的是钱包余额
            tvBalanceTitle.setText("藏宝阁钱包");
            tvBalanceAmount.setText("支付¥" + PayData.walletBalanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.walletBalanceInfo.getIconDefaultRes()).setImageUrl(PayData.walletBalanceInfo.getIconUrl());

            // 初始化余额tips
            ImageView ivBalanceDetail = baseFragmentView.findViewById(R.id.iv_balance_tips);
            if (!TextUtils.isEmpty(PayData.walletBalanceInfo.tips)) {
                ivBalanceDetail.setVisibility(View.VISIBLE);
                ivBalanceDetail.setOnClickListener(view -> {
                    new TitleMessageFragment.Builder().setMsg(PayData.walletBalanceInfo.tips).show(getActivity());
                });
            } else {
                ivBalanceDetail.setVisibility(View.GONE);
            }
        } else {
            tvBalanceTitle.setText(PayData.balanceInfo.getTitle());
            tvBalanceAmount.setText("支付¥" + PayData.balanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.balanceInfo.getIconDefaultRes()).setImageUrl(PayData.balanceInfo.getIconUrl());
        }

        tvCardTitle.setText(combinePayChooser.getTitle());
        ivCardIcon.defaultRes(combinePayChooser.getIconDefaultRes()).setImageUrl(combinePayChooser.getIconUrl());
        // 是否展示箭头，打开卡列表
        if (showSwitchCombineChooser()) {
            tvSwitchCardArrow.setVisibility(View.VISIBLE);
            tvSwitchCardArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayBalanceCombineChooserFragment.showPayBalanceCombineFragment(getActivity());
                }
            });
        } else {
            tvSwitchCardArrow.setVisibility(View.GONE);
        }
    }

    // 初始化组合支付支付金额
    private void initBalanceCombineAmount(View baseFragmentView) {
        GetPayAmount.Amount getPayAmount = PayData.combineGetPayAmount;
        if (getPayAmount == null) {
            ExceptionUtil.uploadSentry("EP1972", "组合支付 获取支付金额为空");
            return;
        }
        // 选择的是余额则取余额的金额否则取卡的金额
        String displayAmount;
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo && TextUtils.isEmpty(PayData.combineQuickPayId)
                && PayData.combineBalanceInfo != null) {
            displayAmount = getPayAmount.displayBalanceAmount;
        } else {
            displayAmount = getPayAmount.displayQuickPayAmount;
        }
        tvCardAmount = baseFragmentView.findViewById(R.id.tvCardAmount);
        // An empty amount leaves the previous text on the card line instead of showing "支付¥"
        // alone.
        if (!TextUtils.isEmpty(displayAmount)) {
            tvCardAmount.setText("支付¥" + displayAmount);
        }

        View rlOrderContainer = baseFragmentView.findViewById(R.id.rlOrderContainer);
        TextView tvOriginalAmount = baseFragmentView.findViewById(R.id.tv_original_amount);
        TextView tvDiscount = baseFragmentView.findViewById(R.id.tvDiscount);
        TextView tvReturnDiscount = baseFragmentView.findViewById(R.id.tvReturnDiscount);

        // 金额显示
        final int SIZE_22 = 22;
        final int SIZE_34 = 34;
        TextView tvTotalPrice = baseFragmentView.findViewById(R.id.tv_paymethod_order_amount);
        // The first two characters are "¥ ". For "¥ 99.00" that gives indices 0–1 at 22dp and 2–6
        // at 34dp; the second span argument makes the sizes dip units.
        SpannableString ss = new SpannableString("¥ " + getPayAmount.displayPayOrderAmount);
        // ¥ 字号变小
        ss.setSpan(new AbsoluteSizeSpan(SIZE_22, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 数值放大
        ss.setSpan(new AbsoluteSizeSpan(SIZE_34, true), 2, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置字体样式
        tvTotalPrice.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvTotalPrice.setText(ss);

        // The discount row is hidden only when both coupon descriptions are empty; either one
        // being present shows it.
        if (TextUtils.isEmpty(getPayAmount.orderCouponDesc) && TextUtils.isEmpty(getPayAmount.payReturnCouponDesc)) {
            rlOrderContainer.setVisibility(View.GONE);
        } else {
            rlOrderContainer.setVisibility(View.VISIBLE);
            // Both amounts are parsed as `BigDecimal`, so they must be numeric strings. A
            // strikethrough original price appears only when the order amount is larger: "5000"
            // against "4900" shows "原价¥5000，" with characters 0–6 struck, leaving the trailing
            // comma plain.
            if (new BigDecimal(getPayAmount.orderAmount).compareTo(new BigDecimal(getPayAmount.displayPayOrderAmount)) > 0) {
                tvOriginalAmount.setVisibility(View.VISIBLE);
                // 原价￥5000，
                SpannableString discountText = new SpannableString(String.format("原价¥%s，", getPayAmount.orderAmount));
                discountText.setSpan(new StrikethroughSpan(), 0, discountText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriginalAmount.setText(discountText);
            } else {
                tvOriginalAmount.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(getPayAmount.orderCouponDesc)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(getPayAmount.orderCouponDesc);
            } else {
                tvDiscount.setVisibility(View.GONE);
                // With no order coupon the whole discount line is hidden as well, not only its
                // text.
                baseFragmentView.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(getPayAmount.payReturnCouponDesc)) {
                tvReturnDiscount.setVisibility(View.VISIBLE);
                tvReturnDiscount.setText(getPayAmount.payReturnCouponDesc);
            } else {
                tvReturnDiscount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for two or more combined cards, or for one card when combined balance data also exists.
     * False for no cards, or for one card with no balance to switch to.
     */
    private static boolean showSwitchCombineChooser() {
        if (PayData.combineCardInfos == null || PayData.combineCardInfos.isEmpty()) {
            return false;
        }

        // 零钱多张卡
        if (PayData.combineCardInfos.size() > 1) {
            return true;
        } else {
            // 零钱一张卡 + 余额支付
            if (PayData.combineBalanceInfo != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Callbacks the fragment hands off to its presenter: filling the view, opening the
     * payment-method selector and handling close.
     */
    public interface IPayPresenter {
        void initView(View v);

        void selectorClick();

        void closeClick();
    }

    /**
     * Verify type codes stored in `method`. They are compared in the title switch and passed to
     * the tracking helper. The values are not in declaration order: the face type is 8 and
     * password-free is 7.
     */
    public static class Method {

        public static final int PayShorty = 1;
        public static final int PayPwd = 2;
        public static final int PaySms = 3;
        public static final int PayFinger = 4;
        public static final int PayEbank = 5;
        public static final int PayValidateFree = 6;
        public static final int PayFace = 8;
        public static final int PayPasswdFree = 7;
        public static final int PaySmsVVC = 9; // 语音验证码
    }
}
