/*
 * Carries a checkstand's launch data on top of PayIntentBase's: the game server, the pay session
 * token, the order id, and the designated channel with its strict flag. The code-side constructor
 * fills these and passes the uid and hasResultPage to the base. writeToBundle stores each field
 * under its own key after the base's extras, and the Intent constructor reads them back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * What a checkstand is started with: the game server, the pay session and its order, and a
 * channel the game wants used (strictly: no other).
 */
public class CheckstandIntentParams extends PayIntentBase {
    private static final String KEY_SERVER_ID = "mpay__pay_server_id";
    private static final String KEY_SESSION_TOKEN = "mpay__pay_session_token";
    private static final String KEY_ORDER_ID = "mpay__pay_order_id";
    private static final String KEY_DESIGNATED_CHANNEL = "mpay__pay_designated_channel";
    private static final String KEY_STRICT_DESIGNATION = "mpay__pay_strict_designation";
    private static final String KEY_NEED_CONFIRMATION = "mpay__pay_need_confirmation";

    public final String serverId;
    public final String sessionToken;
    public final String orderId;
    public final String designatedChannel;
    public final boolean strictDesignation;
    public final boolean needConfirmation;

    public CheckstandIntentParams(CommonData data, String uid, String serverId, String sessionToken, String orderId,
                                  String designatedChannel, boolean strictDesignation, boolean hasResultPage) {
        super(data, uid, hasResultPage);
        this.serverId = serverId;
        this.sessionToken = sessionToken;
        this.orderId = orderId;
        this.designatedChannel = designatedChannel;
        this.strictDesignation = strictDesignation;
        // This constructor never asks for confirmation; only an intent carrying
        // KEY_NEED_CONFIRMATION set to true yields true.
        this.needConfirmation = false;
    }

    public CheckstandIntentParams(Intent intent) {
        super(intent);
        this.serverId = intent.getStringExtra(KEY_SERVER_ID);
        this.sessionToken = intent.getStringExtra(KEY_SESSION_TOKEN);
        this.orderId = intent.getStringExtra(KEY_ORDER_ID);
        this.designatedChannel = intent.getStringExtra(KEY_DESIGNATED_CHANNEL);
        // Absent boolean extras read as false, so a missing strict flag means the designated
        // channel is not enforced strictly.
        this.strictDesignation = intent.getBooleanExtra(KEY_STRICT_DESIGNATION, false);
        this.needConfirmation = intent.getBooleanExtra(KEY_NEED_CONFIRMATION, false);
    }

    /**
     * serverId is the only field with a getter; the rest are read as public fields.
     */
    public String getServerId() {
        return serverId;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        bundle.putString(KEY_SERVER_ID, serverId);
        bundle.putString(KEY_SESSION_TOKEN, sessionToken);
        bundle.putString(KEY_ORDER_ID, orderId);
        bundle.putString(KEY_DESIGNATED_CHANNEL, designatedChannel);
        bundle.putBoolean(KEY_STRICT_DESIGNATION, strictDesignation);
        bundle.putBoolean(KEY_NEED_CONFIRMATION, needConfirmation);
    }
}
