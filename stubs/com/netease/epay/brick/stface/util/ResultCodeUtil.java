/*
 * Stand-in for the liveness wrapper's result-code helper (the wrapper is not served): a code's
 * string form and the notice shown for it.
 */
package com.netease.epay.brick.stface.util;

import android.content.Context;

import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

public class ResultCodeUtil {
    public static String resultCodeToString(ResultCode code) {
        return code == null ? null : code.name();
    }

    public static String getMapErrorNotice(Context context, ResultCode code) {
        if (code == null) {
            return "刷脸失败";
        }
        switch (code) {
            case STID_E_LICENSE_FILE_NOT_FOUND:
                return "授权文件不存在";
            case STID_E_LICENSE_INVALID:
            case STID_E_LICENSE_EXPIRE:
            case STID_E_LICENSE_BUNDLE_ID_INVALID:
                return "授权文件无效";
            case STID_E_DETECTION_MODEL_FILE_NOT_FOUND:
            case STID_E_MODEL_FILE_NOT_FOUND:
                return "模型文件不存在";
            case STID_E_TIMEOUT:
                return "检测超时";
            case STID_E_CAPABILITY_NOT_SUPPORTED:
                return "设备不支持刷脸";
            default:
                return "刷脸失败";
        }
    }
}
