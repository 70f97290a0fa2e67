/*
 * Translates result codes from the SenseTime liveness SDK, in the string form that ResultCodeUtil
 * gives them, into this SDK's FC01A-series error codes. The table is built once when the class
 * loads and is only read afterwards.
 */
package com.netease.epay.sdk.face.util;

import com.netease.epay.brick.stface.util.ResultCodeUtil;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

import java.util.HashMap;
import java.util.Map;

public class StErrorUtil {
    /**
     * Keys are the string forms of the ResultCode constants, so lookups must pass the same
     * ResultCodeUtil.resultCodeToString output. The double-brace form builds an anonymous HashMap
     * subclass and fills it in its initialiser.
     */
    private static Map<String, String> errorMap = new HashMap<String, String>() {{
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_DETECTION_MODEL_FILE_NOT_FOUND), "FC01A1");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_LICENSE_FILE_NOT_FOUND), "FC01A0");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_CALL_API_IN_WRONG_STATE), "FC01A2");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_LICENSE_INVALID), "FC01A3");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_MODEL_INVALID), "FC01A4");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_LICENSE_BUNDLE_ID_INVALID), "FC01A5");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_LICENSE_EXPIRE), "FC01A6");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_LICENSE_VERSION_MISMATCH), "FC01A7");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_LICENSE_PLATFORM_NOT_SUPPORTED), "FC01A8");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_MODEL_FILE_NOT_FOUND), "FC01A9");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND), "FC01AA");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND), "FC01AB");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND), "FC01AC");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_MODEL_EXPIRE), "FC01AE");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_TIMEOUT), "FC01AF");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_SERVER_ACCESS), "FC01AG");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_CHECK_CONFIG_FAIL), "FC01AH");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_NOFACE_DETECTED), "FC01AI");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_FACE_COVERED), "FC01AJ");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_DETECT_FAIL), "FC01AK");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_HACK), "FC01AL");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_SERVER_TIMEOUT), "FC01AM");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_SERVER_DETECT_FAIL), "FC01AN");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_CAPABILITY_NOT_SUPPORTED), "FC01AP");
        put(ResultCodeUtil.resultCodeToString(ResultCode.STID_E_INVALID_ARGUMENTS), "FC01AQ");
    }};

    public static String stdMappingCode(String stCodeStr) {
        // Returns the mapped code when the key is known and the input unchanged otherwise, so
        // unmapped codes still pass through to callers; a null input returns null, since no null
        // key is stored.
        if (errorMap.containsKey(stCodeStr)) {
            return errorMap.get(stCodeStr);
        } else {
            return stCodeStr;
        }
    }
}
