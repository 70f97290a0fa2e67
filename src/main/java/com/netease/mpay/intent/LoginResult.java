/*
 * Holds one login outcome as plain public fields and moves it between three sources: a server
 * LoginResponse2, a stored AccountInfo and an Intent bundle. Every constructor fills a
 * LoginResultBuilder and hands it to the private constructor, which copies each field and fixes
 * the result code to CODE_LOGIN. writeToBundle stores each field under its own RESULT_* key, and
 * the Intent constructor reads those same keys back, so the two must change together. devId is
 * never taken from the response or the account; callers pass it in.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.AccountInfo;

public class LoginResult extends IntentResult {

    /**
     * Account key: AuthCallbackIntentData looks up both the stored AccountInfo and the UserToken
     * by this value, and the guest recovery dialog and message center receive it.
     */
    public String uid;

    /**
     * Copied from the source as is. dispatchResult judges token presence from storage, not from
     * this field.
     */
    public String token;
    /**
     * loginType and serverLoginType are separate ints, each copied from the field of the same name
     * in the source; neither is derived from the other here.
     */
    public int loginType;
    public int serverLoginType;
    public String bindUid;

    /**
     * completeLogin passes clientUsername, loginType and maskRelatedMobile to the guest recovery
     * dialog, and passes nickname and avatarUrl to its show call.
     */
    public String clientUsername;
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
    /**
     * Only the Intent constructor sets isUsed. Results built from a server response or a stored
     * account leave it false, and writeToBundle then stores that false.
     */
    public boolean isUsed;
    public boolean needAas;
    public String loginChannel;
    public String globalGameUserId;
    public boolean isFromA50;
    public String guestUdid;
    /**
     * Not read from the response or the account. Each non-Intent constructor takes it as its own
     * argument; for example, loginWithUid passes the device store's devId.
     */
    public String devId;

    /**
     * Single funnel for all three public paths. It copies every builder field one for one, so a
     * builder field that was never set stays at Java's default: null for strings, 0 for ints and
     * false for booleans. super(CODE_LOGIN) gives the code that AuthCallbackIntentData passes to
     * IntentResult.fromBundle when it copies a login result.
     */
    private LoginResult(LoginResultBuilder builder) {
        super(CODE_LOGIN);
        this.devId = builder.devId;
        this.uid = builder.uid;
        this.token = builder.token;
        this.loginType = builder.loginType;
        this.serverLoginType = builder.serverLoginType;
        this.bindUid = builder.bindUid;
        this.clientUsername = builder.clientUsername;
        this.nickname = builder.nickname;
        this.avatarUrl = builder.avatarUrl;
        this.realnameSet = builder.realnameSet;
        this.realnameVerifyStatus = builder.realnameVerifyStatus;
        this.mobileBindStatus = builder.mobileBindStatus;
        this.maskRelatedMobile = builder.maskRelatedMobile;
        this.extAccessToken = builder.extAccessToken;
        this.extInfoJson = builder.extInfoJson;
        this.extAccountId = builder.extAccountId;
        this.platform = builder.platform;
        this.isUsed = builder.isUsed;
        this.needAas = builder.needAas;
        this.loginChannel = builder.loginChannel;
        this.globalGameUserId = builder.globalGameUserId;
        this.isFromA50 = builder.isFromA50;
        this.guestUdid = builder.guestUdid;
    }

    /**
     * Mutable collector whose setters each return this, so a constructor can fill it in one
     * chained expression. It holds the same field set as LoginResult. A new result field needs a
     * field here, a setter, a line in the private constructor, and matching lines in writeToBundle
     * and the Intent constructor.
     */
    public static class LoginResultBuilder {
        private String uid;
        private String token;
        private int loginType;
        private int serverLoginType;
        private String bindUid;
        private String clientUsername;
        private String nickname;
        private String avatarUrl;
        private boolean realnameSet;
        private int realnameVerifyStatus;
        private int mobileBindStatus;
        private String maskRelatedMobile;
        private String extAccessToken;
        private String extInfoJson;
        private String extAccountId;
        private int platform;
        private boolean isUsed;
        private boolean needAas;
        private String loginChannel;
        private String globalGameUserId;
        private boolean isFromA50;
        private String guestUdid;
        private String devId;

        public LoginResultBuilder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public LoginResultBuilder setBindUid(String bindUid) {
            this.bindUid = bindUid;
            return this;
        }

        public LoginResultBuilder setClientUsername(String clientUsername) {
            this.clientUsername = clientUsername;
            return this;
        }

        /**
         * Set by every constructor, taken either from the devId argument or from the RESULT_DEV_ID
         * key.
         */
        public LoginResultBuilder setDevId(String devId) {
            this.devId = devId;
            return this;
        }

        public LoginResultBuilder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public LoginResultBuilder setExtAccountId(String extAccountId) {
            this.extAccountId = extAccountId;
            return this;
        }

        public LoginResultBuilder setExtInfoJson(String extInfoJson) {
            this.extInfoJson = extInfoJson;
            return this;
        }

        public LoginResultBuilder setGlobalGameUserId(String globalGameUserId) {
            this.globalGameUserId = globalGameUserId;
            return this;
        }

        public LoginResultBuilder setGuestUdid(String guestUdid) {
            this.guestUdid = guestUdid;
            return this;
        }

        public LoginResultBuilder setLoginChannel(String loginChannel) {
            this.loginChannel = loginChannel;
            return this;
        }

        public LoginResultBuilder setMaskRelatedMobile(String maskRelatedMobile) {
            this.maskRelatedMobile = maskRelatedMobile;
            return this;
        }

        public LoginResultBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public LoginResultBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public LoginResultBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public LoginResultBuilder setMobileBindStatus(int mobileBindStatus) {
            this.mobileBindStatus = mobileBindStatus;
            return this;
        }

        public LoginResultBuilder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public LoginResultBuilder setRealnameSet(boolean realnameSet) {
            this.realnameSet = realnameSet;
            return this;
        }

        public LoginResultBuilder setServerLoginType(int serverLoginType) {
            this.serverLoginType = serverLoginType;
            return this;
        }

        public LoginResultBuilder setExtAccessToken(String extAccessToken) {
            this.extAccessToken = extAccessToken;
            return this;
        }

        /**
         * Like the other setters, it only stores the value, and the flag is carried unchanged from
         * source to result.
         */
        public LoginResultBuilder setIsFromA50(boolean isFromA50) {
            this.isFromA50 = isFromA50;
            return this;
        }

        public LoginResultBuilder setNeedAas(boolean needAas) {
            this.needAas = needAas;
            return this;
        }

        public LoginResultBuilder setRealnameVerifyStatus(int realnameVerifyStatus) {
            this.realnameVerifyStatus = realnameVerifyStatus;
            return this;
        }

        /**
         * The only setter that the LoginResponse2 and AccountInfo constructors skip; only the
         * Intent constructor calls it.
         */
        public LoginResultBuilder setIsUsed(boolean isUsed) {
            this.isUsed = isUsed;
            return this;
        }
    }

    /**
     * Builds a result from a server response: twenty-one fields come from the response, devId
     * comes from the argument, and isUsed is left false. A null loginResponse throws
     * NullPointerException on the first field read.
     */
    public LoginResult(String devId, LoginResponse2 loginResponse) {
        this(new LoginResultBuilder()
                .setDevId(devId)
                .setUid(loginResponse.uid)
                .setToken(loginResponse.token)
                .setLoginType(loginResponse.loginType)
                .setServerLoginType(loginResponse.serverLoginType)
                .setBindUid(loginResponse.bindUid)
                .setClientUsername(loginResponse.clientUsername)
                .setNickname(loginResponse.nickname)
                .setAvatarUrl(loginResponse.avatarUrl)
                .setRealnameSet(loginResponse.realnameSet)
                .setRealnameVerifyStatus(loginResponse.realnameVerifyStatus)
                .setMobileBindStatus(loginResponse.mobileBindStatus)
                .setMaskRelatedMobile(loginResponse.maskRelatedMobile)
                .setExtAccessToken(loginResponse.extAccessToken)
                .setExtInfoJson(loginResponse.extInfoJson)
                .setExtAccountId(loginResponse.extAccountId)
                .setPlatform(loginResponse.platform)
                .setNeedAas(loginResponse.needAas)
                .setLoginChannel(loginResponse.loginChannel)
                .setGlobalGameUserId(loginResponse.globalGameUserId)
                .setIsFromA50(loginResponse.isFromA50)
                .setGuestUdid(loginResponse.guestUdid));
    }

    /**
     * Builds a result from a stored account with the same twenty-one field copies as the response
     * constructor. loginWithUid reaches this only after checking that the account exists and its
     * token is non-empty, and dispatchResult then repeats that lookup by uid.
     */
    public LoginResult(String devId, AccountInfo accountInfo) {
        this(new LoginResultBuilder()
                .setDevId(devId)
                .setUid(accountInfo.uid)
                .setToken(accountInfo.token)
                .setLoginType(accountInfo.loginType)
                .setServerLoginType(accountInfo.serverLoginType)
                .setBindUid(accountInfo.bindUid)
                .setClientUsername(accountInfo.clientUsername)
                .setNickname(accountInfo.nickname)
                .setAvatarUrl(accountInfo.avatarUrl)
                .setRealnameSet(accountInfo.realnameSet)
                .setRealnameVerifyStatus(accountInfo.realnameVerifyStatus)
                .setMobileBindStatus(accountInfo.mobileBindStatus)
                .setMaskRelatedMobile(accountInfo.maskRelatedMobile)
                .setExtAccessToken(accountInfo.extAccessToken)
                .setExtInfoJson(accountInfo.extInfoJson)
                .setExtAccountId(accountInfo.extAccountId)
                .setPlatform(accountInfo.platform)
                .setNeedAas(accountInfo.needAas)
                .setLoginChannel(accountInfo.loginChannel)
                .setGlobalGameUserId(accountInfo.globalGameUserId)
                .setIsFromA50(accountInfo.isFromA50)
                .setGuestUdid(accountInfo.guestUdid));
    }

    /**
     * Writes all twenty-three fields, each under its own RESULT_* key. This method and the Intent
     * constructor are the two halves of the bundle round trip, so a key written here but not read
     * there, or read under a different key, loses that field in the copy.
     */
    @Override
    void writeToBundle(Bundle bundle) {
        IntentData.putString(bundle, IntentKey.RESULT_DEV_ID, devId);
        IntentData.putString(bundle, IntentKey.RESULT_UID, uid);

        IntentData.putString(bundle, IntentKey.RESULT_TOKEN, token);
        // Ints such as loginType, platform and the status values are stored as they are; no
        // mapping happens here, so the reader gets the same numbers back.
        IntentData.putInt(bundle, IntentKey.RESULT_LOGIN_TYPE, loginType);
        IntentData.putInt(bundle, IntentKey.RESULT_SERVER_LOGIN_TYPE, serverLoginType);
        IntentData.putString(bundle, IntentKey.RESULT_BIND_UID, bindUid);

        IntentData.putString(bundle, IntentKey.RESULT_CLIENT_USERNAME, clientUsername);
        IntentData.putString(bundle, IntentKey.RESULT_NICKNAME, nickname);
        IntentData.putString(bundle, IntentKey.RESULT_AVATAR_URL, avatarUrl);

        IntentData.putBoolean(bundle, IntentKey.RESULT_REALNAME_SET, realnameSet);
        IntentData.putInt(bundle, IntentKey.RESULT_REALNAME_VERIFY_STATUS, realnameVerifyStatus);
        IntentData.putInt(bundle, IntentKey.RESULT_MOBILE_BIND_STATUS, mobileBindStatus);
        IntentData.putString(bundle, IntentKey.RESULT_MASK_RELATED_MOBILE, maskRelatedMobile);
        IntentData.putString(bundle, IntentKey.RESULT_EXT_ACCESS_TOKEN, extAccessToken);
        IntentData.putString(bundle, IntentKey.RESULT_EXT_INFO_JSON, extInfoJson);
        IntentData.putString(bundle, IntentKey.RESULT_EXT_ACCOUNT_ID, extAccountId);
        IntentData.putInt(bundle, IntentKey.RESULT_PLATFORM, platform);
        // Written even when the source path never set it, so a result made from a server response
        // always carries false here.
        IntentData.putBoolean(bundle, IntentKey.RESULT_IS_USED, isUsed);
        IntentData.putBoolean(bundle, IntentKey.RESULT_NEED_AAS, needAas);
        IntentData.putString(bundle, IntentKey.RESULT_LOGIN_CHANNEL, loginChannel);
        IntentData.putString(bundle, IntentKey.RESULT_GLOBAL_GAME_USER_ID, globalGameUserId);
        IntentData.putBoolean(bundle, IntentKey.RESULT_IS_FROM_A50, isFromA50);
        IntentData.putString(bundle, IntentKey.RESULT_GUEST_UDID, guestUdid);
    }

    /**
     * Rebuilds a result from an intent's extras by reading each RESULT_* key that writeToBundle
     * writes, through the same builder, so the private constructor still sets CODE_LOGIN. This is
     * the only path that sets isUsed, and AuthCallbackIntentData uses the uid read here for its
     * storage lookups.
     */
    protected LoginResult(Intent intent) {
        this(new LoginResultBuilder()
                .setDevId(IntentData.getString(intent, IntentKey.RESULT_DEV_ID))
                .setUid(IntentData.getString(intent, IntentKey.RESULT_UID))
                .setToken(IntentData.getString(intent, IntentKey.RESULT_TOKEN))
                .setLoginType(IntentData.getInt(intent, IntentKey.RESULT_LOGIN_TYPE))
                .setServerLoginType(IntentData.getInt(intent, IntentKey.RESULT_SERVER_LOGIN_TYPE))
                .setBindUid(IntentData.getString(intent, IntentKey.RESULT_BIND_UID))
                .setClientUsername(IntentData.getString(intent, IntentKey.RESULT_CLIENT_USERNAME))
                .setNickname(IntentData.getString(intent, IntentKey.RESULT_NICKNAME))
                .setAvatarUrl(IntentData.getString(intent, IntentKey.RESULT_AVATAR_URL))
                .setRealnameSet(IntentData.getBoolean(intent, IntentKey.RESULT_REALNAME_SET))
                .setRealnameVerifyStatus(IntentData.getInt(intent, IntentKey.RESULT_REALNAME_VERIFY_STATUS))
                .setMobileBindStatus(IntentData.getInt(intent, IntentKey.RESULT_MOBILE_BIND_STATUS))
                .setMaskRelatedMobile(IntentData.getString(intent, IntentKey.RESULT_MASK_RELATED_MOBILE))
                .setExtAccessToken(IntentData.getString(intent, IntentKey.RESULT_EXT_ACCESS_TOKEN))
                .setExtInfoJson(IntentData.getString(intent, IntentKey.RESULT_EXT_INFO_JSON))
                .setExtAccountId(IntentData.getString(intent, IntentKey.RESULT_EXT_ACCOUNT_ID))
                .setPlatform(IntentData.getInt(intent, IntentKey.RESULT_PLATFORM))
                .setIsUsed(IntentData.getBoolean(intent, IntentKey.RESULT_IS_USED))
                .setNeedAas(IntentData.getBoolean(intent, IntentKey.RESULT_NEED_AAS))
                .setLoginChannel(IntentData.getString(intent, IntentKey.RESULT_LOGIN_CHANNEL))
                .setGlobalGameUserId(IntentData.getString(intent, IntentKey.RESULT_GLOBAL_GAME_USER_ID))
                .setIsFromA50(IntentData.getBoolean(intent, IntentKey.RESULT_IS_FROM_A50))
                .setGuestUdid(IntentData.getString(intent, IntentKey.RESULT_GUEST_UDID)));
    }

}
