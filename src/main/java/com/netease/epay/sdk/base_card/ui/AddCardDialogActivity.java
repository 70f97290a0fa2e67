/*
 * A transparent page over the add-card page that shows one dialog fragment (the retain dialog)
 * and closes with it.
 */
package com.netease.epay.sdk.base_card.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.ui.SdkActivity;

public class AddCardDialogActivity extends SdkActivity {
    private static DialogFragment pending;

    public static void startActivity(Activity activity, DialogFragment fragment) {
        pending = fragment;
        activity.startActivity(new Intent(activity, AddCardDialogActivity.class));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        DialogFragment fragment = pending;
        pending = null;
        if (fragment == null) {
            finish();
            return;
        }
        fragment.show(getSupportFragmentManager(), "addCardDialog");
    }
}
