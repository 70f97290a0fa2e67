/*
 * Shows a bank's H5 online-banking payment page in a web fragment, using a URL taken from the
 * launch intent or, when none was passed, fetched from the server. onCreateSdkActivity reads the
 * URL extra and registers the cyberBankPayResult hybrid handler before the base setup runs.
 * getFirstFragment then either returns the web fragment at once, or returns null and starts
 * getUrl. getUrl finds the "h5onlinebank" controller, may first run a combination-order query, and
 * then has queryUrlByBankId fetch the URL and install the fragment. Every failure along this path
 * is passed to the controller's deal method with this page, which deal closes; so does back.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.H5BankUrl;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.H5OnLineBankController;
import com.netease.epay.sdk.pay.hybrid.H5BankPayResultHandler;

import org.json.JSONObject;

/**
 * 银行的H5支付页面
 */
public class H5OnLineBankPayActivity extends WebActivity {

    /**
     * Intent extra key: Launch writes the bank URL under it and onCreateSdkActivity reads it back.
     */
    public static final String H5EBANKURL = "h5BankUrl";
    /**
     * The URL the web fragment loads. It comes from the intent or from the URL query response, and
     * shouldLockScreenOrientation also reads it.
     */
    private String postUrl;


    public static void Launch(Context context, String h5BankUrl) {
        Intent intent = new Intent(context, H5OnLineBankPayActivity.class);
        intent.putExtra(H5EBANKURL, h5BankUrl);
        context.startActivity(intent);
    }

    /**
     * Sends the bankId to query_H5_ebank_url.htm. The outcome is handled in the callback: a usable
     * URL installs the web fragment, and anything else goes to the controller.
     */
    private void queryUrlByBankId(H5OnLineBankController controller, String bankId) {
        JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "bankId", bankId);
        HttpClient.startRequest("query_H5_ebank_url.htm", jo, false, this, new NetCallback<H5BankUrl>() {

            @Override
            public boolean parseFailureBySelf(NewBaseResponse originResponse) {
                // Returning true marks the failure as handled here, so the controller alone
                // decides how the flow ends.
                controller.deal(new BaseEvent(originResponse, H5OnLineBankPayActivity.this));
                return true;
            }

            @Override
            public void success(FragmentActivity activity, H5BankUrl response) {
                // An empty URL counts as bad server data and is reported as FC1004, so a blank
                // page is never loaded.
                if (!TextUtils.isEmpty(response.h5EbankUrl)) {
                    postUrl = response.h5EbankUrl;
                    setContentFragment(OnLineBackingPayFragment.newInstance2(true,
                            postUrl, PayData.mainOrderId));
                } else {
                    BaseEvent bevent = new BaseEvent("FC1004", "服务器返回数据有误", H5OnLineBankPayActivity.this);
                    controller.deal(bevent);
                }
            }
        });
    }


    @Override
    public Fragment getFirstFragment() {
        // Returning null leaves the activity without a fragment until the asynchronous query calls
        // setContentFragment.
        if (TextUtils.isEmpty(postUrl)) {//未传入链接时先查询
            getUrl(this);
            return null;
        }

        return OnLineBackingPayFragment.newInstance2(true,
                postUrl, PayData.mainOrderId);
    }

    public static class OnLineBackingPayFragment extends WebPayFullFragment {

        public static OnLineBackingPayFragment newInstance2(boolean isNeedTitle, String postUrl, String orderId) {
            Bundle bundle = new Bundle();
            bundle.putString("WebView_postUrl", postUrl);
            bundle.putBoolean("WebView_isNeedTitle", isNeedTitle);
            bundle.putString("WebActivity_main_orderId", orderId);
            OnLineBackingPayFragment hf = new OnLineBackingPayFragment();
            hf.setArguments(bundle);
            return hf;
        }

        @Override
        public String getType() {
            return "h5onlinebank";
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // postUrl is read before the call to super, so it is already set for anything the base
        // setup calls.
        if (getIntent() != null) {
            postUrl = getIntent().getStringExtra(H5EBANKURL);
        }
        Hybrid.addHandlerType("cyberBankPayResult", H5BankPayResultHandler.class);
        super.onCreateSdkActivity(savedInstanceState);
    }

    @Override
    public String getControllerAction() {
        return "h5onlinebank";
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // The lock applies only when the URL contains the epaySdkScreenOrientation marker; an
        // empty or missing URL never locks.
        if (TextUtils.isEmpty(postUrl)) {
            return false;
        }
        if (postUrl.contains("epaySdkScreenOrientation")) {//如果跳转链接中传回epaySdkScreenOrientation，则锁定屏幕方向
            return true;
        }
        return false;
    }

    public void getUrl(H5OnLineBankPayActivity mActivity) {
        H5OnLineBankController controller = (H5OnLineBankController) ControllerRouter.getController("h5onlinebank");
        // Without the controller there is no bank id and nothing to report to, so the SDK exits
        // with FC1002 after uploading an error record.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP1935_P", "H5OnLineBankController is null");
            ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
        } else {
            // When isChantEwalletPay is set, the combination order must be queried first. The URL
            // query runs only from querySuccess, and a query failure is passed to the controller
            // together with this activity.
            if (controller.isChantEwalletPay) {
                new QueryCombinationEpayOrder() {
                    @Override
                    protected void queryFailed(NewBaseResponse originResponse) {
                        controller.deal(new BaseEvent(originResponse, mActivity));
                    }

                    @Override
                    protected void querySuccess() {
                        queryUrlByBankId(controller, controller.bankId);
                    }
                }.query(null, controller);
            } else {
                queryUrlByBankId(controller, controller.bankId);
            }

        }
    }
}
