package com.netease.epay.sdk.finger;

import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * Hands a fingerprint request's outcome to the running "finger" controller.
 */
class FingerRequests {
    static void deal(FingerEvent event) {
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
