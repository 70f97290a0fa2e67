/*
 * Shows the payment-method picker and applies the user's choice to the static PayData state and
 * the "pay" controller. The picker has three lists: usable methods, bank cards that can still be
 * added, and unusable methods. The static showPayChooserFragment entry resets any combined-balance
 * choice, may reload home data, and then shows a new fragment. In onCreateView the lists are built
 * first so that addPaymentsHeader can read their visibility. A tap either returns to the current
 * pay fragment, asks get_pay_amount.htm for the new amount and then refreshes home data, or hands
 * off to another flow: card binding, face check, online-bank H5 or account switching.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.PayTableShowConfigHelper;
import com.netease.epay.sdk.base_pay.biz.OtherTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.LargeAmountPayInfo;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosted in an activity through LogicUtil.showFragmentInActivity. Most navigation casts the host
 * to PayingActivity, and the back key is routed here through BackPressedListener.
 */
public class PayChooserFragment extends SdkFragment implements AdapterView.OnItemClickListener, IFullScreenDialogFragment, BackPressedListener {

    /**
     * Adapter of the main list. refreshHomeData refreshes it after a home-data reload, before
     * control returns to the pay fragment.
     */
    private PayChooserAdapter adapter;
    private ListView lvPayments;
    private ListView lvSpecificCardPayments;
    /**
     * Created anew on each tap on an online-bank entry, using that entry. onResume and onDestroy
     * forward lifecycle calls to it only once it exists.
     */
    private EBankOpenLogic eBankOpenLogic;

    /**
     * Set to true by addPaymentsHeader. Both click handlers then subtract one from the row
     * position, because the title header takes row 0.
     */
    private boolean hasListViewTitle = false;
    private ListView lvUnUsablePayments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation. It sends the "enter" DA event and a separate
        // ENTER_PAYTYPE_SWITCH event.
        trackData("enter", null);
        new OtherTrackEventBiz("ENTER_PAYTYPE_SWITCH").execute(getActivity(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // eBankOpenLogic is null unless an online bank was tapped, so unListen runs only when a
        // listener could have been registered.
        if (eBankOpenLogic != null) {
            eBankOpenLogic.unListen(getContext());
        }
    }

    @Nullable
    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. The layout is wrapped in a MockDialogFragmentLayout at the end,
        // and that wrapper is what gets returned.
        View layout = inflater.inflate(R.layout.epaysdk_frag_pay_selector, null);
        // Whether the title bar shows close or back depends on isShowClose, which reads the
        // current PayData.nowPayChooser.
        initTitleBar(layout.findViewById(R.id.ftb));

        initOtherView(layout);

        // calculate fills params.config from the activity. The same config is first adjusted for
        // account switching and then used by the order-info and switch-account views, so these
        // three calls must stay in this order.
        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        params.activity = getActivity();
        PayTableShowConfigHelper.calculate(params);

        PayUiHelper.wrapSwitchAccountConfig((SdkActivity) getActivity(),params.config);
        PayUiHelper.initOrderInfoView(this, layout, params.config);
        PayUiHelper.initSwitchAccountView(this, layout, params.config);

        // Order matters here. Both list-building methods set each list's visibility, and
        // addPaymentsHeader adds headers only to lists that are visible at that point.
        initRecommendPay(inflater, layout);
        initOtherPay(layout);
        addPaymentsHeader(inflater);

        Configuration configuration = getResources().getConfiguration();
        // Keeps only the night-mode bits of uiMode. A missing Configuration counts as not night,
        // so no tint is applied.
        int uiMode = configuration != null ? configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK : Configuration.UI_MODE_NIGHT_NO;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            //深色模式下为列表着色
            int cellBgColor = LightDarkSupport.getColor(getContext(), "epaysdk_cell_bg", R.color.epaysdk_v3_BG);
            // All three lists get the same cell background colour in dark mode. The named colour
            // is read first, with epaysdk_v3_BG as the fallback.
            LightDarkSupport.handleSuffixTint(lvPayments, cellBgColor);
            LightDarkSupport.handleSuffixTint(lvSpecificCardPayments, cellBgColor);
            LightDarkSupport.handleSuffixTint(lvUnUsablePayments, cellBgColor);
        }


        return new MockDialogFragmentLayout(getActivity(), layout);
    }

    /**
     * The main list uses this fragment as its click listener, so taps on it go to onItemClick
     * below.
     */
    private void initRecommendPay(LayoutInflater inflater, View layout) {
        lvPayments = layout.findViewById(R.id.lv_payments_list);
        lvPayments.setOnItemClickListener(this);

        // Header dividers are turned off so the title header added later by addPaymentsHeader has
        // no divider under it.
        lvPayments.setHeaderDividersEnabled(false);
        adapter = new PayChooserAdapter(getActivity());
        lvPayments.setAdapter(adapter);
    }

    /**
     * In close mode the done button and the up-expand bar are hidden, and the scroll root gets a
     * 20dp bottom margin. Otherwise both the done button and the up-expand bar behave like the
     * back button.
     */
    private void initOtherView(View layout) {
        LongCommonButton btnDone = layout.findViewById(R.id.btn_done);
        View upExpandView = layout.findViewById(R.id.rl_paymethod_upexpand);
        View payMethods = layout.findViewById(R.id.sv_payments_root);
        View divider = layout.findViewById(R.id.v_divider_footer);
        if (isShowClose()) {
            btnDone.setVisibility(View.GONE);
            upExpandView.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) payMethods
                    .getLayoutParams();
            params.bottomMargin = UiUtil.dp2px(getActivity(), 20);
            // The new margin is set on the layout params and then a layout pass is requested so it
            // takes effect at once.
            payMethods.setLayoutParams(params);
            payMethods.requestLayout();
        } else {
            btnDone.setVisibility(View.VISIBLE);
            upExpandView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            btnDone.setOnClickListener(view -> {
                onBackClick();
            });
            upExpandView.setOnClickListener(view -> {
                onBackClick();
            });
        }
    }

    /**
     * Each secondary list is hidden when its adapter is empty. The specific-card list gets a click
     * listener only when it is shown, and the unusable list never gets one.
     */
    private void initOtherPay(View layout) {
        lvSpecificCardPayments = layout.findViewById(R.id.lv_payments_specific_card_list);
        PaySpecificCardChooserAdapter specificCardChooserAdapter = new PaySpecificCardChooserAdapter(getActivity());
        if (specificCardChooserAdapter.getCount()==0) {
            lvSpecificCardPayments.setVisibility(View.GONE);
        } else {
            lvSpecificCardPayments.setVisibility(View.VISIBLE);
            lvSpecificCardPayments.setAdapter(specificCardChooserAdapter);
            lvSpecificCardPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Same header offset as in onItemClick. With the title header present, row 1
                    // maps to item 0.
                    int arrIndex = i;
                    if (hasListViewTitle) {
                        arrIndex = i - 1;
                    }
                    IPayChooser payChooser = specificCardChooserAdapter.getItem(arrIndex);
                    // Unusable entries are ignored, so nothing is tracked and no navigation
                    // happens.
                    if(!payChooser.isUsable()){
                        return;
                    }
                    trackData("switchPayMethod", "signPay", "click", null);
                    // A specific card copies its bank style and gate-sign flag into the shared pay
                    // controller. Any other entry clears both, so an earlier choice does not carry
                    // over into CardPayActivity.
                    if (payChooser instanceof SpecificCardInfo) {
                        PayController payController = (PayController) ControllerRouter.getController("pay");
                        if (payController != null) {
                            FirstBindCardInfo specificCardInfo = (FirstBindCardInfo) payChooser;
                            payController.bankStyleId = specificCardInfo.bankStyleId;
                            payController.supportGateSign = specificCardInfo.supportGateSign;
                        }
                    } else {
                        PayController payController = (PayController) ControllerRouter.getController("pay");
                        if (payController != null) {
                            payController.bankStyleId = null;
                            payController.supportGateSign = false;
                        }
                    }

                    // The flag tells CardPayActivity that it was opened from this picker.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FROM_PAY_CHOOSER", true);
                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
                }
            });
        }

        lvUnUsablePayments = layout.findViewById(R.id.lv_payments_unusable_list);
        // The unusable list is shown only for display; no listener is set, so its rows do not
        // react to taps.
        PayChooserAdapter unusableChooserAdapter = new PayUnusableChooserAdapter(getActivity());
        if (unusableChooserAdapter.getCount()==0) {
            lvUnUsablePayments.setVisibility(View.GONE);
        } else {
            lvUnUsablePayments.setVisibility(View.VISIBLE);
            lvUnUsablePayments.setAdapter(unusableChooserAdapter);
        }
    }

    /**
     * Close and back are mutually exclusive, and both are chosen by isShowClose. The back icon is
     * replaced with the unfold icon.
     */
    private void initTitleBar(FragmentTitleBar ftb) {
        ftb.setCloseShow(isShowClose());
        ftb.setBackShow(!isShowClose());
        ftb.setBackIcon(R.drawable.epaysdk_icon_pay_choose_unfold);
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    /**
     * Behaves the same as the title-bar button that is shown. It always returns true, so the host
     * never handles the back press itself.
     */
    @Override
    public boolean handleBackPressed() {
        if (isShowClose()) {
            onCloseClick();
        } else {
            onBackClick();
        }
        return true;
    }

    /**
     * Only does something when the host is a PayingActivity. It restores the card chosen earlier
     * and goes back to the current pay fragment without changing PayData.
     */
    private void onBackClick() {
        // 追踪数据 点击返回按钮
        trackData("backButtonClicked", null);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setPayingCardFromChosen();
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    /**
     * Exiting is deferred to PayRetainHelper.check, which runs exitPay as its callback. This lets
     * the retain check stop the exit.
     */
    private void onCloseClick() {
        PayRetainHelper.check(getActivity(), false, () -> {
            exitPay();
        });
    }

    /**
     * Nothing happens if no "pay" controller is registered. For auto-popped checkout or scan pay
     * the activity is simply finished. Otherwise a USER_ABORT event is passed to the controller's
     * deal.
     */
    private void exitPay() {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            if (payController.shouldAutoPopCheckoutPage() || payController.isScanPay()) {
                getActivity().finish();
            } else {
                BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity());
                payController.deal(event);
            }
        }
    }

    /**
     * Close mode applies when the current choice is a bare PayChooserImpl. That is what
     * showPayChooserFragment installs after resetting a combined-balance choice.
     */
    private static boolean isShowClose() {
        return PayData.nowPayChooser instanceof PayChooserImpl;
    }

    /**
     * Only when BaseData.needValidateFree is set and the host is a PayingActivity is home data
     * reloaded before returning to the pay fragment. Both a failed reload and the other case go
     * straight to showCurrentPayFragment.
     */
    private void refreshHomeData() {
        if (BaseData.needValidateFree && getActivity() instanceof PayingActivity) {
            new HomePageRequest((PayingActivity) getActivity()).refreshHomeData(new NetCallback<HomeData>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                    // Returning true marks the failure as handled here, so the user is simply sent
                    // back to the pay fragment.
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, HomeData data) {
                    // The order matters: pay-method data is rebuilt, the adapter refreshed, and
                    // then nowPayChooser updated from the new data. A null result skips all three
                    // but still navigates back.
                    if (data != null) {
                        data.initPayMethodData();
                        adapter.refreshData();
                        data.updateNowPayChooser();
                    }
                    if (getActivity() instanceof PayingActivity) {
                        ((PayingActivity) getActivity()).showCurrentPayFragment();
                    } else {
                        // Reached when the host activity changed while the request was running. An
                        // error is reported instead of navigating.
                        ExceptionUtil.uploadSentry("EP1981", "当前页面类型不符合预期");
                    }
                }
            });
        } else {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    /**
     * Static entry point. A combined balance or wallet-balance choice is discarded: its card,
     * quick-pay id and balance parts are cleared, and a fresh PayChooserImpl becomes the current
     * choice. That also puts the new fragment into close mode.
     */
    public static void showPayChooserFragment(final FragmentActivity activity) {
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {//当前选择余额组合支付时重置组合支付信息
            PayData.combineCardInfos = null;
            PayData.combineQuickPayId = null;
            PayData.combineBalanceInfo = null;
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }
        // Pre-authorisation and instalment payments show the picker with the data already loaded.
        if ("preAuth".equals(BaseData.payType) || "installment".equals(BaseData.payType)) {//预授权、分期模式下不刷新首页数据
            showPayChooserFragment(activity, null, null);
            return;
        }
        // When BaseData.needValidateFree is set, home data is reloaded first and then initHomeData
        // is called on it. A failed or empty reload still shows the picker.
        if (BaseData.needValidateFree && activity instanceof PayingActivity) {
            new HomePageRequest((PayingActivity) activity).refreshHomeData(new NetCallback<HomeData>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    showPayChooserFragment(activity, null, null);
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, final HomeData data) {
                    if (data != null) {
                        data.initHomeData(activity);
                    }
                    showPayChooserFragment(activity, null, null);
                }
            });
        } else {
            showPayChooserFragment(activity, null, null);
        }
    }

    /**
     * Every fragment is created with an empty argument bundle; the card parameters are not put
     * into it.
     */
    private static void showPayChooserFragment(FragmentActivity activity, String cardId, String cardType) {
        Bundle args = new Bundle();
        SdkFragment f = new PayChooserFragment();
        f.setArguments(args);
        LogicUtil.showFragmentInActivity(f, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The online-bank helper is told when the host resumes, but only if an online bank was
        // opened from this fragment.
        if (eBankOpenLogic != null) {
            eBankOpenLogic.hostResume(getActivity());
        }
    }

    /**
     * Handles taps on the main list by the type of the tapped item. Example: with the title
     * header, tapping row 2 reads adapter item 1. Unusable items are ignored before any tracking
     * happens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int arrIndex = position;
        if (hasListViewTitle) {
            arrIndex = position - 1;
        }

        IPayChooser payChooser = adapter.getItem(arrIndex);
        if (!payChooser.isUsable())
            return;

        // The card chosen earlier is restored in the host before any branch runs, including
        // branches that leave the screen.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setPayingCardFromChosen();
        }

        // Re-tapping balance while balance is already current only refreshes. Otherwise the
        // discount query is made with PayData.balanceInfo rather than the tapped item.
        if (payChooser instanceof BalanceInfo) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("resourceBitText", payChooser.getTitle());
            trackData("switchPayMethod", "switchPayMethod", "click", paramsMap);
            if (PayData.nowPayChooser instanceof BalanceInfo) {
                //余额选择逻辑，如果点击的是余额，并且当前配置是余额，则直接进入支付页
                refreshHomeData();
            } else {
                //点击的其他情况
                queryDiscountWithPayMethod(PayData.balanceInfo);
            }
        } else if (payChooser instanceof Card) {  //储蓄卡，信用卡
            Card card = (Card) payChooser;
            if (card.isUsable()) {
                // Cards are compared by bank quick-pay id. Example: if the current card has id A,
                // tapping A only refreshes, while tapping B runs the get_pay_amount query for B.
                if (PayData.nowPayChooser instanceof Card && card.getBankQuickPayId().equals(((Card) PayData.nowPayChooser).getBankQuickPayId())) {
                    refreshHomeData();
                } else {
                    queryDiscountWithPayMethod(card);
                }
            }
            // Card taps are tracked after dispatch, whereas balance taps are tracked before it.
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("resourceBitText", payChooser.getTitle());
            trackData("switchPayMethod", "switchPayMethod", "click", paramsMap);
        } else if (payChooser instanceof HomeData.PromoteLimitDto) {
            // Starts the "face" controller with the promote_limit scene. Any result code other
            // than "FC0000" restarts PayingActivity; for "FC0000" nothing is done here.
            ControllerRouter.route("face", getActivity(), ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (!TextUtils.equals(result.code, "FC0000")) {
                        PayingActivity.startActivity(getActivity());
                    }
                }
            });
        } else if (payChooser instanceof NewBindCardInfo) {
            // Disabled bind-card entries are ignored. Enabled ones set or clear the controller's
            // bank style and gate-sign fields the same way as the specific-card list, then open
            // CardPayActivity.
            if (((NewBindCardInfo) payChooser).isEnable()) {
                trackData("switchPayMethod", "signPay", "click", null);
                if (payChooser instanceof FirstBindCardInfo) {
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        FirstBindCardInfo specificCardInfo = (FirstBindCardInfo) payChooser;
                        payController.bankStyleId = specificCardInfo.bankStyleId;
                        payController.supportGateSign = specificCardInfo.supportGateSign;
                    }
                } else {
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.bankStyleId = null;
                        payController.supportGateSign = false;
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_PAY_CHOOSER", true);
                JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
            }
        } else if (payChooser instanceof SwitchAccountInfo) {
            switchAccount();
        } else if (payChooser instanceof HomeData.EbankInfo.EbankListItem) {
            // The list entry opens the online-bank list page only when PayData has a non-empty
            // list URL. The click is tracked either way.
            if (PayData.ebankInfo != null && !TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                startH5OnLineBankController(PayData.ebankInfo.ebankListUrl, null);
            }
            trackEbankData(payChooser);
        } else if (payChooser instanceof HomeData.EbankInfo.Ebank) {
            HomeData.EbankInfo.Ebank ebank = (HomeData.EbankInfo.Ebank) payChooser;
            // Constructed with the online bank just tapped. open is called on every tap.
            if (eBankOpenLogic != null) {
                eBankOpenLogic.unListen(getContext());
            }
            eBankOpenLogic = new EBankOpenLogic(this, ebank);
            eBankOpenLogic.open(getContext());
            trackEbankData(payChooser);
        } else if (payChooser instanceof LargeAmountPayInfo) {
            // Large-amount payment goes to the online-bank H5 controller with the item's redirect
            // URL and no check id.
            startH5OnLineBankController(((LargeAmountPayInfo) payChooser).redirectUrl, null);
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {//无密支付
            gotoPasswdFreePayInfo();
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {//电子钱包余额支付
            gotoWalletBalanceInfo();
        }
    }

    /**
     * bankId is set only for a specific online bank. Putting it in the map also stops the
     * four-argument trackData from adding the current card's bank fields. The extra TrackEventBiz
     * call is skipped when the SDK was invoked from H5.
     */
    private void trackEbankData(IPayChooser payChooser) {
        String bankId = payChooser instanceof HomeData.EbankInfo.Ebank ? ((HomeData.EbankInfo.Ebank) payChooser).bankId : null;
        Map<String, String> map = new HashMap<>();
        map.put("resourceBitText", payChooser.getTitle());
        if (!TextUtils.isEmpty(bankId))
            map.put("bankId", bankId);
        trackData("switchPayMethod", "switchPayMethod", "click", map);
        if (!BaseData.invokeByH5) {
            TrackEventBiz trackEventBiz = new TrackEventBiz();
            trackEventBiz.execute(getActivity(), "ebank", bankId, null, null);
        }
    }

    /**
     * Only a successful H5 result is passed on, as a BaseEvent carrying its code and message, to
     * the pay controller's deal. On failure nothing happens and the picker stays open.
     */
    private void startH5OnLineBankController(String url, String checkId) {
        ControllerRouter.route("h5onlinebank", getContext(), ControllerJsonBuilder.getH5OnLineBankJson(url, checkId), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.deal(new BaseEvent(result.code, result.msg));
                    }
                }
            }
        });
    }

    private void gotoPasswdFreePayInfo() {
        // Re-tapping the password-free method while it is current returns straight to the pay
        // fragment. Otherwise it switches through the amount query using
        // PayData.passwdFreePayInfo.
        if (PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        } else {
            queryDiscountWithPayMethod(PayData.passwdFreePayInfo);
        }
    }

    private void gotoWalletBalanceInfo() {
        // Same pattern for wallet balance: return if it is already current, otherwise query with
        // PayData.walletBalanceInfo.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        } else {
            queryDiscountWithPayMethod(PayData.walletBalanceInfo);
        }
    }

    private void switchAccount() {
        // The activity is captured before the query so the permit callback still has it after an
        // asynchronous round trip.
        Activity activity = getActivity();
        QuerySwitchAccountPermit querySwitchAccountPermit = new QuerySwitchAccountPermit() {
            @Override
            protected void result(SwitchAccountPermit permitResult) {
                goSwitchAccount(permitResult, PayChooserFragment.this, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult result) {
                // A successful switch restarts PayingActivity. A failed one goes back to the
                // current pay fragment, and only when the captured host is a PayingActivity.
                if (result.isSuccess) {
                    PayingActivity.startActivity(getActivity());
                } else {
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }
                }
            }
        };
        querySwitchAccountPermit.query(getActivity());
    }

    /**
     * Combined-pay balance and wallet balance skip the amount query: they become current
     * immediately and home data is refreshed. Every other method becomes current only after
     * get_pay_amount.htm succeeds, so on failure the previous choice stays.
     */
    void queryDiscountWithPayMethod(IPayChooser newPayMethod) {
        if ((newPayMethod instanceof BalanceInfo) && ((BalanceInfo) newPayMethod).balanceCombinePay) {//余额组合支付
            PayData.nowPayChooser = newPayMethod;
            refreshHomeData();
            return;
        }
        if ((newPayMethod instanceof HomeData.WalletBalanceInfo) && ((HomeData.WalletBalanceInfo) newPayMethod).balanceCombinePay) {//电子钱包余额组合支付
            PayData.nowPayChooser = newPayMethod;
            refreshHomeData();
            return;
        }
        JSONObject form = new JsonBuilder().build();
        // Sets paymethod from the new method's type: a card also sends its quick-pay id as cardId;
        // balance, wallet balance and password-free send their own names; any other type falls
        // back to "quickpay" without a cardId.
        if (newPayMethod instanceof Card) {
            LogicUtil.jsonPut(form, "paymethod", "quickpay");
            LogicUtil.jsonPut(form, "cardId", ((Card) newPayMethod).getBankQuickPayId());
        } else if (newPayMethod instanceof BalanceInfo) {
            LogicUtil.jsonPut(form, "paymethod", "balance");
        } else if (newPayMethod instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(form, "paymethod", "walletBalance");
        } else if (newPayMethod instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(form, "paymethod", "passwdFreePay");
        } else {
            LogicUtil.jsonPut(form, "paymethod", "quickpay");
        }
        // payType is sent only for pre-authorisation. Instalment requests leave it out.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(form, "payType", BaseData.payType);
        }
        PayController.addPasswordFreePayInfo(form);

        HttpClient.startRequest("get_pay_amount.htm", form, false, getActivity(), new NetCallback<GetPayAmount>() {
            @Override
            public void success(FragmentActivity activity, GetPayAmount data) {
                // The amount data is applied before nowPayChooser changes and the mark flag is
                // reset. refreshHomeData then runs with the new choice already in place.
                data.initAmountData();
                PayData.nowPayChooser = newPayMethod;

                PayConstants.resetMarkFlag();

                refreshHomeData();
            }
        });

    }

    /**
     * Fills the caller's map in place, or a new one when null, with real-name status and order id.
     * The current card's bank id, name and type are added unless the caller already gave a bankId.
     */
    public void trackData(String eventId, String eventType, String act, Map<String, String> paramsMap) {
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }

        paramsMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        paramsMap.put("bizNo", BaseData.getBus().orderId);

        if (PayData.nowPayChooser instanceof Card && !paramsMap.containsKey("bankId")) {
            paramsMap.put("bankId", ((Card) (PayData.nowPayChooser)).bankId);
            paramsMap.put("bankName", ((Card) (PayData.nowPayChooser)).bankName);
            paramsMap.put("cardType", ((Card) (PayData.nowPayChooser)).cardType);
        }
        EpayDaTrackUtil.trackEvent("cashier", "cashier", eventId, eventType, act, paramsMap);
    }

    /**
     * Returns "quickPay" for cards, "balancePay" for balance, and null for any other method.
     */
    private String getPayMethodByPayChooser(IPayChooser nowPayChooser) {
        if (nowPayChooser instanceof Card) {
            return "quickPay";
        } else if (nowPayChooser instanceof BalanceInfo) {
            return "balancePay";
        }
        return null;
    }

    /**
     * When the caller hasn't set isNewUser, that key receives getPayMethodByPayChooser's value for
     * the current choice, which can be null. cardStatus is always sent as "4".
     */
    public void trackData(String act, Map<String, String> paramsMap) {
        if (paramsMap == null)
            paramsMap = new HashMap<>();
        if (!paramsMap.containsKey("isNewUser"))
            paramsMap.put("isNewUser", getPayMethodByPayChooser(PayData.nowPayChooser));
        paramsMap.put("cardStatus", "4");
        DATrackUtil.trackEvent(act, "pay", "payMethod", paramsMap);
    }

    /**
     * hasListViewTitle is set to true before the checks, so the click handlers always subtract
     * one, even for a list that received no header.
     */
    private void addPaymentsHeader(LayoutInflater inflater) {
        hasListViewTitle = true;

        if (lvPayments.getVisibility() == View.VISIBLE) {
            View headerViewPaysdkDiffPaymentTitle = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView tvTitle = headerViewPaysdkDiffPaymentTitle.findViewById(R.id.epay_pay_method_title);
            tvTitle.setText("支付方式");
            // The header is added as not selectable, so taps on row 0 are not passed to the item
            // listener. The list height is then measured again so it includes the extra row.
            lvPayments.addHeaderView(headerViewPaysdkDiffPaymentTitle, null, false);
            UiUtil.updateHeightExactly(lvPayments);
        }

        // Visibility was set by initOtherPay, so the header is added only when the specific-card
        // adapter has entries.
        if (lvSpecificCardPayments.getVisibility() == View.VISIBLE) {
            View headerViewSpecificCardPayments = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView tvTitle = headerViewSpecificCardPayments.findViewById(R.id.epay_pay_method_title);
            tvTitle.setText("添加以下银行卡支付");
            lvSpecificCardPayments.addHeaderView(headerViewSpecificCardPayments, null, false);
            UiUtil.updateHeightExactly(lvSpecificCardPayments);
        }

        // The unusable list gets its title header only when it is shown. Its height is then
        // measured again in the same way.
        if (lvUnUsablePayments.getVisibility() == View.VISIBLE) {
            View headerViewUnUsablePayments = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView tvTitle = headerViewUnUsablePayments.findViewById(R.id.epay_pay_method_title);
            tvTitle.setText("以下支付方式暂不可用");
            lvUnUsablePayments.addHeaderView(headerViewUnUsablePayments, null, false);
            UiUtil.updateHeightExactly(lvUnUsablePayments);
        }
    }
}
