/*
 * Lets a fragment shown in PayingActivity take the back key before the activity does.
 */
package com.netease.epay.sdk.pay.listener;

public interface BackPressedListener {

    /**
     * True when the fragment handled the press, so the activity does nothing more.
     */
    boolean handleBackPressed();
}
