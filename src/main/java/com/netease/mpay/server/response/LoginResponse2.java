/*
 * Parses a login answer into plain public fields. Absent strings become null, absent numbers 0 and
 * absent flags false.
 */
package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The server's answer to a login: the account and its token.
 */
public class LoginResponse2 {
    public String uid;
    public String token;
    public int loginType;
    public int serverLoginType;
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
    /** The id of the account's newest security message (0: none). */
    public long securityMessageId;

    public static LoginResponse2 parse(JSONObject json) {
        // Fields are read from the nested user object when there is one. Otherwise they are read
        // from the top level, so {"id":"u1"} and {"user":{"id":"u1"}} give the same uid.
        JSONObject user = json.optJSONObject("user");
        if (user == null) {
            user = json;
        }
        LoginResponse2 response = new LoginResponse2();
        response.uid = user.optString("id", null);
        response.token = user.optString("token", null);
        response.loginType = user.optInt("login_type");
        // This field defaults to the login type read just before it, so loginType must be set
        // first. An answer with login_type 3 and no server_login_type gives 3 for both.
        response.serverLoginType = user.optInt("server_login_type", response.loginType);
        response.bindUid = user.optString("bind_uid", null);
        response.clientUsername = user.optString("client_username", null);
        response.displayName = user.optString("display_name", null);
        response.nickname = user.optString("nickname", null);
        response.avatarUrl = user.optString("avatar_url", null);
        response.realnameSet = user.optBoolean("realname_set");
        response.realnameVerifyStatus = user.optInt("realname_verify_status");
        response.mobileBindStatus = user.optInt("mobile_bind_status");
        response.maskRelatedMobile = user.optString("mask_related_mobile", null);
        response.extAccessToken = user.optString("ext_access_token", null);
        response.extInfoJson = user.optString("ext_info", null);
        response.extAccountId = user.optString("ext_account_id", null);
        response.platform = user.optInt("platform");
        response.needAas = user.optBoolean("need_aas");
        response.loginChannel = user.optString("login_channel", null);
        response.globalGameUserId = user.optString("global_game_user_id", null);
        response.guestUdid = user.optString("guest_udid", null);
        // optLong gives 0 when the field is absent, which the field's own comment reads as no
        // message.
        response.securityMessageId = user.optLong("security_message_id");
        return response;
    }
}
