/*
 * Carries one message id through an intent. It is built with the id for sending, rebuilt from the
 * received intent, and written under the key the reading constructor looks up.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The detail page of one game message: the message's id.
 */
public class MessageDetailIntent extends IntentData {
    public final String messageId;

    public MessageDetailIntent(CommonData data, String messageId) {
        super(data);
        this.messageId = messageId;
    }

    public MessageDetailIntent(Intent intent) {
        super(intent);
        this.messageId = getString(intent, IntentKey.MESSAGE_ID);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.MESSAGE_ID, messageId);
    }
}
