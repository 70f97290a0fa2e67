/*
 * Stand-in for the mpay login server's third-party login endpoints (not the real service), served
 * by the mpay login server stand-in under /mpay/oauth/. A third-party login hands in what the
 * service's app gave (an access token with its subject, or an auth code); it is checked with
 * ThirdPartyAuthority, the subject's account is made on its first login, and a token is issued.
 * The web logins' pages are served under /mpay/oauth/web/: GET gives the page (its script hands
 * the login the page's form gets to the app's "mpay" bridge), POST .../login signs in.
 */
package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MpayOauthHandler implements HttpHandler {
    public static final int ERR_BAD_CREDENTIAL = 1401;
    /** Login types of the channels' accounts. */
    public static final int TYPE_QQ = 11;
    public static final int TYPE_WEIXIN = 13;
    public static final int TYPE_WEIBO = 12;
    public static final int TYPE_MAUTH = 31;
    public static final int TYPE_WEB = 21;
    public static final int TYPE_GOOGLE = 14;

    private final Map<String, MpayLoginServer.Account> accounts;
    private final SecureRandom random = new SecureRandom();
    private final List<String> calls = new ArrayList<>();
    /** The address the current request was sent to. */
    private String host;

    public MpayOauthHandler(Map<String, MpayLoginServer.Account> accounts) {
        this.accounts = accounts;
    }

    /** The paths called so far, in order. */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    /** The account of the channel's subject, once it has logged in. */
    public synchronized MpayLoginServer.Account account(String channel, String subject) {
        return accounts.get(channel + "_" + subject);
    }

    /** The web login pages and the channel their sign-in belongs to. */
    private static final Map<String, String> WEB_PAGES = new HashMap<>();

    static {
        WEB_PAGES.put("weibo_login", "weibo");
        WEB_PAGES.put("urs_oauth_login", "urs_oauth");
        WEB_PAGES.put("kk_login", "kk");
    }

    /** The pages of an account asked to verify itself after its mobile was disabled, and their text. */
    private static final Map<String, String> ACCOUNT_PAGES = new HashMap<>();

    static {
        ACCOUNT_PAGES.put("mobile_disabled_verify", "<p>Your mobile number was disabled. Verify it is you.</p>"
                + "<input id=\"n\" placeholder=\"Name\"/><input id=\"i\" placeholder=\"ID number\"/>"
                + "<button onclick=\"mpay.onGLFaceDetect(JSON.stringify({realname:n.value,id_num:i.value,"
                + "token:'face-'+new URLSearchParams(location.search).get('uid')}))\">Verify by face</button>");
        ACCOUNT_PAGES.put("mobile_disabled_face_failed", "<p>The face check failed.</p>"
                + "<a href=\"javascript:mpay.closeWindow()\">Close</a>");
        // a user-center entry's page for the account, telling its result code when done; the game's forum
        ACCOUNT_PAGES.put("outgoing", "<h1>{entry}</h1><a href=\"javascript:mpayLink.onLinkResult(1419,'')\">Done</a>"
                + "<a href=\"javascript:mpay.closeWindow()\">Close</a>");
        ACCOUNT_PAGES.put("forum", "<h1>The forum of {app}</h1>");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && (path.startsWith("/mpay/oauth/web/mobile_disabled")
                || path.equals("/mpay/oauth/web/outgoing") || path.equals("/mpay/oauth/web/forum"))) {
            String page = ACCOUNT_PAGES.get(path.substring("/mpay/oauth/web/".length()));
            Map<String, String> query = MpayLoginServer.parse(String.valueOf(exchange.getRequestURI().getRawQuery()));
            if (page != null) {
                page = page.replace("{entry}", String.valueOf(query.get("entry"))).replace("{app}", String.valueOf(query.get("app_id")));
            }
            byte[] body = ("<html><body>" + (page == null ? "" : page) + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/mpay/oauth/web/")) {
            servePage(exchange, path.substring("/mpay/oauth/web/".length()));
            return;
        }
        JSONObject answer;
        try {
            Map<String, String> form = MpayLoginServer.parse(MpayLoginServer.read(exchange.getRequestBody()));
            synchronized (accounts) {
                synchronized (this) {
                    calls.add(exchange.getRequestURI().getPath());
                    host = exchange.getRequestHeaders().getFirst("Host");
                    answer = answer(exchange.getRequestURI().getPath(), form);
                }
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
            return error(MpayLoginServer.ERR_BAD_REQUEST, "no app_id");
        }
        switch (path) {
            case "/mpay/oauth/qq":
                return byToken("qq", TYPE_QQ, form.get("openid"), form.get("access_token"));
            case "/mpay/oauth/weibo":
                return byToken("weibo", TYPE_WEIBO, form.get("uid"), form.get("access_token"));
            case "/mpay/oauth/weixin":
                return byCode("weixin", TYPE_WEIXIN, form.get("code"));
            case "/mpay/oauth/mauth":
                return byCode("mauth", TYPE_MAUTH, form.get("auth_code"));
            case "/mpay/oauth/ticket":
                return byTicket(form.get("ticket"), form.get("source"));
            case "/mpay/oauth/link":
                return accountPage(form);
            case "/mpay/oauth/google":
                return byCode("google", TYPE_GOOGLE, form.get("id_token"));
            case "/mpay/oauth/username":
                return byUsername(form.get("username"));
            default:
                if (path.startsWith("/mpay/oauth/web/") && path.endsWith("/login")) {
                    String channel = WEB_PAGES.get(path.substring("/mpay/oauth/web/".length(), path.length() - "/login".length()));
                    if (channel != null) {
                        return byToken(channel, TYPE_WEB, form.get("subject"), form.get("access_token"));
                    }
                }
                return error(404, "no such endpoint: " + path);
        }
    }

    private void servePage(HttpExchange exchange, String page) throws IOException {
        int status = WEB_PAGES.containsKey(page) ? 200 : 404;
        String html = "<html><body><form id=\"login\"><input name=\"subject\"/><input name=\"access_token\" type=\"password\"/>"
                + "<button type=\"submit\">Log in</button></form><p id=\"err\"></p><a href=\"javascript:mpay.closeWindow()\">Close</a>"
                + "<script>document.getElementById('login').onsubmit=function(e){e.preventDefault();"
                + "var q=new URLSearchParams(location.search);var f=new FormData(this);var b=new URLSearchParams();"
                + "b.append('app_id',q.get('app_id'));b.append('device_id',q.get('device_id'));"
                + "b.append('subject',f.get('subject'));b.append('access_token',f.get('access_token'));"
                + "fetch(location.pathname+'/login',{method:'POST',body:b}).then(function(r){return r.json();}).then(function(r){"
                + "if(r.code==0){mpay.onLoginSucceeded(JSON.stringify(r.user));}else{document.getElementById('err').textContent=r.msg;}});};"
                + "</script></body></html>";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The address of an account's page, for the account holding the token. */
    private JSONObject accountPage(Map<String, String> form) throws JSONException {
        String page = form.get("page");
        for (MpayLoginServer.Account account : accounts.values()) {
            if (account.token != null && account.token.equals(form.get("token")) && ACCOUNT_PAGES.containsKey(page)) {
                return new JSONObject().put("code", 0).put("url", "http://" + host + "/mpay/oauth/web/" + page + "?uid=" + account.uid
                        + (form.get("entry") == null ? "" : "&entry=" + form.get("entry")));
            }
        }
        return error(MpayLoginServer.ERR_LOGOUT, "login expired");
    }

    private JSONObject byToken(String channel, int type, String subject, String token) throws JSONException {
        if (subject == null || token == null || !ThirdPartyAuthority.accessToken(channel, subject).equals(token)) {
            return error(ERR_BAD_CREDENTIAL, "authorization failed");
        }
        return login(channel, type, subject);
    }

    private JSONObject byCode(String channel, int type, String code) throws JSONException {
        String subject = ThirdPartyAuthority.subjectOfCode(channel, code);
        if (subject == null) {
            return error(ERR_BAD_CREDENTIAL, "authorization failed");
        }
        return login(channel, type, subject);
    }

    /** A ticket another app was given for an account (ThirdPartyAuthority.authCode("ticket", uid)). */
    private JSONObject byTicket(String ticket, String source) throws JSONException {
        String uid = ThirdPartyAuthority.subjectOfCode("ticket", ticket);
        MpayLoginServer.Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            return error(ERR_BAD_CREDENTIAL, "invalid ticket");
        }
        return login(account, null, new JSONObject().put("source", source).toString());
    }

    private JSONObject byUsername(String username) throws JSONException {
        for (MpayLoginServer.Account account : accounts.values()) {
            if (account.name.equals(username)) {
                return login(account, null, null);
            }
        }
        return error(MpayLoginServer.ERR_NO_ACCOUNT, "no such account");
    }

    private JSONObject login(String channel, int type, String subject) throws JSONException {
        String uid = channel + "_" + subject;
        MpayLoginServer.Account account = accounts.get(uid);
        if (account == null) {
            account = new MpayLoginServer.Account(uid, channel + ":" + subject, null);
            account.loginType = type;
            accounts.put(uid, account);
        }
        return login(account, channel, null);
    }

    private JSONObject login(MpayLoginServer.Account account, String channel, String extInfo) throws JSONException {
        account.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        JSONObject user = new JSONObject()
                .put("id", account.uid)
                .put("token", account.token)
                .put("login_type", account.loginType)
                .put("client_username", account.name)
                .put("nickname", account.name)
                .put("display_name", account.name)
                .put("login_channel", channel)
                .put("ext_info", extInfo);
        account.answerExtras(user);
        return new JSONObject().put("code", 0).put("user", user);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message);
    }
}
