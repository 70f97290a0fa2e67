package com.netease.epay.sdk.face.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The Tencent cloud face SDK's errors as the wallet's codes, and which may be retried; also which
 * server codes of the result query may be retried.
 */
public class WebankErrorUtil {
    public static class ErrorInfo {
        public final String mappingErrorCode;
        public final String mappingErrorMsg;
        public final boolean isNeedRetry;

        ErrorInfo(String code, String msg, boolean retry) {
            mappingErrorCode = code;
            mappingErrorMsg = msg;
            isNeedRetry = retry;
        }
    }

    private static final Map<String, ErrorInfo> errors = new HashMap<>();

    static {
        errors.put("11000", new ErrorInfo("FC01a1", "刷脸参数有误", false));
        errors.put("11001", new ErrorInfo("FC01a3", "刷脸授权无效", false));
        errors.put("41002", new ErrorInfo("FC0102", "无法打开相机", false));
        errors.put("41101", new ErrorInfo("FC01a2", "网络异常，请重试", true));
        errors.put("41102", new ErrorInfo("FC01a4", "刷脸超时，请重试", true));
    }

    public static ErrorInfo getErrorInfo(String code) {
        return code == null ? null : errors.get(code);
    }

    public static boolean isNeedRetry(String serverCode) {
        return "090107".equals(serverCode) || "090108".equals(serverCode) || "090109".equals(serverCode);
    }
}
