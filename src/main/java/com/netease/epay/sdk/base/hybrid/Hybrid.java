package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The hybrid commands the SDK answers for its H5 pages, by name.
 */
public class Hybrid {
    private static final Map<String, Class<? extends FinanceHandler>> handlerTypes = new HashMap<>();

    public static void addHandlerType(String command, Class<? extends FinanceHandler> type) {
        handlerTypes.put(command, type);
    }

    /**
     * A new handler for the command, or null when the command is unknown.
     */
    public static FinanceHandler newHandler(String command) {
        Class<? extends FinanceHandler> type = handlerTypes.get(command);
        if (type == null) {
            return null;
        }
        try {
            return type.newInstance();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0501");
            return null;
        }
    }
}
