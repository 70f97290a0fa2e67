/*
 * Stand-in for the mobile-link SDK's callback (the SDK is not available here): asked when the
 * related (mobile-linked) login is turned off for the account; true ends the link flow.
 */
package com.netease.mobile.link.relatelogin;

public interface OnRelatedLoginDisabledCallback {
    boolean onRelatedLoginDisabled();
}
