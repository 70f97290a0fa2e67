package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.core.BaseData;

/**
 * The SDK's data point: an action with its code and text, stamped with the SDK's ids.
 */
public class SdkDataPointWrapper extends SWBuilder {
    public SdkDataPointWrapper(String action, String code, String desc) {
        action(action).errorCode(code).errorDes(desc);
        extra("uuid", BaseData.uuid_HABO);
    }
}
