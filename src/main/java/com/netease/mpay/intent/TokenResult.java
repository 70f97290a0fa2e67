package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * A page ended with a ticket for the chosen account.
 */
public class TokenResult extends IntentResult {
    public static final int CODE_TOKEN = 1005;
    public final String ticket;

    public TokenResult(String ticket) {
        super(CODE_TOKEN);
        this.ticket = ticket;
    }

    @Override
    void writeToBundle(Bundle bundle) {
        bundle.putString("ticket", ticket);
    }
}
