package com.netease.epay.sdk.face.ui;

import android.Manifest;

import com.netease.epay.sdk.face.util.FaceWebankHelper;

/**
 * Start screen of the Tencent cloud face check: with the camera allowed, the identity upload and
 * the SDK's login and verify run through FaceWebankHelper.
 */
public class FaceBeginWebankActivity extends FaceBeginBaseActivity {

    @Override
    protected void onNextButtonClick() {
        requestSDKPermission(REQ_CODE_FACE, Manifest.permission.CAMERA);
    }

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        if (requestCode == REQ_CODE_FACE) {
            new FaceWebankHelper(this).uploadIndifityInfo();
        }
    }
}
