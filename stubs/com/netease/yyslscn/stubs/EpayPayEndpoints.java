/*
 * Stand-in for the wallet server's pay endpoints (not rebuilt), answering inside EpayServerStandIn.
 * It holds one payer's wallet as the tests set it up: the orders to pay (id -> amount), the
 * balance, the bound cards, the pay password and the verify item it asks for. Each answer is
 * computed from the request against that state: the cashier's pay methods and amounts, the verify
 * steps, the password and SMS checks, the order details. pay.htm answers unpaid unless a test has
 * set payable; then it takes the amount from the balance (or checks the card's limit per deal).
 */
package com.netease.yyslscn.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EpayPayEndpoints {
    /** Orders that may be paid: order id -> amount ("12.50"). */
    public final Map<String, String> orders = new ConcurrentHashMap<>();
    /** The payer's balance. */
    public volatile String balance = "0.00";
    /** The payer's phone, masked as the cashier shows it. */
    public volatile String accountMobile = "138****0000";
    /** Bound cards: quickPayId, bankName, cardNoTail, mobilePhone, limitPerDeal (amount). */
    public final List<JSONObject> cards = Collections.synchronizedList(new ArrayList<>());
    /** The md5 digest of the pay password, as the SDK sends it. */
    public volatile String payPasswordMd5 = EpayServerStandIn.md5("123456");
    /** The verify items each pay method asks, in order (comma separated): PAY_PASSWORD, SHORT_PAY_PASSWORD, SMS... */
    public volatile String verifyItem = "SHORT_PAY_PASSWORD";
    /** The verify items are not in the cashier's data but asked per method (get_pay_method_verify_items.htm). */
    public volatile boolean verifyItemsByQuery;
    /** A failure code the verify items query answers (the method is blocked), or none. */
    public volatile String verifyItemsFailure;
    /** Seconds the order may still be paid (the stay dialog's countdown). */
    public volatile long orderRemainTime;
    /** Accounts bound to the payer's phone that may pay instead (toBindAccount, toBindAccountName). */
    public final List<JSONObject> bindAccounts = Collections.synchronizedList(new ArrayList<>());
    /** The coupon offered to keep the payer (popType TEXT, COUPON or PICTURE...), or none. */
    public volatile JSONObject retentionCoupon;
    /** Whether the cashier offers to open password-free pay with this pay. */
    public volatile boolean offerPasswordFree;
    /** Banks whose new card the cashier offers to add (bankStyleId, bankName). */
    public final List<JSONObject> newCardBanks = Collections.synchronizedList(new ArrayList<>());
    /** The first digits of the card numbers a bank issues -> its bankId ("_CREDIT" ending: credit cards). */
    public final Map<String, String> cardBins = new ConcurrentHashMap<>();
    /** Banks whose new card may be bound and pay in one step. */
    public final List<String> bindPayBanks = Collections.synchronizedList(new ArrayList<>());
    /** Cards signed but not yet bound: quickPayId -> card. */
    private final Map<String, JSONObject> signedCards = new ConcurrentHashMap<>();
    /** Set only by tests: pay.htm completes the pay. Otherwise it answers unpaid. */
    public volatile boolean payable;
    /** What the stand-in saw: the last SMS code sent, whether the free-pay offer was rejected. */
    public volatile String lastSmsCode;
    public volatile boolean freePayRejected;
    /** Each pay.htm request, in order. */
    public final List<JSONObject> payRequests = Collections.synchronizedList(new ArrayList<>());
    /** Balance pays are to be signed with the device's certificate (paySign). */
    public volatile boolean needPaySign;
    /** Each query_order_info.htm request, in order. */
    public final List<JSONObject> orderInfoQueries = Collections.synchronizedList(new ArrayList<>());

    /**
     * The answer of a pay endpoint, or null when the endpoint is none of these.
     */
    public JSONObject answer(String endpoint, JSONObject request, String host) throws JSONException {
        String orderId = request.optString("orderId");
        switch (endpoint) {
            case "home_page.htm":
                return orders.containsKey(orderId) ? ok(homeData(request, orderId)) : noOrder();
            case "get_pay_method_verify_items.htm":
                return verifyItemsFailure != null ? fail(verifyItemsFailure, "该支付方式暂不可用")
                        : ok(new JSONObject().put("baseVerifyPolicy", policies()));
            case "get_pay_amount.htm":
                return orders.containsKey(orderId) ? ok(new JSONObject().put("amount", amount(orderId))) : noOrder();
            case "send_pay_sms.htm":
                lastSmsCode = EpayServerStandIn.md5(orderId + request.optString("quickPayId")).replaceAll("[^0-9]", "0").substring(0, 6);
                return ok(new JSONObject());
            case "base_verify.htm":
                return baseVerify(request);
            case "pay.htm":
                return pay(request, orderId);
            case "query_order_info.htm":
                orderInfoQueries.add(request);
                return queryOrderInfo(request.optString("orderId", orderId));
            case "create_proxy_order.htm": {
                if (!orders.containsKey(orderId)) {
                    return noOrder();
                }
                String proxy = orderId + "-" + request.optString("proxyOrderType");
                orders.put(proxy, orders.get(orderId));
                return ok(new JSONObject().put("orderId", proxy));
            }
            case "check_to_bind_mobile_info.htm":
                return ok(new JSONObject().put("mobile", "13800000000").put("needAuth", false));
            case "get_to_bind_account_list.htm": {
                JSONArray list = new JSONArray();
                synchronized (bindAccounts) {
                    for (JSONObject account : bindAccounts) {
                        list.put(account);
                    }
                }
                return ok(new JSONObject().put("toBindAccounts", list));
            }
            case "get_account_pay_method.htm":
                return orders.containsKey(orderId) ? ok(homeData(request, orderId)) : noOrder();
            case "switch_account_and_pay.htm": {
                String account = request.optString("switchAccountId");
                String original = request.optString("orderId");
                if (!orders.containsKey(original)) {
                    return noOrder();
                }
                String switched = original + "@" + account;
                orders.put(switched, orders.get(original));
                return ok(new JSONObject().put("switchOrderId", switched).put("switchAccountEpayCookie", "EPAY_SESS=" + account));
            }
            case "reject_free_pay.htm":
                freePayRejected = true;
                return ok(new JSONObject());
            case "query_H5_ebank_url.htm": {
                String bankId = request.optString("bankId");
                if (bankId.isEmpty() || !orders.containsKey(orderId)) {
                    return fail("060011", "不支持该银行");
                }
                return ok(new JSONObject().put("h5EbankUrl", "http://" + host + "/ebank/" + bankId + "?orderId=" + orderId));
            }
            case "get_bank_app_token.htm":
                return request.optString("bankId").isEmpty() ? fail("060011", "不支持该银行")
                        : ok(new JSONObject().put("token", EpayServerStandIn.md5(request.optString("bankId") + orderId)));
            case "get_order_retention_coupon.htm":
                return ok(retentionCoupon == null ? new JSONObject() : new JSONObject(retentionCoupon.toString()));
            case "query_switch_account_permit.htm":
                return ok(new JSONObject().put("switchable", !bindAccounts.isEmpty()).put("smsUseable", true)
                        .put("nonce", EpayAccountEndpoints.switchNonce(request.optString("mainAccountId"), orderId)));
            case "query_combination_epay_order.htm":
                return orders.containsKey(orderId) ? ok(new JSONObject().put("epayOrderId", orderId)) : noOrder();
            case "get_payGate_info_by_bank.htm": {
                JSONObject gate = request.optJSONObject("payGateInfo");
                String bankId = gate == null ? "" : gate.optString("bankId");
                if (gate != null && gate.has("cardNo")) {
                    // asked by the card's number: its bank from the number's first digits
                    bankId = null;
                    for (Map.Entry<String, String> bin : cardBins.entrySet()) {
                        if (gate.optString("cardNo").matches(bin.getKey() + "\\d{10,13}")) {
                            bankId = bin.getValue();
                        }
                    }
                    if (bankId == null) {
                        return fail("060014", "暂不支持该银行卡，请更换");
                    }
                }
                boolean credit = bankId.endsWith("_CREDIT");
                return ok(new JSONObject().put("payGateInfo", new JSONObject().put("isNeedCvv2", credit).put("showPeriod", credit)
                        .put("bankId", bankId).put("isCredit", credit)));
            }
            case "get_prefill_mobile_phone.htm":
                return ok(new JSONObject().put("mobilePhone", "138****0000"));
            case "is_support_bind_pay.htm":
                return ok(new JSONObject().put("isSupport", bindPayBanks.contains(request.optString("bankId"))));
            case "get_deduction_by_bank.htm":
                return ok(new JSONObject());
            case "sign_card.htm":
                return signCard(request, orderId);
            case "sign_card_and_pay.htm":
            case "bind_card.htm": {
                JSONObject card = signedCards.get(request.optString("quickPayId"));
                if (card == null) {
                    return fail("060013", "请重新填写银行卡信息");
                }
                if (lastSmsCode == null || !lastSmsCode.equals(request.optString("authCode"))) {
                    return fail("060008", "短信验证码错误");
                }
                signedCards.remove(card.optString("quickPayId"));
                cards.add(card);
                if ("bind_card.htm".equals(endpoint)) {
                    return ok(new JSONObject().put("quickPayId", card.optString("quickPayId")));
                }
                return pay(new JSONObject(request.toString()).put("payMethod", "quickpay"), orderId);
            }
            case "track_event.htm":
            case "send_risk_pre_pay.htm":
            case "set_cookie_account.htm":
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    private JSONArray policies() throws JSONException {
        JSONArray policies = new JSONArray();
        for (String item : verifyItem.split(",")) {
            policies.put(new JSONObject().put("baseVerifyItem", item.trim()));
        }
        return policies;
    }

    private JSONObject amount(String orderId) throws JSONException {
        BigDecimal total = new BigDecimal(orders.get(orderId));
        BigDecimal own = new BigDecimal(balance).min(total);
        return new JSONObject().put("orderAmount", total.toPlainString())
                .put("displayPayOrderAmount", total.toPlainString())
                .put("displayBalanceAmount", own.toPlainString())
                .put("displayQuickPayAmount", total.subtract(own).toPlainString());
    }

    private JSONObject homeData(JSONObject request, String orderId) throws JSONException {
        BigDecimal total = new BigDecimal(orders.get(orderId));
        boolean balanceEnough = new BigDecimal(balance).compareTo(total) >= 0;
        // A balance short of the amount pays with a card as well (balance combine pay), when the payer has a card.
        boolean combine = !balanceEnough && new BigDecimal(balance).signum() > 0 && !cards.isEmpty();
        JSONObject home = new JSONObject();
        home.put("balanceInfo", new JSONObject().put("amount", balance)
                .put("useable", balanceEnough || combine ? "USEABLE" : "UNUSEABLE")
                .put("msg", balanceEnough ? "" : "余额不足")
                .put("balanceCombinePay", combine)
                .put("needPaySign", needPaySign)
                .put("baseVerifyPolicy", verifyItemsByQuery ? null : policies()));
        JSONArray cardInfos = new JSONArray();
        synchronized (cards) {
            for (JSONObject card : cards) {
                cardInfos.put(new JSONObject(card.toString()).put("useable", "USEABLE").put("baseVerifyPolicy", verifyItemsByQuery ? null : policies()));
            }
        }
        home.put("cardInfos", cardInfos);
        String quickPayId = request.optString("quickPayId");
        home.put("defaultPayMethod", !quickPayId.isEmpty() ? "quickpay" : balanceEnough || combine ? "balance" : "quickpay");
        home.put("defaultQuickPayId", quickPayId);
        home.put("accountMobile", accountMobile);
        home.put("amount", amount(orderId));
        home.put("orderRemainTime", orderRemainTime);
        home.put("needQueryVerifyItem", verifyItemsByQuery);
        JSONArray firstBindCardInfos = new JSONArray();
        synchronized (newCardBanks) {
            for (JSONObject bank : newCardBanks) {
                firstBindCardInfos.put(new JSONObject(bank.toString()).put("useable", "USEABLE"));
            }
        }
        home.put("firstBindCardInfos", firstBindCardInfos);
        if (offerPasswordFree) {
            home.put("openPasswordFreeInfo", new JSONObject().put("openTitle", "开通免密支付，小额免输密码"));
        }
        return home;
    }

    private JSONObject baseVerify(JSONObject request) throws JSONException {
        String item = request.optString("challengeType");
        if ("PAY_PASSWORD".equals(item) || "SHORT_PAY_PASSWORD".equals(item)) {
            return payPasswordMd5.equals(request.optString("payPwd")) ? ok(new JSONObject()) : fail("060006", "支付密码错误，还可以再试4次");
        }
        return fail("060007", "不支持的验证方式");
    }

    private JSONObject pay(JSONObject request, String orderId) throws JSONException {
        payRequests.add(request);
        if (!orders.containsKey(orderId)) {
            return noOrder();
        }
        String challenge = request.optString("challengeType");
        if ("sms".equals(challenge) && (lastSmsCode == null || !lastSmsCode.equals(request.optString("authCode")))) {
            return fail("060008", "短信验证码错误");
        }
        BigDecimal total = new BigDecimal(orders.get(orderId));
        String payMethod = request.optString("payMethod");
        if ("quickpay".equals(payMethod)) {
            JSONObject card = card(request.optString("quickPayId"));
            if (card == null) {
                return fail("017110", "银行卡不可用，请更换支付方式");
            }
            String limit = card.optString("limitPerDeal");
            if (!limit.isEmpty() && new BigDecimal(limit).compareTo(total) < 0) {
                return fail("017109", "超出该卡单笔限额" + limit + "元");
            }
        } else if ("balance".equals(payMethod) && new BigDecimal(balance).compareTo(total) < 0) {
            return fail("017110", "余额不足，请更换支付方式");
        }
        if (!payable) {
            return fail("060009", "订单未支付");
        }
        if ("balance".equals(payMethod)) {
            balance = new BigDecimal(balance).subtract(total).toPlainString();
        } else if ("balanceCombinePay".equals(payMethod)) {
            if (card(request.optString("quickPayId")) == null) {
                return fail("017110", "银行卡不可用，请更换支付方式");
            }
            balance = "0.00";
        }
        orders.remove(orderId);
        return ok(new JSONObject().put("orderId", orderId).put("payAmount", total.toPlainString()));
    }

    /**
     * A new card: its number, holder and phone are checked; the SMS code goes to the phone.
     */
    private JSONObject signCard(JSONObject request, String orderId) throws JSONException {
        String cardNo = request.optString("cardNo");
        if (!cardNo.matches("\\d{16,19}")) {
            return fail("060014", "银行卡号有误");
        }
        if (request.optString("accountName").isEmpty() || request.optString("certNo").isEmpty()) {
            return fail("060015", "请填写持卡人信息");
        }
        String quickPayId = "qp" + EpayServerStandIn.md5(cardNo).substring(0, 8);
        String bankName = request.optString("bankId");
        synchronized (newCardBanks) {
            for (JSONObject bank : newCardBanks) {
                if (bank.optString("bankStyleId").equals(request.optString("bankId"))) {
                    bankName = bank.optString("bankName");
                }
            }
        }
        signedCards.put(quickPayId, new JSONObject().put("quickPayId", quickPayId).put("bankName", bankName)
                .put("cardNoTail", cardNo.substring(cardNo.length() - 4)).put("mobilePhone", request.optString("mobilePhone")));
        lastSmsCode = EpayServerStandIn.md5(orderId + quickPayId).replaceAll("[^0-9]", "0").substring(0, 6);
        return ok(new JSONObject().put("quickPayId", quickPayId).put("attach", EpayServerStandIn.md5(quickPayId + lastSmsCode))
                .put("chargeId", orderId));
    }

    private JSONObject card(String quickPayId) {
        synchronized (cards) {
            for (JSONObject card : cards) {
                if (quickPayId.equals(card.optString("quickPayId"))) {
                    return card;
                }
            }
        }
        return null;
    }

    private JSONObject queryOrderInfo(String orderId) throws JSONException {
        if (!orders.containsKey(orderId)) {
            return noOrder();
        }
        JSONObject order = new JSONObject().put("orderId", orderId).put("orderName", "订单" + orderId)
                .put("orderAmount", orders.get(orderId)).put("orderStatusDesc", "待支付").put("platformName", "网易支付");
        JSONArray operates = new JSONArray().put(new JSONObject().put("action", "pay").put("content", "立即支付"));
        return ok(new JSONObject().put("order", order).put("orderOperates", operates));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return data.put("operationResp", "000000").put("detailMsg", "成功");
    }

    private static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("operationResp", code).put("detailMsg", msg);
    }

    private static JSONObject noOrder() throws JSONException {
        return fail("060010", "订单不存在");
    }
}
