/*
 * Stand-in for the MAuth open SDK's reply activity (not served by Maven Central): the MAuth app
 * starts it with its answer; the pending request's listener hears it, then it closes.
 */
package com.mostone.open.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

public class MAuthEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MAuthListener listener = MAuthApi.pending;
        MAuthApi.pending = null;
        if (listener != null) {
            listener.onResult(new BeanMAuth.Resp(getIntent().getIntExtra("res_code", -1), getIntent().getStringExtra("auth_code")));
        }
        finish();
    }
}
