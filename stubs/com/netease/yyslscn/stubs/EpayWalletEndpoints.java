/*
 * Stand-in for the wallet server's account endpoints (not rebuilt), answering inside
 * EpayServerStandIn: risk challenges, password-free pay and its pay order, the account and identity
 * queries of adding a card, the short password, and the one-key bind's bank form. It holds one
 * account as the tests set it up and computes each answer from the request against it. The pay
 * password is the pay endpoints' one. passwd_free_pay.htm answers unpaid unless a test has set the
 * pay endpoints payable.
 * send_risk_sms.htm keeps the challenge code it sends; security_validate.htm checks a risk answer
 * or a fingerprint token (EpayFaceFingerEndpoints).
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

public class EpayWalletEndpoints {
    private final EpayPayEndpoints pay;
    private final EpayFaceFingerEndpoints faceFinger;
    /** The md5 digest of the account's login password. */
    public volatile String loginPasswordMd5 = EpayServerStandIn.md5("login-pass");
    /** Full numbers of the account's cards (a card challenge names their tails). */
    public final List<String> cardNumbers = Collections.synchronizedList(new ArrayList<>());
    /** Password-free agreements: id -> the pay method ids in the order they are tried. */
    public final Map<String, List<String>> passwdFreeSequences = new ConcurrentHashMap<>();
    /** The most one password-free pay may take; above it the server guides to the balance. */
    public volatile String passwdFreeLimit = "50.00";
    /** The account's pay settings: get_account_info.htm tells them. */
    public volatile boolean hasShortPwd = true;
    public volatile boolean openFingerprintPay;
    public volatile boolean riskProtect;
    public volatile boolean freePassProtect;
    public volatile String protectPhone = "13800001234";
    /** Banks that bind by one key: bankId -> name. */
    public final Map<String, String> oneKeyBanks = new ConcurrentHashMap<>();
    /** Banks whose own page the payer has completed (the bank's side of the bind). */
    public final List<String> bankSigned = Collections.synchronizedList(new ArrayList<>());
    /** The account's real name is verified; a face check's livenessId verifies it. */
    public volatile boolean identityVerified;
    /** The account may not bind cards now (050023). */
    public volatile boolean bindBlocked;
    /** Each request the endpoints here got, as endpoint + " " + json, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public EpayWalletEndpoints(EpayPayEndpoints pay, EpayFaceFingerEndpoints faceFinger) {
        this.pay = pay;
        this.faceFinger = faceFinger;
    }

    /**
     * The answer of an endpoint here, or null when the endpoint is none of these.
     */
    public JSONObject answer(String endpoint, JSONObject request, String host) throws JSONException {
        switch (endpoint) {
            case "risk_challenge.htm":
                requests.add(endpoint + " " + request);
                return riskChallenge(request);
            case "security_validate.htm":
                // a fingerprint's token (fingerprint pay) or a risk challenge's answer (bindAccount)
                requests.add(endpoint + " " + request);
                return request.has("fingerprintValidItem") ? faceFinger.validateFingerprint(request) : riskChallenge(request);
            case "send_risk_sms.htm": {
                // the code of an SMS (or voice) challenge goes to the phone; the stand-in keeps it
                requests.add(endpoint + " " + request);
                if (request.optString("challengeType").isEmpty()) {
                    return fail("050001", "验证信息不完整");
                }
                pay.lastSmsCode = EpayServerStandIn.md5(request.optString("challengeType") + request.optString("sessionId") + System.nanoTime())
                        .replaceAll("[^0-9]", "0").substring(0, 6);
                return ok(new JSONObject());
            }
            case "passwd_free_pay.htm":
                requests.add(endpoint + " " + request);
                return passwdFreePay(request);
            case "get_account_info.htm":
                requests.add(endpoint + " " + request);
                return ok(new JSONObject().put("accountInfo", new JSONObject()
                        .put("hasShortPwd", hasShortPwd)
                        .put("isOpenFingerprintPay", openFingerprintPay)
                        .put("isCanSetFingerprintPay", true)
                        .put("hasRiskProtect", riskProtect)
                        .put("isFreePassProtect", freePassProtect)
                        .put("maskProtectPhone", protectPhone == null ? "" : protectPhone.substring(0, 3) + "****" + protectPhone.substring(7))
                        .put("selfHelpUrl", "http://" + host + "/help/selfservice.html")));
            case "query_bank_form.htm":
                requests.add(endpoint + " " + request);
                return queryBankForm(request, host);
            case "query_identity_info.htm":
                requests.add(endpoint + " " + request);
                return ok(new JSONObject().put("identified", identityVerified).put("trueName", identityVerified ? "*三" : ""));
            case "query_retention_info.htm": {
                requests.add(endpoint + " " + request);
                JSONArray infos = new JSONArray();
                if (!oneKeyBanks.isEmpty()) {
                    infos.put(new JSONObject().put("retentionType", "ONE_KEY").put("title", "一键绑卡")
                            .put("desc", oneKeyBanks.size() + "家银行支持，无需输入卡号"));
                }
                return ok(new JSONObject().put("retentionInfos", infos));
            }
            case "query_onekey_banks.htm": {
                requests.add(endpoint + " " + request);
                JSONArray banks = new JSONArray();
                for (Map.Entry<String, String> bank : oneKeyBanks.entrySet()) {
                    banks.put(new JSONObject().put("bankId", bank.getKey()).put("bankName", bank.getValue())
                            .put("bankCardList", new JSONArray().put(new JSONObject().put("bankId", bank.getKey())
                                    .put("bankName", bank.getValue()).put("cardType", "DEBIT").put("supportGateSign", true))));
                }
                return ok(new JSONObject().put("banks", banks));
            }
            case "set_short_pay_pwd.htm": {
                requests.add(endpoint + " " + request);
                String pwd = request.optString("shortPayPwd");
                if (pwd.length() != 32 || request.optString("shortPwdEncodeFactor").isEmpty()) {
                    return fail("018001", "支付密码格式不正确");
                }
                pay.payPasswordMd5 = pwd;
                hasShortPwd = true;
                return ok(new JSONObject());
            }
            case "update_passwd_free_pay.htm":
                requests.add(endpoint + " " + request);
                return updatePasswdFreePay(request);
            default:
                return null;
        }
    }

    /**
     * Pays the order without a password. Above the free-pay limit it fails with a guide to pay by
     * the balance, which a retry from the guide (retryPayMethodInfo.failRetry) does. Unpaid (the
     * pay endpoints not set payable) it fails with 030072, the sign to pay in the common cashier.
     */
    private JSONObject passwdFreePay(JSONObject request) throws JSONException {
        String orderId = request.optString("orderId");
        String amount = pay.orders.get(orderId);
        if (amount == null) {
            return fail("060010", "订单不存在");
        }
        JSONObject retry = request.optJSONObject("retryPayMethodInfo");
        boolean byBalance = retry != null && retry.optBoolean("failRetry") && amount.equals(retry.optString("merchantWalletPayAmount"));
        if (!byBalance && new BigDecimal(amount).compareTo(new BigDecimal(passwdFreeLimit)) > 0) {
            JSONObject guide = new JSONObject().put("title", "超出免密支付限额");
            JSONArray methods = new JSONArray();
            if (new BigDecimal(pay.balance).compareTo(new BigDecimal(amount)) >= 0) {
                methods.put(new JSONObject().put("payMethod", "walletWithdrawPay").put("payAmount", amount)
                        .put("walletBalanceAction", "DEDUCT").put("desc", "余额支付"));
            }
            return fail("130021", "超出免密支付限额").put("payFailGuideInfo", guide.put("recommendPayMethod", methods));
        }
        if (byBalance && new BigDecimal(pay.balance).compareTo(new BigDecimal(amount)) < 0) {
            return fail("017110", "余额不足，请更换支付方式");
        }
        if (!pay.payable) {
            return fail("030072", "免密支付暂不可用，请前往收银台支付");
        }
        if (byBalance) {
            pay.balance = new BigDecimal(pay.balance).subtract(new BigDecimal(amount)).toPlainString();
        }
        pay.orders.remove(orderId);
        return ok(new JSONObject().put("orderId", orderId).put("payAmount", amount));
    }

    /**
     * BANK_FORM: the bank's form for the one-key bind, once the account's identity is verified
     * (else 050003 asks a face check); BIND_RESULT: the bound card once the bank's side is done.
     */
    private JSONObject queryBankForm(JSONObject request, String host) throws JSONException {
        String bankId = request.optString("bankId");
        String bankName = oneKeyBanks.get(bankId);
        if (bankName == null) {
            return fail("016001", "该银行暂不支持一键绑卡");
        }
        if (bindBlocked) {
            return fail("050023", "为保障资金安全，暂不能绑定银行卡");
        }
        if (!request.optString("livenessId").isEmpty()) {
            identityVerified = true;
        }
        if ("BIND_RESULT".equals(request.optString("queryType"))) {
            if (!bankSigned.contains(bankId)) {
                return fail("016010", "银行尚未完成签约");
            }
            return ok(new JSONObject().put("quickPayId", "QP" + EpayServerStandIn.md5(bankId + request.optString("sessionId")).substring(0, 10)));
        }
        if (!identityVerified) {
            return fail("050003", "请先完成实名认证").put("riskType", new JSONObject().put("faceType", "unverified"));
        }
        String form = "<form method=\"post\" action=\"http://" + host + "/bank/" + bankId + "\">"
                + "<input type=\"hidden\" name=\"bankId\" value=\"" + bankId + "\"/>" + bankName + "</form>";
        return ok(new JSONObject().put("bankForm", form));
    }

    private JSONObject updatePasswdFreePay(JSONObject request) throws JSONException {
        List<String> old = passwdFreeSequences.get(request.optString("passwdFreePayId"));
        if (old == null) {
            return fail("022001", "免密支付协议不存在");
        }
        if (!"SEQUENCE".equals(request.optString("updateType"))) {
            return fail("022002", "不支持的修改类型");
        }
        JSONArray sequence = request.optJSONArray("defaultPaySequence");
        List<String> ids = new ArrayList<>();
        for (int i = 0; sequence != null && i < sequence.length(); i++) {
            ids.add(sequence.getString(i));
        }
        if (ids.size() != old.size() || !ids.containsAll(old)) {
            return fail("022003", "扣款顺序与已开通的支付方式不符");
        }
        passwdFreeSequences.put(request.optString("passwdFreePayId"), ids);
        return ok(new JSONObject());
    }

    private JSONObject riskChallenge(JSONObject request) throws JSONException {
        JSONObject info = request.optJSONObject("challengeInfo");
        if (info == null || info.length() != 1) {
            return fail("050001", "验证信息不完整");
        }
        String type = info.keys().next();
        String answer = info.optString(type);
        boolean passed;
        switch (type) {
            case "riskNotice":
                passed = !answer.isEmpty();
                break;
            case "pwd":
            case "shortPwd":
                passed = answer.equals(pay.payPasswordMd5);
                break;
            case "ursToken":
                passed = answer.equals(loginPasswordMd5);
                break;
            case "card":
                passed = cardNumbers.contains(answer);
                break;
            case "general":
                passed = info.optJSONObject("general") != null;
                break;
            default:
                passed = pay.lastSmsCode != null && pay.lastSmsCode.equals(answer);
        }
        return passed ? ok(new JSONObject()) : fail("050001", "验证未通过，请重新输入");
    }

    static JSONObject ok(JSONObject data) throws JSONException {
        return data.put("operationResp", "000000").put("detailMsg", "成功");
    }

    static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("operationResp", code).put("detailMsg", msg);
    }
}
