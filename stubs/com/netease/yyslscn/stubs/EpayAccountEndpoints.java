/*
 * Stand-in for the wallet server's account endpoints of the password, mobile, risk protection,
 * pay account switch and password-free limit businesses (not rebuilt), answering inside
 * EpayServerStandIn. It works on the state the pay and account endpoints keep (the pay password,
 * the protect phone, the risk protection, the password-free limit, the accounts that may pay
 * instead, the orders) and keeps the SMS codes it sent, by mobile. Each answer is computed from
 * the request against that state: a changed password is the one checked next, a changed mobile
 * gets the next code.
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

public class EpayAccountEndpoints {
    private final EpayPayEndpoints pay;
    private final EpayWalletEndpoints wallet;
    /** The last code sent to each mobile (what its owner reads on the phone). */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The password-free limit offered for a pay over the current one (up to it), or none. */
    public volatile String passwdFreeUpgradeLimit;
    /** The payer's other accounts that paid before (a switch may go back to them), newest first. */
    public final List<String> paidAccounts = Collections.synchronizedList(new ArrayList<>());
    /** Each request the endpoints here got, as endpoint + " " + json, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The SMS identity check of a pay password reset passed, and no reset used it yet. */
    private volatile boolean resetChecked;
    private int codesSent;

    public EpayAccountEndpoints(EpayPayEndpoints pay, EpayWalletEndpoints wallet) {
        this.pay = pay;
        this.wallet = wallet;
    }

    /**
     * The nonce of a pay account switch permit, from the main account and the order.
     */
    static String switchNonce(String mainAccountId, String orderId) {
        return EpayServerStandIn.md5("switch|" + mainAccountId + "|" + orderId);
    }

    public JSONObject answer(String endpoint, JSONObject request, String host) throws JSONException {
        switch (endpoint) {
            case "send_account_sms.htm":
            case "verify_account_sms.htm":
            case "reset_pay_pwd.htm":
            case "verify_pay_pwd.htm":
            case "modify_pay_pwd.htm":
            case "modify_mobile.htm":
            case "set_risk_protect.htm":
            case "query_passwd_free_upgrade.htm":
            case "upgrade_passwd_free_limit.htm":
            case "switch_pay_account.htm":
            case "query_switch_account_history.htm":
            case "report_switch_account_pay.htm":
                requests.add(endpoint + " " + request);
                return account(endpoint, request);
            default:
                return null;
        }
    }

    private JSONObject account(String endpoint, JSONObject request) throws JSONException {
        String payPwd = pay.payPasswordMd5;
        switch (endpoint) {
            case "send_account_sms.htm": {
                // a new mobile gets its code; every other scene goes to the account's mobile
                String mobile = "modifyPhone".equals(request.optString("scene")) ? request.optString("mobile") : wallet.protectPhone;
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return fail("018101", "手机号格式不正确");
                }
                String code;
                synchronized (this) {
                    code = EpayServerStandIn.md5(mobile + "|" + (++codesSent)).replaceAll("[^0-9]", "0").substring(0, 6);
                }
                sentCodes.put(mobile, code);
                return ok(new JSONObject().put("mobile", mask(mobile)));
            }
            case "verify_account_sms.htm":
                resetChecked = codeOf(wallet.protectPhone, request.optString("authCode"));
                return resetChecked ? ok(new JSONObject()) : fail("018102", "短信验证码错误，请重新输入");
            case "reset_pay_pwd.htm":
                if (!resetChecked) {
                    return fail("018103", "请先完成身份验证");
                }
                resetChecked = false;
                return newPwd(request);
            case "verify_pay_pwd.htm":
                return payPwd.equals(request.optString("payPwd")) ? ok(new JSONObject()) : wrongPwd();
            case "modify_pay_pwd.htm":
                return payPwd.equals(request.optString("oldPayPwd")) ? newPwd(request) : wrongPwd();
            case "modify_mobile.htm": {
                String mobile = request.optString("mobile");
                if (!codeOf(mobile, request.optString("authCode"))) {
                    return fail("018102", "短信验证码错误，请重新输入");
                }
                wallet.protectPhone = mobile;
                return ok(new JSONObject().put("mobile", mask(mobile)));
            }
            case "set_risk_protect.htm": {
                int type = request.optInt("type");
                if (type != 1 && type != 2) {
                    return fail("018104", "不支持的操作");
                }
                wallet.freePassProtect = type == 2;
                return ok(new JSONObject());
            }
            case "query_passwd_free_upgrade.htm": {
                String amount = pay.orders.get(request.optString("orderId"));
                if (amount == null) {
                    return fail("060010", "订单不存在");
                }
                String offer = passwdFreeUpgradeLimit;
                boolean canUpgrade = offer != null && new BigDecimal(amount).compareTo(new BigDecimal(wallet.passwdFreeLimit)) > 0
                        && new BigDecimal(amount).compareTo(new BigDecimal(offer)) <= 0;
                return ok(new JSONObject().put("canUpgrade", canUpgrade).put("currentLimit", wallet.passwdFreeLimit)
                        .put("upgradeLimit", canUpgrade ? offer : null));
            }
            case "upgrade_passwd_free_limit.htm": {
                String offer = passwdFreeUpgradeLimit;
                if (offer == null || !offer.equals(request.optString("upgradeLimit"))) {
                    return fail("022010", "暂不能提升免密支付额度");
                }
                wallet.passwdFreeLimit = offer;
                passwdFreeUpgradeLimit = null;
                return ok(new JSONObject());
            }
            case "query_switch_account_history.htm": {
                JSONArray accounts = new JSONArray();
                synchronized (paidAccounts) {
                    for (String paid : paidAccounts) {
                        JSONObject account = bindAccount(paid);
                        if (account != null) {
                            accounts.put(new JSONObject().put("accountId", paid).put("displayAccountId", account.optString("toBindAccountName")));
                        }
                    }
                }
                return ok(new JSONObject().put("accounts", accounts));
            }
            case "report_switch_account_pay.htm": {
                // the server's own record: the account paid if its switched order is gone
                String paid = request.optString("accountId");
                if (bindAccount(paid) == null || pay.orders.containsKey(request.optString("orderId"))) {
                    return fail("019003", "没有该账号的支付");
                }
                paidAccounts.remove(paid);
                paidAccounts.add(0, paid);
                return ok(new JSONObject());
            }
            default:
                return switchAccount(request);
        }
    }

    /**
     * The order paid by another of the payer's accounts (those that may pay instead), allowed by
     * the permit's nonce and either the code sent to the payer's mobile or an earlier pay of that
     * account. The order is the payer's own one (before any switch) taken over by the account.
     */
    private JSONObject switchAccount(JSONObject request) throws JSONException {
        String main = request.optString("mainAccountId");
        String target = request.optString("targetAccountId");
        String orderId = request.optString("orderId");
        String ownOrder = orderId.contains("@") ? orderId.substring(0, orderId.indexOf('@')) : orderId;
        JSONObject account = bindAccount(target);
        if (account == null) {
            return fail("019001", "该账号不能用于本次支付");
        }
        if (!switchNonce(main, orderId).equals(request.optString("reRegisterSalt"))) {
            return fail("019002", "切换账号已失效，请重试");
        }
        boolean allowed = request.has("authCode") ? codeOf(wallet.protectPhone, request.optString("authCode"))
                : paidAccounts.contains(target);
        if (!allowed) {
            return fail("018102", "短信验证码错误，请重新输入");
        }
        String amount = pay.orders.get(ownOrder);
        if (amount == null) {
            return fail("060010", "订单不存在");
        }
        String switched = ownOrder + "@" + target;
        pay.orders.put(switched, amount);
        return ok(new JSONObject().put("accountId", target).put("displayAccountId", account.optString("toBindAccountName"))
                .put("orderId", switched).put("epayCookie", "EPAY_SESS=" + target));
    }

    private JSONObject bindAccount(String accountId) {
        synchronized (pay.bindAccounts) {
            for (JSONObject a : pay.bindAccounts) {
                if (a.optString("toBindAccount").equals(accountId)) {
                    return a;
                }
            }
        }
        return null;
    }

    private boolean codeOf(String mobile, String code) {
        return mobile != null && !code.isEmpty() && code.equals(sentCodes.get(mobile));
    }

    private JSONObject newPwd(JSONObject request) throws JSONException {
        String pwd = request.optString("shortPayPwd");
        if (pwd.length() != 32 || request.optString("shortPwdEncodeFactor").isEmpty()) {
            return fail("018001", "支付密码格式不正确");
        }
        pay.payPasswordMd5 = pwd;
        wallet.hasShortPwd = true;
        return ok(new JSONObject());
    }

    private static JSONObject wrongPwd() throws JSONException {
        return fail("060006", "支付密码错误，请重新输入");
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return data.put("operationResp", "000000").put("detailMsg", "成功");
    }

    private static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("operationResp", code).put("detailMsg", msg);
    }
}
