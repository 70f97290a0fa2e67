/*
 * Stand-in for the MAuth open SDK's entry (not served by Maven Central). The MAuth app is not
 * rebuilt: sendAuth opens it with the calling app's package; the app answers by starting this
 * SDK's MAuthEntryActivity with "res_code" and "auth_code", which hands the answer to the
 * listener of the pending request. Without the app the listener hears a failure at once.
 */
package com.mostone.open.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

public class MAuthApi {
    public static final String ACTION_AUTH = "com.mostone.open.action.AUTH";
    static MAuthListener pending;

    private final Context context;

    private MAuthApi(Context context) {
        this.context = context;
    }

    public static MAuthApi get(Context context) {
        return new MAuthApi(context);
    }

    public void sendAuth(BeanMAuth.Req req, MAuthListener listener) {
        pending = listener;
        Intent intent = new Intent(ACTION_AUTH).putExtra("caller", context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            pending = null;
            listener.onResult(new BeanMAuth.Resp(-1, null));
        }
    }
}
