package com.netease.epay.sdk.face.util;

import com.netease.epay.sdk.base.api.ISTFaceService;
import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * The SDK's side of the liveness screens: permissions through the SDK page.
 */
public class FaceHandler implements ISTFaceService {
    @Override
    public void requestSDKPermission(SdkActivity activity, int requestCode, String... permissions) {
        activity.requestSDKPermission(requestCode, permissions);
    }
}
