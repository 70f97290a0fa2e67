package com.netease.epay.sdk.base.api;

import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * What the liveness screens ask of the SDK.
 */
public interface ISTFaceService {
    void requestSDKPermission(SdkActivity activity, int requestCode, String... permissions);
}
