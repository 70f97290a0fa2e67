package com.netease.mpay.pay.activity.state;

/**
 * What waits on an Alipay payment made through a cloud-game host: when one is set, a cloud
 * answer tells it that the payment's result is now awaited.
 */
public class AlipayStateHolder {
    public static WaitHandle waitHandle;

    public interface WaitHandle {
        void setWaiting(boolean waiting);
    }
}
