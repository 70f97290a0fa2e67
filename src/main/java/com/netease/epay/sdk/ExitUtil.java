/*
 * Closes every SDK page, destroys all controllers, then hands an EpayEvent to the callback that
 * registerCallBack stored; failCallback builds that event from a failure code and message.
 */
package com.netease.epay.sdk;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;

/**
 * Leaving the SDK: every SDK page closes, every controller ends, and the product's callback gets
 * the result.
 */
public class ExitUtil {
    private static EpayBiz biz;
    private static EpayCallBack callBack;

    public static void registerCallBack(EpayBiz epayBiz, EpayCallBack epayCallBack) {
        biz = epayBiz;
        callBack = epayCallBack;
    }

    public static void failCallback(String code, String msg) {
        // The registered business wins over CoreData.biz; with neither set, the event's biztype is
        // 0.
        EpayBiz current = biz != null ? biz : CoreData.biz;
        clearAll(new EpayEvent(current == null ? 0 : current.type(), code, msg, null));
    }

    public static void clearAll(EpayEvent event) {
        FrameworkActivityManager.getInstance().finishAll();
        ControllerRouter.destroyAll();
        // Without a registered callback the pages and controllers still close, but the result goes
        // nowhere.
        if (callBack != null) {
            callBack.result(event);
        }
    }
}
