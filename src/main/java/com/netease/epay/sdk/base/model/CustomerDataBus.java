/*
 * Merges later session data into this bus field by field: updateParams copies only what the other
 * bus has set, so a partial update never clears a known value.
 */
package com.netease.epay.sdk.base.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 * The data of one caller's session that requests carry: session, order, account, cookie.
 */
public class CustomerDataBus {
    public String sessionId;
    public String orderId;
    public String originOrderId;
    public String orderPlatformId;
    public String accountId;
    public String coreAccountId;
    public String displayAccountId;
    public String crosId;
    public String epayCookie;
    public String originEpayCookie;
    public String extraJsonData;
    public long timeStamp;
    public boolean merchantEwallet;
    public UserCredentialsInternal userCredentials;

    public UserCredentialsInternal.LoginType getUserLoginType() {
        // Null when no credentials were given.
        return userCredentials == null ? null : userCredentials.loginType;
    }

    public boolean isMerChantEwallet() {
        return merchantEwallet;
    }

    /**
     * Takes over the fields the other bus has set.
     */
    public void updateParams(CustomerDataBus other) {
        // A null bus changes nothing.
        if (other == null) {
            return;
        }
        // A string is taken only when non-empty; e.g. other.orderId "" keeps the current orderId,
        // while "B2" replaces it.
        if (!TextUtils.isEmpty(other.sessionId)) sessionId = other.sessionId;
        if (!TextUtils.isEmpty(other.orderId)) orderId = other.orderId;
        if (!TextUtils.isEmpty(other.originOrderId)) originOrderId = other.originOrderId;
        if (!TextUtils.isEmpty(other.orderPlatformId)) orderPlatformId = other.orderPlatformId;
        if (!TextUtils.isEmpty(other.accountId)) accountId = other.accountId;
        if (!TextUtils.isEmpty(other.coreAccountId)) coreAccountId = other.coreAccountId;
        if (!TextUtils.isEmpty(other.displayAccountId)) displayAccountId = other.displayAccountId;
        if (!TextUtils.isEmpty(other.crosId)) crosId = other.crosId;
        if (!TextUtils.isEmpty(other.epayCookie)) epayCookie = other.epayCookie;
        if (!TextUtils.isEmpty(other.originEpayCookie)) originEpayCookie = other.originEpayCookie;
        if (!TextUtils.isEmpty(other.extraJsonData)) extraJsonData = other.extraJsonData;
        // A zero timestamp counts as unset.
        if (other.timeStamp != 0) timeStamp = other.timeStamp;
        // The credentials object is shared, not copied.
        if (other.userCredentials != null) userCredentials = other.userCredentials;
        // The flag can only turn on: true on either side stays true, so a merge never resets it to
        // false.
        merchantEwallet = merchantEwallet || other.merchantEwallet;
    }
}
