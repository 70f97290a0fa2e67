/*
 * Stand-in for the mpay login server (not the real service): a small HTTP server on 127.0.0.1
 * that answers the login endpoints the mpay request classes call. It keeps the accounts it is
 * given or registers, sends (records) SMS codes, checks passwords and codes against what it holds,
 * and issues tokens (a login names the account's security message and the account it is bound
 * to). Answers are JSON: {"code":0,...} or {"code":n,"msg":...,"data":...}.
 */
package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MpayLoginServer {
    public static final int ERR_WRONG_SECRET = 1301;
    public static final int ERR_LOGOUT = 1302;
    public static final int ERR_IN_DELETION = 1303;
    public static final int ERR_NO_ACCOUNT = 1304;
    public static final int ERR_FORCE_SMS = 1305;
    public static final int ERR_UPSTREAM_SMS = 1307;
    public static final int ERR_BAD_REQUEST = 1400;
    /** The number users text their login SMS to. */
    public static final String SMS_NUMBER = "10690000";

    /** One account the server holds. */
    public static class Account {
        public final String uid;
        public final String name;
        public final String password;
        public final List<String> mobiles = new ArrayList<>();
        public int loginType = 1;
        /** A second account linked to this one: logging in answers "related" first. */
        public Account related;
        /** Re-login to this account needs a verification first. */
        public boolean needsVerify;
        /** The account is being deleted, or has been. */
        public boolean inDeletion;
        public boolean deleted;
        /** The server can not text this account: the user texts the server instead. */
        public boolean upstreamSms;
        /** A password login is refused: the account logs in by SMS code only. */
        public boolean forceSms;
        public String token;
        /** The id of the account's newest security message, 0 for none; a login answers it (security_message_id). */
        public long securityMessageId;
        /** The account this one is bound to (a third-party account bound to a URS account, say); a login answers its uid (bind_uid). */
        public Account boundTo;

        Account(String uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }

        /** A login answer's user carries the account's security message and the uid it is bound to. */
        void answerExtras(JSONObject user) throws JSONException {
            user.put("security_message_id", securityMessageId).put("bind_uid", boundTo == null ? null : boundTo.uid);
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    /** The pay endpoints. */
    public final MpayPayHandler pay = new MpayPayHandler(accounts);
    /** The third-party login endpoints. */
    public final MpayOauthHandler oauth = new MpayOauthHandler(accounts);
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> pendingTokens = new HashMap<>();
    /** Verification token: the pending login's uid, the related uid, its token when asked. */
    private final Map<String, String[]> verifyTokens = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    /** SMS the users are to send: its token, the pending login it is for, its text; and those received. */
    private final Map<String, String[]> upstream = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    /** Each device's key, as it first showed it. */
    private final Map<String, String> deviceKeys = new HashMap<>();
    private int nextUid = 10001;
    /** The user-center endpoints. */
    public final MpayUserCenterHandler userCenter = new MpayUserCenterHandler(accounts);

    public MpayLoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mpay/uc/", userCenter);
        server.createContext("/", this::handle);
        server.createContext("/mpay/pay/", pay);
        server.createContext("/mpay/pay/channel/", new MpayPayChannelHandler(accounts, pay));
        server.createContext("/mpay/oauth/", oauth);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account addAccount(String name, String password, String... mobiles) {
        Account account = new Account(String.valueOf(nextUid++), name, password);
        for (String mobile : mobiles) {
            account.mobiles.add(mobile);
        }
        accounts.put(account.uid, account);
        return account;
    }

    /** The last SMS code sent to this mobile (or for this pending login token, or "relogin:" + uid). */
    public synchronized String lastSmsCode(String target) {
        return smsCodes.get(target);
    }

    /** The account as a device holds it after a login: its (new) token. */
    public synchronized String loginToken(Account account) {
        account.token = newToken();
        return account.token;
    }

    /** A pending login for the account, as a verification step would start it: its token. */
    public synchronized String startPendingLogin(Account account) {
        String token = newToken();
        pendingTokens.put(token, account.uid);
        return token;
    }

    /** An SMS reaching the server's number (as a user sends it). */
    public synchronized void receiveSms(String number, String content) {
        if (SMS_NUMBER.equals(number)) {
            received.add(content);
        }
    }

    /** The paths called so far, in order. */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private Account byName(String name) {
        for (Account account : accounts.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> form = parse(read(exchange.getRequestBody()));
            synchronized (this) {
                calls.add(exchange.getRequestURI().getPath());
                answer = answer(exchange.getRequestURI().getPath(), form);
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        if (form.get("app_id") == null) {
            return error(ERR_BAD_REQUEST, "no app_id");
        }
        switch (path) {
            case "/mpay/urs/related_mobiles":
                return relatedMobiles(form);
            case "/mpay/sms/send":
                return sendSms(form);
            case "/mpay/login/urs":
                return ursLogin(form);
            case "/mpay/login/verify_code":
                return verifyCodeLogin(form);
            case "/mpay/login/password":
                return passwordLogin(form);
            case "/mpay/login/account":
                return accountLogin(form);
            case "/mpay/login/related":
                return relatedLogin(form);
            case "/mpay/login/token":
                return tokenLogin(form);
            case "/mpay/login/sms":
                return smsLogin(form);
            case "/mpay/login/verify_token":
                return verifyToken(form);
            case "/mpay/login/cbg_ticket":
                return cbgTicket(form);
            case "/mpay/login/device":
                return byLoginToken(form, true);
            case "/mpay/login/token_exchange":
                return byLoginToken(form, false);
            case "/mpay/login/third_party":
                return byMobile(form);
            case "/mpay/login/token_auth":
                return authorizeToken(form);
            case "/mpay/login/mobile_auth":
                return mobileAuth(form);
            case "/mpay/login/douyin_auth":
                return douyinAuth(form);
            case "/mpay/login/one_pass":
                return onePass(form);
            case "/mpay/register":
                return register(form);
            default:
                return error(404, "no such endpoint: " + path);
        }
    }

    /** A new account with the name and password (a name not taken, a password of six or more), logged in. */
    private JSONObject register(Map<String, String> form) throws JSONException {
        String name = form.get("account");
        String password = form.get("password");
        if (name == null || name.isEmpty() || byName(name) != null) {
            return error(ERR_BAD_REQUEST, "this name can not be registered");
        }
        if (password == null || password.length() < 6) {
            return error(ERR_BAD_REQUEST, "the password is too short");
        }
        return login(addAccount(name, password), form);
    }

    private JSONObject relatedMobiles(Map<String, String> form) throws JSONException {
        Account account = byName(form.get("account"));
        if (account == null) {
            return error(ERR_NO_ACCOUNT, "no such account");
        }
        JSONArray mobiles = new JSONArray();
        for (String mobile : account.mobiles) {
            mobiles.put(new JSONObject().put("mobile_number", mobile).put("mask", mask(mobile)));
        }
        return ok().put("mobiles", mobiles);
    }

    /** To a mobile (URS variant) or for a pending login token (second step). */
    private JSONObject sendSms(Map<String, String> form) throws JSONException {
        String target;
        if (form.get("mobile") != null) {
            Account account = byName(form.get("account"));
            if (account == null || !account.mobiles.contains(form.get("mobile"))) {
                return error(ERR_NO_ACCOUNT, "mobile not bound to account");
            }
            target = form.get("mobile");
        } else if (form.get("app_id").equals(form.get("token"))) {
            // a stored account logging in again: the code goes to its mobile
            Account account = accounts.get(form.get("uid"));
            if (account == null || account.token == null || account.mobiles.isEmpty()) {
                return error(ERR_LOGOUT, "login expired");
            }
            target = "relogin:" + account.uid;
        } else {
            String token = form.get("token");
            if (token == null || !pendingTokens.containsKey(token) || !pendingTokens.get(token).equals(form.get("uid"))) {
                return error(ERR_LOGOUT, "login expired");
            }
            target = token;
            Account account = accounts.get(form.get("uid"));
            if (account.upstreamSms) {
                String smsToken = newToken();
                String content = "LOGIN " + newCode();
                upstream.put(smsToken, new String[]{token, content});
                return error(ERR_UPSTREAM_SMS, "please send the SMS", new JSONObject()
                        .put("token", smsToken).put("number", SMS_NUMBER).put("content", content));
            }
        }
        smsCodes.put(target, newCode());
        return ok().put("send_type", form.get("send_type"));
    }

    private JSONObject ursLogin(Map<String, String> form) throws JSONException {
        Account account = byName(form.get("account"));
        if (account == null) {
            return error(ERR_NO_ACCOUNT, "no such account");
        }
        String captcha = form.get("captcha");
        boolean byPassword = account.password.equals(form.get("password"));
        boolean bySms = captcha != null && account.mobiles.contains(form.get("password"))
                && captcha.equals(smsCodes.get(form.get("password")));
        if (!byPassword && !bySms) {
            return error(ERR_WRONG_SECRET, "wrong password or code");
        }
        if (bySms) {
            smsCodes.remove(form.get("password"));
        }
        return login(account, form);
    }

    private Account pending(Map<String, String> form) {
        String uid = pendingTokens.get(form.get("token"));
        return uid != null && uid.equals(form.get("uid")) ? accounts.get(uid) : null;
    }

    private JSONObject verifyCodeLogin(Map<String, String> form) throws JSONException {
        Account account = pending(form);
        if (account == null) {
            return error(ERR_LOGOUT, "login expired");
        }
        String code = form.get("code");
        String[] sms = form.get("sms_token") == null ? null : upstream.get(form.get("sms_token"));
        if (sms != null) {
            if (!sms[0].equals(form.get("token")) || !received.contains(sms[1])) {
                return error(ERR_WRONG_SECRET, "the SMS has not arrived");
            }
            upstream.remove(form.get("sms_token"));
        } else if (code == null || !code.equals(smsCodes.get(form.get("token")))) {
            return error(ERR_WRONG_SECRET, "wrong code");
        }
        pendingTokens.remove(form.get("token"));
        smsCodes.remove(form.get("token"));
        return login(account, form);
    }

    /** A stored account logging in again with the token it holds. */
    /** A ticket for a stored account that still holds its token, derived from its uid and token. */
    private JSONObject cbgTicket(Map<String, String> form) throws JSONException {
        Account account = accounts.get(form.get("uid"));
        if (account == null || account.token == null || !account.token.equals(form.get("token"))) {
            return error(ERR_LOGOUT, "login expired");
        }
        return ok().put("ticket", "cbg-" + Integer.toHexString((account.uid + ":" + account.token).hashCode()));
    }

    private JSONObject tokenLogin(Map<String, String> form) throws JSONException {
        Account account = accounts.get(form.get("uid"));
        if (account == null || account.deleted) {
            return error(ERR_NO_ACCOUNT, "the account has been deleted");
        }
        if (account.inDeletion) {
            return error(ERR_IN_DELETION, "the account is being deleted");
        }
        if (account.token == null || !account.token.equals(form.get("token"))) {
            return error(ERR_LOGOUT, "login expired");
        }
        return login(account, form);
    }

    /** A stored account logging in again: the code sent to its mobile, and the token it held. */
    private JSONObject smsLogin(Map<String, String> form) throws JSONException {
        Account account = accounts.get(form.get("uid"));
        if (account == null || account.token == null || !account.token.equals(form.get("old_token"))) {
            return error(ERR_LOGOUT, "login expired");
        }
        String key = "relogin:" + account.uid;
        String code = form.get("code");
        if (code == null || !code.equals(smsCodes.get(key))) {
            return error(ERR_WRONG_SECRET, "wrong code");
        }
        smsCodes.remove(key);
        return login(account, form);
    }

    private JSONObject passwordLogin(Map<String, String> form) throws JSONException {
        Account account = pending(form);
        if (account == null) {
            return error(ERR_LOGOUT, "login expired");
        }
        if (account.forceSms) {
            return error(ERR_FORCE_SMS, "log in with an SMS code");
        }
        if (!account.password.equals(form.get("password"))) {
            return error(ERR_WRONG_SECRET, "wrong password");
        }
        pendingTokens.remove(form.get("token"));
        return login(account, form);
    }

    /** By password or by the SMS code sent for the pending token; a linked account answers "related". */
    private JSONObject accountLogin(Map<String, String> form) throws JSONException {
        Account account = pending(form);
        if (account == null) {
            return error(ERR_LOGOUT, "login expired");
        }
        String password = form.get("password");
        String captcha = form.get("captcha");
        boolean byPassword = password != null && account.password.equals(password);
        boolean bySms = captcha != null && captcha.equals(smsCodes.get(form.get("token")));
        if (!byPassword && !bySms) {
            return error(ERR_WRONG_SECRET, "wrong password or code");
        }
        if (account.related != null) {
            return ok().put("related", new JSONObject()
                    .put("client_username", account.related.name)
                    .put("mask_mobile", account.related.mobiles.isEmpty() ? "" : mask(account.related.mobiles.get(0)))
                    .put("verify", account.related.needsVerify));
        }
        pendingTokens.remove(form.get("token"));
        return login(account, form);
    }

    /** Logs in to the account linked to the pending one, or asks for a verification first. */
    private JSONObject relatedLogin(Map<String, String> form) throws JSONException {
        Account account = pending(form);
        if (account == null || account.related == null || !account.related.name.equals(form.get("client_username"))) {
            return error(ERR_LOGOUT, "login expired");
        }
        Account related = account.related;
        if (related.needsVerify) {
            String verifyToken = newToken();
            verifyTokens.put(verifyToken, new String[]{account.uid, related.uid, related.token});
            return ok().put("verify_token", verifyToken);
        }
        pendingTokens.remove(form.get("token"));
        return login(related, form);
    }

    private JSONObject verifyToken(Map<String, String> form) throws JSONException {
        // The verification holds when the account has logged in again since it was asked for.
        String[] entry = verifyTokens.remove(form.get("verify_token"));
        if (entry == null || !entry[0].equals(form.get("uid"))) {
            return ok().put("success", false);
        }
        Account related = accounts.get(entry[1]);
        return ok().put("success", related.token != null && !related.token.equals(entry[2]));
    }

    /** The login token a device holds for its account: a login, or (exchange) a new session token. */
    private JSONObject byLoginToken(Map<String, String> form, boolean login) throws JSONException {
        String token = form.get("login_token");
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token) && form.get("device_id") != null) {
                if (login) {
                    return login(account, form);
                }
                account.token = newToken();
                return ok().put("uid", account.uid).put("token", account.token);
            }
        }
        return error(ERR_LOGOUT, "login expired");
    }

    /** The device's key must be the one it first showed. */
    private boolean knownDevice(Map<String, String> form) {
        String devId = form.get("device_id");
        String key = form.get("device_key");
        if (devId == null || key == null || key.isEmpty()) {
            return false;
        }
        String known = deviceKeys.putIfAbsent(devId, key);
        return known == null || known.equals(key);
    }

    /** The account a mobile number is bound to, from a known device. */
    private JSONObject byMobile(Map<String, String> form) throws JSONException {
        if (!knownDevice(form)) {
            return error(ERR_BAD_REQUEST, "unknown device");
        }
        for (Account account : accounts.values()) {
            if (account.mobiles.contains(form.get("mobile"))) {
                return login(account, form);
            }
        }
        return error(ERR_NO_ACCOUNT, "no account for this mobile");
    }

    private Account bySession(String uid, String token) {
        Account account = uid == null ? null : accounts.get(uid);
        return account == null || account.token == null || !account.token.equals(token) ? null : account;
    }

    /** The logged-in account authorizes a token: the ticket that logs it in where the token waits. */
    private JSONObject authorizeToken(Map<String, String> form) throws JSONException {
        Account account = bySession(form.get("uid"), form.get("session_token"));
        if (account == null) {
            return error(ERR_LOGOUT, "login expired");
        }
        if (form.get("auth_token") == null || form.get("auth_token").isEmpty()) {
            return error(ERR_BAD_REQUEST, "no token");
        }
        return ok().put("ticket", ThirdPartyAuthority.authCode("ticket", account.uid));
    }

    /** The mobile scope of the logged-in account; mode 1 binds the number it names. */
    private JSONObject mobileAuth(Map<String, String> form) throws JSONException {
        Account account = bySession(form.get("uid"), form.get("token"));
        if (account == null) {
            return error(ERR_LOGOUT, "login expired");
        }
        if (!knownDevice(form)) {
            return error(ERR_BAD_REQUEST, "unknown device");
        }
        if ("1".equals(form.get("mode"))) {
            String mobile = new JSONObject(form.get("params")).optString("snsapi_mobile", "");
            if (mobile.isEmpty()) {
                return error(ERR_BAD_REQUEST, "no mobile");
            }
            if (!account.mobiles.contains(mobile)) {
                account.mobiles.add(mobile);
            }
        }
        return ok().put("uid", account.uid).put("token", account.token);
    }

    /**
     * The carrier's one-pass token names a mobile number: its account's session token, and the
     * accounts to choose from when several share the number.
     */
    private JSONObject onePass(Map<String, String> form) throws JSONException {
        String mobile = ThirdPartyAuthority.subjectOfCode("onepass:" + form.get("business_id"), form.get("token"));
        if (mobile == null || form.get("access_code") == null) {
            return error(MpayOauthHandler.ERR_BAD_CREDENTIAL, "invalid one-pass token");
        }
        List<Account> owners = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (account.mobiles.contains(mobile)) {
                owners.add(account);
            }
        }
        if (owners.isEmpty()) {
            return error(ERR_NO_ACCOUNT, "no account for this mobile");
        }
        owners.sort((a, b) -> a.uid.compareTo(b.uid));
        Account first = owners.get(0);
        first.token = newToken();
        JSONObject answer = ok().put("session_token", first.token).put("account_id", first.uid);
        if (owners.size() > 1) {
            JSONArray list = new JSONArray();
            for (Account account : owners) {
                list.put(new JSONObject().put("id", account.uid).put("name", account.name));
            }
            answer.put("accounts", list);
        }
        return answer;
    }

    /** The Douyin sessions authorized: the account's uid and the extra data it was sent with. */
    private final List<String[]> douyinSessions = new ArrayList<>();

    /** A Douyin session authorized for the account that holds the token, from a device. */
    private JSONObject douyinAuth(Map<String, String> form) throws JSONException {
        for (Account account : accounts.values()) {
            if (account.token != null && account.token.equals(form.get("token"))) {
                boolean granted = form.get("device_id") != null;
                if (granted) {
                    douyinSessions.add(new String[]{account.uid, form.get("extra")});
                }
                return ok().put("success", granted);
            }
        }
        return error(ERR_LOGOUT, "login expired");
    }

    /** The uids whose Douyin session was authorized, in order. */
    public synchronized List<String> douyinAuthorized() {
        List<String> uids = new ArrayList<>();
        for (String[] session : douyinSessions) {
            uids.add(session[0]);
        }
        return uids;
    }

    private JSONObject login(Account account, Map<String, String> form) throws JSONException {
        account.token = newToken();
        JSONObject user = new JSONObject()
                .put("id", account.uid)
                .put("token", account.token)
                .put("login_type", account.loginType)
                .put("client_username", account.name)
                .put("nickname", account.name)
                .put("display_name", account.name);
        account.answerExtras(user);
        if (!account.mobiles.isEmpty()) {
            user.put("mask_related_mobile", mask(account.mobiles.get(0)));
        }
        return ok().put("user", user);
    }

    private static String mask(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message);
    }

    private static JSONObject error(int code, String message, JSONObject data) throws JSONException {
        return error(code, message).put("data", data);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }
}
