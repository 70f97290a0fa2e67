package com.netease.epay.sdk.finger;

import com.netease.epay.sdk.base.event.BaseEvent;

/**
 * The outcome of a fingerprint operation; a query also says whether fingerprint pay may be shown,
 * is opened and may be set.
 */
public class FingerEvent extends BaseEvent {
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    public FingerEvent(String code, String msg) {
        super(code, msg);
    }
}
