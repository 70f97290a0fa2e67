/*
 * Transparent screen that hosts FingerprintVerifyFragment for the "finger" controller.
 * gotoFingerprintActivity packs templateId, type and uuid into the intent. On first creation with
 * type OPEN_DIRECT, the screen first generates a token, tied to the controller's accountId when
 * one is set. It then shows the fragment with the uuid.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.wallet.R;

/**
 * Transparent page of the fingerprint prompt (FingerprintVerifyFragment). Opening directly first
 * makes the account's token, which the passed prompt then opens at the server.
 */
public class FingerprintActivity extends SdkActivity {

    public static void gotoFingerprintActivity(Context context, int templateId, int type, String uuid) {
        Bundle extras = new Bundle();
        extras.putInt("templateId", templateId);
        extras.putInt("type", type);
        extras.putString("uuid", uuid);
        JumpUtil.go2Activity(context, FingerprintActivity.class, extras);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // On re-creation from saved state the method returns here, so neither a second token nor a
        // second fragment is made.
        if (savedInstanceState != null) {
            return;
        }
        // An absent type counts as VERIFY, which skips token generation.
        if (getIntent().getIntExtra("type", FingerController.VERIFY) == FingerController.OPEN_DIRECT) {
            FingerController controller = (FingerController) com.netease.epay.sdk.controller.ControllerRouter.getController("finger");
            FingerPrintHelper helper = new FingerPrintHelper(this);
            if (controller != null && !android.text.TextUtils.isEmpty(controller.accountId)) {
                helper.setRequestAccountId(controller.accountId);
            }
            helper.generateToken();
        }
        new FingerprintVerifyFragment().show(this, getIntent().getStringExtra("uuid"));
    }

    @Override
    public String getControllerAction() {
        return "finger";
    }
}
