/*
 * Presents the accounts the payer can bind, kept in the static PayData.toBindAccounts list, as a
 * full-screen choice before payment. showPayBindAccountFragment either shows the fragment at once
 * or first fetches the account list and the first account's pay methods, so the view can always
 * read the first entry's homeData. refreshView builds up to two account rows plus a show-more row,
 * and the done button calls switchAccountAndPay. That method switches to the chosen account, swaps
 * the order id and cookie in the shared BaseData bus, and hands control to PayingActivity. The
 * close button, the back button and the system back key all go through exitPay.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.SwitchOrderInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.GetAccountPayMethodBiz;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付时提示绑定过uid
 */
public class PayBindAccountFragment extends SdkFragment implements IFullScreenDialogFragment, BackPressedListener {

    /**
     * Number of account rows shown before the show-more row; rows past this index are added only
     * when that row is clicked.
     */
    private static final int MAX_SHOW_COUNT = 2;
    /**
     * Rows now in the list, kept so one click can deselect all the others; refreshView clears it
     * together with the container's views so the two stay in step.
     */
    private List<PayBindAccountItemLayout> payItemLayoutList = new ArrayList<>();

    /**
     * Builds a row for PayData.toBindAccounts entry i, so i must be a valid index into that list.
     * The click listener selects the clicked row and deselects every other row in
     * payItemLayoutList, which gives single selection across both the first rows and rows added
     * later.
     */
    private void addAccountView(LinearLayout llAccounts, final int i) {
        PayBindAccountItemLayout payItemLayout = new PayBindAccountItemLayout(getContext(), null);
        payItemLayout.bind(PayData.toBindAccounts.get(i));
        payItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PayBindAccountItemLayout item : payItemLayoutList) {
                    item.setSelect(v == item);
                }
            }
        });
        llAccounts.addView(payItemLayout);
        payItemLayoutList.add(payItemLayout);
    }

    /**
     * Ends the payment as a user abort: a registered pay controller receives a USER_ABORT event
     * for this activity, and with no controller the failure callback is called directly.
     */
    private void exitPay() {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity());
            payController.deal(event);
        } else {
            ExitUtil.failCallback("FC0000", "用户手动退出该业务");
        }
    }

    /**
     * Serializes the account for tracking as JSON holding its bind ids, its default pay method,
     * its balance when present and only its first card. Returns an empty string when the account
     * or its homeData is null, so the tracked value is never null.
     */
    private String getSelectedAccountInfo(BindAccount account) {
        if (account == null || account.homeData == null) {
            return "";
        }

        JSONObject root = new JSONObject();
        JSONObject accountJson = new JSONObject();

        LogicUtil.jsonPut(accountJson, "toBindAccount", account.toBindAccount);
        LogicUtil.jsonPut(accountJson, "toBindAccountName", account.toBindAccountName);
        LogicUtil.jsonPut(accountJson, "toBindCoreAccountId", account.toBindCoreAccountId);
        LogicUtil.jsonPut(accountJson, "toBindCoreAccountType", account.toBindCoreAccountType);

        LogicUtil.jsonPut(root, "toBindAccounts", accountJson);

        LogicUtil.jsonPut(root, "defaultPayMethod", account.homeData.defaultPayMethod);

        if (account.homeData.balanceInfo != null) {
            JSONObject balanceJson = new JSONObject();
            LogicUtil.jsonPut(balanceJson, "amount", account.homeData.balanceInfo.amount);
            LogicUtil.jsonPut(balanceJson, "useable", account.homeData.balanceInfo.useable);
            LogicUtil.jsonPut(root, "balanceInfo", balanceJson);
        }

        // Only index 0 is written, so with three cards the other two are left out.
        ArrayList<PayCard> cs = account.homeData.cardInfos;
        if (cs != null && cs.size() > 0) {
            JSONObject cardInfosJson = new JSONObject();
            LogicUtil.jsonPut(cardInfosJson, "bankId", account.homeData.cardInfos.get(0).bankId);
            LogicUtil.jsonPut(cardInfosJson, "cardNoIndex", account.homeData.cardInfos.get(0).cardNoIndex);
            LogicUtil.jsonPut(cardInfosJson, "cardType", account.homeData.cardInfos.get(0).cardType);
            LogicUtil.jsonPut(cardInfosJson, "couponInfo", account.homeData.cardInfos.get(0).couponInfo);
            LogicUtil.jsonPut(cardInfosJson, "limitPerDay", account.homeData.cardInfos.get(0).limitPerDay);
            LogicUtil.jsonPut(cardInfosJson, "limitPerDeal", account.homeData.cardInfos.get(0).limitPerDeal);
            LogicUtil.jsonPut(cardInfosJson, "quickPayId", account.homeData.cardInfos.get(0).quickPayId);
            LogicUtil.jsonPut(cardInfosJson, "useable", account.homeData.cardInfos.get(0).useable);
            LogicUtil.jsonPut(root, "cardInfos", cardInfosJson);
        }

        return root.toString();

    }

    private void initTitleBar(FragmentTitleBar ftb) {
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPay();
            }
        });
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPay();
            }
        });
    }

    /**
     * Relies on the list being non-empty with a first entry, which showPayBindAccountFragment
     * checks or fills before showing this fragment. Old views and rows are removed first, so
     * running this again on the same view adds no duplicates.
     */
    private void refreshView(View view) {
        HomeData homeData = PayData.toBindAccounts.get(0).homeData;

        final LinearLayout llAccounts = view.findViewById(R.id.ll_account_list);
        llAccounts.removeAllViews();
        payItemLayoutList.clear();

        // With five accounts, count is 2, rows 0 and 1 are added, and the show-more row below
        // covers indices 2 to 4; with one account only row 0 is added and no show-more row
        // appears.
        final int count = Math.min(PayData.toBindAccounts.size(), MAX_SHOW_COUNT);

        for (int i = 0; i < count; i++) {
            addAccountView(llAccounts, i);
        }

        if (PayData.toBindAccounts.size() > MAX_SHOW_COUNT) {
            View itemShowMore = LayoutInflater.from(getActivity()).inflate(R.layout.epaysdk_layout_account_more, llAccounts, false);
            itemShowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The show-more row is removed before rows 2 onward are added, so they land at
                    // the bottom, and because the row is gone it can't be clicked a second time to
                    // add them again.
                    llAccounts.removeView(itemShowMore);
                    for (int i = MAX_SHOW_COUNT; i < PayData.toBindAccounts.size(); i++) {
                        addAccountView(llAccounts, i);
                    }
                }
            });
            llAccounts.addView(itemShowMore);
        }

        // 同意协议
        if (homeData != null) {
            // Agreements are read from the first account's homeData only;
            // showPayBindAccountFragment copies them there from the list response.
            ArrayList<SignAgreementInfo> agreementInfos = homeData.agreementInfos;
            if (agreementInfos != null && agreementInfos.size() > 0) {
                final TextView tvProtocol = view.findViewById(R.id.tv_protocol);
                tvProtocol.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), homeData.agreementInfos));
                tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
                tvProtocol.setHighlightColor(Color.TRANSPARENT);
            }
        }

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccountAndPay();
            }
        });
    }


    /**
     * Shows the fragment at once when the list has a first entry with homeData. Otherwise it
     * requests the list for the bound mobile and the original order, then loads pay methods for
     * the first account, and shows the fragment only after both calls succeed.
     */
    public static void showPayBindAccountFragment(FragmentActivity activity) {
        if (PayData.toBindAccounts == null || PayData.toBindAccounts.size() <= 0 || PayData.toBindAccounts.get(0).homeData == null) {

            BaseData.currentAccountId = null;
            JSONObject jsonObjectParam = new JsonBuilder().build();
            LogicUtil.jsonPut(jsonObjectParam, "mobile", PayData.checkBindMobileInfo.mobile);
            LogicUtil.jsonPut(jsonObjectParam, "orderId", BaseData.getBus().originOrderId);

            // payType is sent only for pre-authorization; for any other pay type the field is left
            // out.
            if ("preAuth".equals(BaseData.payType)) {
                LogicUtil.jsonPut(jsonObjectParam, "payType", BaseData.payType);
            }

            HttpClient.startRequest("get_to_bind_account_list.htm", jsonObjectParam, true, activity, new NetCallback<HomeData>() {
                @Override
                public void success(FragmentActivity activity, HomeData response) {
                    // A missing or empty list uploads a report and shows no fragment.
                    if (response == null || response.toBindAccounts == null || response.toBindAccounts.size() == 0) {
                        ExceptionUtil.uploadSentry("EP1966", "账号绑定，获取账号列表失败");
                    } else {
                        PayData.toBindAccounts = response.toBindAccounts;
                        new GetAccountPayMethodBiz().execute(activity, PayData.toBindAccounts.get(0), new NetCallback<HomeData>() {
                            @Override
                            public void success(FragmentActivity activity, HomeData homeData) {
                                // The pay-method response is not the one that carries the
                                // agreements, so the list response's agreements are copied onto it
                                // for refreshView to read.
                                homeData.agreementInfos = response.agreementInfos;
                                PayData.toBindAccounts.get(0).homeData = homeData;
                                // The first account starts selected, so switchAccountAndPay can
                                // find a selected account even if no row is clicked. Its pay
                                // methods are expanded only when it is the only account: one
                                // account gives true, two give false.
                                PayData.toBindAccounts.get(0).selected = true;
                                PayData.toBindAccounts.get(0).expandPayMethod = response.toBindAccounts.size() < 2;
                                LogicUtil.showFragmentInActivity(new PayBindAccountFragment(), activity);
                            }
                        });
                    }
                }
            });
        } else {
            LogicUtil.showFragmentInActivity(new PayBindAccountFragment(), activity);
        }
    }

    /**
     * Picks the first account whose selected flag is set and whose homeData is loaded. If there is
     * none, a report is uploaded and no request is sent.
     */
    private void switchAccountAndPay() {
        if (PayData.toBindAccounts == null) return;
        BindAccount account = null;
        for (int i = 0; i < PayData.toBindAccounts.size(); i++) {
            if (PayData.toBindAccounts.get(i).selected && PayData.toBindAccounts.get(i).homeData != null) {
                account = PayData.toBindAccounts.get(i);
                break;
            }
        }
        if (account == null || account.homeData == null) {
            ExceptionUtil.uploadSentry("EP1967", "账号绑定，选择绑定账号参数错误");
            return;
        }
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "switchAccountId",account.toBindAccount);
        LogicUtil.jsonPut(json, "orderId", BaseData.getBus().originOrderId);
        // Copied into an effectively final variable so the anonymous callback can capture it.
        BindAccount finalAccount = account;
        HttpClient.startRequest("switch_account_and_pay.htm", json, false, getActivity(), new NetCallback<SwitchOrderInfo>() {
            @Override
            public void success(FragmentActivity activity, SwitchOrderInfo orderInfo) {
                // After the switch, the account id, order id and cookie in BaseData all point at
                // the new account. Its homeData is initialized before the pay fragment is shown,
                // so that fragment works with the switched data.
                if (orderInfo == null) return;
                BaseData.currentAccountId = finalAccount.toBindAccount;
                finalAccount.homeData.initHomeData(PayBindAccountFragment.this.getActivity());
                BaseData.getBus().orderId = orderInfo.switchOrderId;
                BaseData.getBus().epayCookie = orderInfo.switchAccountEpayCookie;
                PayingActivity payingActivity = (PayingActivity) PayBindAccountFragment.this.getActivity();
                payingActivity.showCurrentPayFragment();
            }
        });

        // The click is tracked as soon as the request is started, not after it succeeds.
        Map<String, String> params = new HashMap<>();
        params.put("pay_method", getSelectedAccountInfo(account));
        trackData(null, "accessAuth", "click", params);

    }

    @Override
    public boolean handleBackPressed() {
        // Returns true so the back press counts as handled once exitPay has run.
        exitPay();
        return true;
    }

    /**
     * Adds greyGroup to the given map, changing the caller's map when one is passed; a null map is
     * replaced by a new one.
     */
    public void trackData(String group, String type, String eventType, Map<String, String> params) {
        Map<String, String> map = (params == null) ? new HashMap<String, String>() : params;
        map.put("greyGroup", PayData.checkBindMobileInfo.getGreyGroup());
        EpayDaTrackUtil.trackEvent("authBindAccountList", "authBindAccountList", group, type, eventType, map);
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and wrapped in MockDialogFragmentLayout, which is returned as
        // the fragment's view.
        View view = inflater.inflate(R.layout.epaysdk_frag_pay_bind_account, null);

        initTitleBar(view.findViewById(R.id.ftb));
        refreshView(view);
        trackData(null, null, "enter", null);

        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
