/*
 * Shows an order's details and starts payment from them. On every resume, getOrderInfo may first
 * ask the "rsa" controller about certificate state. It adds that answer to the
 * query_order_info.htm request, fills the views from the response, and can trigger one automatic
 * payment. A payment goes through createProxyOrderIfNeed, which creates a proxy order when the
 * server asks for one, then opens redirectPayUrl in a web view if set, or else starts
 * PayingActivity. Response callbacks write redirectPayUrl, shouldCreateProxyOrder and isFirstShow,
 * and the payment path reads them; discount amounts pass through BaseData statics that
 * updateAmount reads.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BaseCreateOrderResp;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单信息展示
 */
public class OrderInfoActivity extends SdkActivity {

    /**
     * H5 payment URL from the order query or the proxy-order response. When set, paying opens it
     * in a web view instead of PayingActivity. Only non-empty values overwrite it, so a URL
     * already stored survives a later response that lacks one.
     */
    private String redirectPayUrl;

    /**
     * Refreshed from each order query response. When true, paying first calls
     * create_proxy_order.htm, and tryPay skips automatic payment unless payByAuto says otherwise.
     */
    private boolean shouldCreateProxyOrder = false;

    private ScrollView svRoot;
    private ImageView detailImageView;
    private View orderDetail, llDiscount;
    private TextView orderAmount, orderHandFee, orderName, orderPlat, orderId, orderDate, orderBehavior, orderState, orderUserNote,
            vBtnPay, vBtnPay2, tvBtnDiscount, tvOrderAmount, tvOrderDiscount, tvOrderNotes, tvOrderInfoTips, tvOrderAccount, tvPayAccount;
    private View vShowHide, vOrderAccount, vPayAccount, vOrderPayName, vOrderPayer;

    /**
     * Allows at most one automatic payment per activity instance, even though the order is
     * re-queried on every resume. It is also passed to startRequest for the order query.
     */
    private boolean isFirstShow = true;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The back key ends the pay as back does; once the pay is over it only closes the page.
        if (ControllerRouter.getController("pay") != null) {
            back(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void back(View view) {
        // Reports a user abort to the pay controller, which decides how the flow closes. If the
        // controller is gone, back does nothing.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            BaseEvent bevent = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this);
            controller.deal(bevent);
        }
    }


    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        // Without a controller the activity is finished, but the rest of this method still runs
        // and inflates the layout.
        if (controller != null) {
            controller.isShowPaymentDetail = false;
        } else {
            finish();
        }
        setContentView(R.layout.epaysdk_actv_order_info);
        initView();
        trackData(null, "enter");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is re-queried on every resume, so the page reflects the order state after
        // returning from payment or web screens.
        getOrderInfo();
    }

    private void getOrderInfo() {
        final JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "orderId", BaseData.getBus().originOrderId);
        LogicUtil.jsonPut(jo, "payAdditionalInfo", BaseData.payAdditionalInfo);
        // The request object is completed inside the callback because hasCertificate is known only
        // after the optional rsa query. With no certificate provider the callback gets null and
        // the field is left out.
        queryRsaInstallState(new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult cResult) {
                if (cResult != null && cResult.isSuccess && cResult.otherParams != null) {
                    // A result without rsa_has_ca counts as false.
                    LogicUtil.jsonPut(jo, "hasCertificate", cResult.otherParams.optBoolean("rsa_has_ca", false));
                }
                HttpClient.startRequest("query_order_info.htm", jo, true, OrderInfoActivity.this, new NetCallback<QueryOrderInfo>() {

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse originResponse) {
                        // Security-tip responses show a message-only page that exits through
                        // EXIT_CALLBACK; other failures get the default handling.
                        if (ResponseParser.shouldSecurityTip(originResponse)) {
                            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(originResponse.retcode, originResponse.retdesc, Constants.EXIT_CALLBACK), OrderInfoActivity.this);
                            return true;
                        } else {
                            return super.parseFailureBySelf(originResponse);
                        }
                    }

                    @Override
                    public void onRiskBlock(FragmentActivity activity, NewBaseResponse baseResponse) {
                        // A risk block ends the SDK at once with the server's code and message.
                        SdkExitKeeper.callExitFailed(baseResponse.retcode, baseResponse.retdesc);
                    }

                    @Override
                    public void success(FragmentActivity activity, QueryOrderInfo response) {
                        if (!TextUtils.isEmpty(response.redirectPayUrl)) {
                            OrderInfoActivity.this.redirectPayUrl = response.redirectPayUrl;
                        }

                        // populateOrderInfo must run before tryPay because it sets
                        // shouldCreateProxyOrder, which tryPay reads.
                        populateOrderInfo(response);
                        tryPay(response);

                    }

                    // A non-empty payByAuto overrides everything: "Y" pays automatically, and any
                    // other value such as "N" suppresses it. When payByAuto is empty, automatic
                    // payment happens unless a proxy order is required.
                    private void tryPay(QueryOrderInfo response) {
                        //payByAuto属性优先
                        if (!TextUtils.isEmpty(response.order.payByAuto)) {
                            if ("Y".equalsIgnoreCase(response.order.payByAuto)) {
                                autoPopCheckoutPage();
                            }
                            return;
                        }
                        if (shouldCreateProxyOrder) {
                            return;
                        }
                        autoPopCheckoutPage();

                    }

                    private void autoPopCheckoutPage() {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        // The controller must also allow automatic popping. isFirstShow is cleared
                        // before paying, so a resume during payment does not pay again.
                        if (controller != null && controller.shouldAutoPopCheckoutPage() && isFirstShow) {
                            isFirstShow = false;
                            payByAuto();
                        }
                    }

                    private void populateOrderInfo(QueryOrderInfo resp) {
                        // The root was hidden in initView and first becomes visible here, once an
                        // order response has arrived.
                        svRoot.setVisibility(View.VISIBLE);

                        shouldCreateProxyOrder = resp.shouldCreateProxyOrder();//是否需要创建托管单

                        GetPayAmount.Amount amount = resp.amount;
                        if (!TextUtils.isEmpty(resp.order.handFee)) {
                            orderHandFee.setVisibility(View.VISIBLE);
                            orderHandFee.setText(resp.order.handFee);
                        } else {
                            orderHandFee.setVisibility(View.GONE);
                        }
                        // Without amount, the raw order amount text is shown and the BaseData
                        // amounts keep their earlier values. With amount, both strings are parsed
                        // into BigDecimal, and updateAmount then renders them.
                        if (amount == null) {
                            //没有amount时直接展示订单金额
                            orderAmount.setText(resp.order.orderAmount);
                        } else {//有amount时展示优惠信息
                            BaseData.orderAmount = new BigDecimal(amount.displayPayOrderAmount);
                            BaseData.originalAmount = new BigDecimal(amount.orderAmount);
                            BaseData.orderCouponDesc = amount.orderCouponDesc;

                            updateAmount();
                        }

                        updateNotes(resp);

                        orderName.setText(resp.order.orderName);
                        orderPlat.setText(resp.order.platformName);
                        orderId.setText(resp.order.orderId);
                        orderDate.setText(resp.order.orderTime);
                        orderBehavior.setText(resp.order.behavior);
                        orderUserNote.setText(resp.order.userNotes);
                        orderState.setText(resp.order.orderStatusDesc);
                        if (TextUtils.isEmpty(resp.order.orderPayAccountId)) {
                            vOrderAccount.setVisibility(View.GONE);
                        } else {
                            vOrderAccount.setVisibility(View.VISIBLE);
                            // These account TextViews are looked up only when their row is shown,
                            // so tvPayAccount stays null until a payAccountId arrives; the bold
                            // styling below checks for that.
                            tvOrderAccount = findViewById(R.id.tv_order_account_id);
                            tvOrderAccount.setText(resp.order.orderPayAccountId);
                        }
                        if (TextUtils.isEmpty(resp.order.payAccountId)) {
                            vPayAccount.setVisibility(View.GONE);
                        } else {
                            vPayAccount.setVisibility(View.VISIBLE);
                            tvPayAccount = findViewById(R.id.tv_pay_account_id);
                            tvPayAccount.setText(resp.order.payAccountId);
                        }
                        // When an other-account note is present, it replaces the detail toggle and
                        // the payer rows, and the pay account is emphasised in bold.
                        if (!TextUtils.isEmpty(resp.otherAccountNote)) { //展示其他账户提示
                            tvOrderInfoTips.setVisibility(View.VISIBLE);
                            tvOrderInfoTips.setText(resp.otherAccountNote);
                            vShowHide.setVisibility(View.GONE);
                            vOrderPayName.setVisibility(View.GONE);
                            vOrderPayer.setVisibility(View.GONE);
                            if (tvPayAccount != null) {
                                tvPayAccount.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                        } else {
                            tvOrderInfoTips.setVisibility(View.GONE);
                            vOrderPayName.setVisibility(View.VISIBLE);
                            vOrderPayer.setVisibility(View.VISIBLE);
                        }
                        List<QueryOrderInfo.OrderOperate> orderOperates = resp.orderOperates;
                        // The first operation configures the main button and a second one the
                        // secondary button. With exactly one, the secondary button is hidden, and
                        // entries past the second are ignored. With none, both buttons keep their
                        // layout state and the main button keeps initView's listener.
                        if (orderOperates != null && !orderOperates.isEmpty()) {
                            QueryOrderInfo.OrderOperate orderOperate = resp.orderOperates.get(0);
                            updateBtnPay(vBtnPay, orderOperate);
                            if (resp.orderOperates.size() == 1) {
                                vBtnPay2.setVisibility(View.GONE);
                            } else {
                                orderOperate = resp.orderOperates.get(1);
                                updateBtnPay(vBtnPay2, orderOperate);
                            }
                        }

                    }
                }, isFirstShow);

            }
        });

    }

    // 配置了证书提供方时，先查询证书安装状态
    private void queryRsaInstallState(final ControllerCallback callback) {
        // When a certificate provider is configured, the rsa controller's result is passed through
        // unchanged. Otherwise the callback runs at once with null, which getOrderInfo treats as
        // "no certificate info".
        if (!TextUtils.isEmpty(BaseData.certificateProvider)) {
            ControllerRouter.route("rsa", this, ControllerJsonBuilder.getRsaJson(2, null, null, null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult cResult) {
                    callback.dealResult(cResult);
                }
            });
        } else {
            callback.dealResult(null);
        }
    }

    private void createProxyOrderIfNeed(final Runnable callback) {
        // When a proxy order is needed, the callback runs only after a response arrives whose
        // orderId can be stored in the controller's data bus. It then replaces bus.orderId, so
        // later payment uses the proxy order. A null response, or a missing controller or bus,
        // finishes the activity without paying. Request failures get NetCallback's default
        // handling. When no proxy order is needed, the callback runs at once.
        if (shouldCreateProxyOrder) {
            final JSONObject jo = new JsonBuilder().build();
            LogicUtil.jsonPut(jo, "proxyOrderType", "scanPayProxy");
            HttpClient.startRequest("create_proxy_order.htm", jo, false, OrderInfoActivity.this, new NetCallback<BaseCreateOrderResp>() {

                @Override
                public void success(FragmentActivity activity, BaseCreateOrderResp resp) {

                    if (resp != null) {
                        if (!TextUtils.isEmpty(resp.redirectPayUrl)) {
                            redirectPayUrl = resp.redirectPayUrl;
                        }
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            CustomerDataBus bus = controller.getBus();
                            if (bus != null) {
                                bus.orderId = resp.orderId;
                                callback.run();
                                return;
                            }
                        }
                    }
                    finish();
                }
            });
        } else {
            callback.run();
        }
    }

    /**
     * Only the main pay button and the detail toggle get this listener. Once an order operation
     * arrives, updateBtnPay replaces the pay button's listener with one that follows the server's
     * action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vBtnPay) {
                payByUser();
            } else if (v == vShowHide) {
                // Expanding is one-way: the toggle hides itself, and nothing collapses the details
                // again.
                vShowHide.setVisibility(View.GONE);
                orderDetail.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Tracking is recorded right away, while the payment itself runs after the proxy-order step,
     * which may wait on a network request.
     */
    private void pay(boolean isJump) {
        createProxyOrderIfNeed(() -> {
            if (interceptByH5()) {
                return;
            }

            PayingActivity.startActivity(OrderInfoActivity.this);
        });
        trackData("payButton", isJump ? "jump" : "click");
    }


    /**
     * Returns true after opening the redirect URL, so the caller does not also start the native
     * paying screen.
     */
    private boolean interceptByH5() {
        if (TextUtils.isEmpty(redirectPayUrl)) {
            return false;
        }
        WebViewActivity.launch(OrderInfoActivity.this, redirectPayUrl);
        return true;
    }

    private void payByAuto() {
        pay(true);
    }

    private void payByUser() {
        pay(false);
    }

    private void bindCard() {
        //从绑卡入口进入时强制走绑新卡支付
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.forceToAddCardPay = true;
        }
        payByUser();
    }

    private void updateNotes(QueryOrderInfo resp) {
        if (TextUtils.isEmpty(resp.notes)) {
            tvOrderNotes.setVisibility(View.GONE);
        } else {
            tvOrderNotes.setVisibility(View.VISIBLE);

            // Example: notes "abc" become "*abc", and only the asterisk at index 0 to 1 gets the
            // primary button colour.
            String str = "*" + resp.notes;
            SpannableString builder = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.epaysdk_v3_Btn_Primary_Push));
            builder.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOrderNotes.setText(builder);
        }
    }

    private void updateAmount() {
        // Nothing changes until both amounts have been set from a response that had an amount.
        if (BaseData.orderAmount == null || BaseData.originalAmount == null) {
            return;
        }
        orderAmount.setText(String.valueOf(BaseData.orderAmount));
        if (!TextUtils.isEmpty(BaseData.orderCouponDesc)) {
            llDiscount.setVisibility(View.VISIBLE);
            // With a coupon, the hand fee line gives way to the discount block.
            orderHandFee.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(BaseData.orderCouponDesc);
            // Example: original 100.00 and pay amount 80.00 show "原价¥100.00，" with the
            // strikethrough over everything but the trailing comma. If the original is not larger,
            // the line is hidden.
            if (BaseData.originalAmount.compareTo(BaseData.orderAmount) > 0) {
                tvOrderAmount.setVisibility(View.VISIBLE);
                SpannableString builder = new SpannableString(String.format("原价¥%s，", BaseData.originalAmount));
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                builder.setSpan(strikethroughSpan, 0, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOrderAmount.setText(builder);
            } else {
                tvOrderAmount.setVisibility(View.GONE);
            }
        } else {
            llDiscount.setVisibility(View.GONE);
        }
    }

    private void updateBtnPay(TextView vBtnPay, final QueryOrderInfo.OrderOperate orderOperate) {
        if (orderOperate != null) {
            vBtnPay.setVisibility(View.VISIBLE);
            // Only the main button carries the coupon badge; the secondary button changes just its
            // text and action.
            if (vBtnPay == this.vBtnPay) {
                if (!TextUtils.isEmpty(orderOperate.couponDesc)) {//仅支付按钮展示
                    tvBtnDiscount.setVisibility(View.VISIBLE);
                    tvBtnDiscount.setText(orderOperate.couponDesc);
                } else {
                    tvBtnDiscount.setVisibility(View.GONE);
                }
            }
            vBtnPay.setText(orderOperate.content);
            vBtnPay.setOnClickListener(v -> {
                // Actions other than "pay" and "bindCard" do nothing when tapped.
                if ("pay".equals(orderOperate.action)) {
                    payByUser();
                } else if ("bindCard".equals(orderOperate.action)) {
                    bindCard();
                }
            });
        }
    }

    private void trackData(String module, String action) {
        // Every event on this page is logged under the trade category and the tradeDetail page,
        // differing only in module and action.
        EpayDaTrackUtil.trackEvent("trade", "tradeDetail", null, module, action, null);
    }

    private void initView() {
        svRoot = findViewById(R.id.sv_root);
        // Kept invisible until an order response fills the views, so an empty page is never shown.
        svRoot.setVisibility(View.INVISIBLE);

        orderAmount = findViewById(R.id.tv_order_amount);
        orderHandFee = findViewById(R.id.tv_order_handfee);
        orderName = findViewById(R.id.tv_order_name);
        orderPlat = findViewById(R.id.tv_order_plat);
        orderId = findViewById(R.id.tv_order_id);
        orderDate = findViewById(R.id.tv_order_date);
        orderBehavior = findViewById(R.id.tv_order_behavior);
        orderState = findViewById(R.id.tv_order_state);
        orderUserNote = findViewById(R.id.tv_order_userNote);

        orderDetail = findViewById(R.id.rl_order_detail);
        detailImageView = findViewById(R.id.iv_order_detail);

        vOrderAccount = findViewById(R.id.llyt_order_account_id);
        vPayAccount = findViewById(R.id.llyt_pay_account_id);

        llDiscount = findViewById(R.id.llDiscount);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvOrderDiscount = findViewById(R.id.tvOrderDiscount);
        tvOrderNotes = findViewById(R.id.tv_order_notes);
        tvOrderInfoTips = findViewById(R.id.tv_order_info_tips);

        vOrderPayName = findViewById(R.id.llyt_order_pay_name);
        vOrderPayer = findViewById(R.id.llyt_order_payer);

        vBtnPay = findViewById(R.id.btn_pay);
        tvBtnDiscount = findViewById(R.id.tv_btn_discount);
        vBtnPay2 = findViewById(R.id.tv_pay2);

        vShowHide = findViewById(R.id.rl_detail);

        // This listener is in place before any order arrives, so the pay button works even if the
        // response lists no operations.
        vBtnPay.setOnClickListener(clickListener);

        vShowHide.setOnClickListener(clickListener);
    }

}
