/*
 * Tells whether a bound card pays with an SMS code that its bank sends: 1 means the cashier goes
 * straight to the SMS screen, any other value runs the card's verify policies.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.model.Card;

public class BankSendSmsCheck {

    public static int getBankCheck(Card card) {
        return card == null ? 0 : card.bankCheck;
    }
}
