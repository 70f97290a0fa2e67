package com.netease.mpay.storage.module;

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
    public boolean verified;
    /** The real-name state and balance flags the server last gave (RealnameTask). */
    public int realnameStatus;
    public String realnameMessage;
    public boolean realnameRequired;
    public int realnameLevel;
    public boolean guestFlag;
    public int accountType;
    public String tipMessage;
    public boolean balanceFlag;
    /** How often the bind reminder comes: 0 never, 2 at every login, else at intervals. */
    public int loginMode;
    /** Where the account's generated avatar is kept. */
    public String avatarKey;
    /** When the token stops being good, in ms since 1970; 0 for never. */
    public long tokenExpireTime;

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
