package com.netease.mpay.bridge.a50;

import com.netease.mpay.Logger;

/**
 * The A50 host program gave no ticket.
 */
public class A50Exception extends Exception {
    public A50Exception(String message) {
        super(message);
    }

    public void log() {
        Logger.logException(this);
    }
}
