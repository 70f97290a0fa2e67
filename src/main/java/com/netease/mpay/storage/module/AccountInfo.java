package com.netease.mpay.storage.module;

import android.text.TextUtils;

import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.consts.AccountTypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored account of a game: what its last login answered, and whether it is the selected one.
 */
public class AccountInfo {
    public String uid;
    public String token;
    public int type;
    public int loginType;
    public int serverLoginType;
    public String userName;
    public String deviceId;
    public String bindUid;
    public String clientUsername;
    public String displayName;
    public String nickname;
    public String avatarUrl;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public int mobileBindStatus;
    public String maskRelatedMobile;
    public String extAccessToken;
    public String extInfoJson;
    public String extAccountId;
    public int platform;
    public boolean needAas;
    public String loginChannel;
    public String globalGameUserId;
    public boolean isFromA50;
    public String guestUdid;
    public boolean selected;
    /** Deposits are limited for the account: permitted at all, and up to a limit (in the smallest unit). */
    public boolean depositLimited;
    public boolean depositPermitted;
    public long depositLimit;
    public long depositTotal;
    /** The account name and password kept for a login without asking (null when not kept). */
    public String account;
    public String password;
    /** Logged in with the token kept (a logout clears it). */
    public boolean loggedIn;
    /** A whole account as a login answered it. */
    public boolean valid;
    /** The real-name state the server last gave: verified or not, the age, and its side data. */
    public Boolean realnameStatus;
    public Integer realnameAge;
    public String realnameMessage;
    public boolean realnameRequired;
    public int realnameLevel;
    public boolean guestFlag;
    public String tipMessage;
    public boolean balanceFlag;
    /** An account of another platform (not one of the library's own types). */
    public boolean isThirdParty;
    /** Bound to this game's account (the server named the uid it is bound to). */
    public boolean isBound;
    public boolean verified;
    public int accountType;
    /** How often the bind reminder comes: 0 never, 2 at every login, else at intervals. */
    public int loginMode;
    /** Where the account's generated avatar is kept. */
    public String avatarKey;
    /** When the token stops being good, in ms since 1970; 0 for never. */
    public long tokenExpireTime;
    /** A session login authorized the account. */
    public boolean authorized;
    /** A failed re-login of the account is retried at once, without asking. */
    public boolean autoRetry;
    /** When the user info was last checked, as the server answered it. */
    public long lastCheckTime;

    public AccountInfo() {
    }

    public AccountInfo(String devId, String userName, LoginResponse2 response) {
        this.deviceId = devId;
        this.userName = userName;
        this.uid = response.uid;
        this.token = response.token;
        this.type = response.loginType;
        this.loginType = response.loginType;
        this.serverLoginType = response.serverLoginType;
        this.bindUid = response.bindUid;
        this.clientUsername = response.clientUsername;
        this.displayName = response.displayName;
        this.nickname = response.nickname;
        this.avatarUrl = response.avatarUrl;
        this.realnameSet = response.realnameSet;
        this.realnameVerifyStatus = response.realnameVerifyStatus;
        this.mobileBindStatus = response.mobileBindStatus;
        this.maskRelatedMobile = response.maskRelatedMobile;
        this.extAccessToken = response.extAccessToken;
        this.extInfoJson = response.extInfoJson;
        this.extAccountId = response.extAccountId;
        this.platform = response.platform;
        this.needAas = response.needAas;
        this.loginChannel = response.loginChannel;
        this.globalGameUserId = response.globalGameUserId;
        this.isFromA50 = response.isFromA50;
        this.guestUdid = response.guestUdid;
        this.isThirdParty = loginType != AccountTypes.URS && loginType != AccountTypes.GUEST && loginType != AccountTypes.MOBILE;
        this.isBound = !TextUtils.isEmpty(bindUid);
        this.loggedIn = true;
        this.valid = !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    /**
     * The server has told whether the account is real-name verified.
     */
    public boolean hasRealnameStatus() {
        return realnameStatus != null;
    }

    /**
     * The account's real-name state is known: told by the server, or set at login.
     */
    public boolean hasRealnameInfo() {
        return realnameSet || hasRealnameStatus();
    }

    /**
     * The limited account has deposited its limit.
     */
    public boolean depositExceeded() {
        return depositTotal >= depositLimit;
    }

    /**
     * The name the account is shown by; with masked, a mobile number shows only its ends.
     */
    public String getAccountName(boolean masked) {
        String name = !TextUtils.isEmpty(clientUsername) ? clientUsername : userName;
        if (masked && name != null && name.matches("\\d{11}")) {
            return name.substring(0, 3) + "****" + name.substring(7);
        }
        return name;
    }

    /**
     * A guest with no mobile bound.
     */
    public boolean needsBind() {
        return loginType == AccountTypes.GUEST && maskRelatedMobile == null;
    }

    /**
     * The account's third-party data as the server takes it back, with its access token when
     * asked.
     */
    public String extraData(boolean withToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("ext_info", extInfoJson);
            json.put("ext_account_id", extAccountId);
            if (withToken) {
                json.put("ext_access_token", extAccessToken);
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    public boolean isTokenExpired() {
        return tokenExpireTime > 0 && tokenExpireTime < System.currentTimeMillis();
    }
}
