package com.netease.epay.sdk.base.event;

/**
 * What the SDK hands back to the product's EpayCallBack when it exits.
 */
public class EpayEvent {
    public int biztype;
    public boolean isSucc;
    public String code;
    public String desp;
    public Object obj;
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    public EpayEvent() {
    }

    public EpayEvent(int biztype, String code, String desp, Object obj) {
        this.biztype = biztype;
        this.code = code;
        this.desp = desp;
        this.obj = obj;
        this.isSucc = "000000".equals(code);
    }
}
