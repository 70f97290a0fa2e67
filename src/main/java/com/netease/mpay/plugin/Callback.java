package com.netease.mpay.plugin;

/**
 * The answer of a host program's command: a code and its text.
 */
public interface Callback {
    void invoke(int code, String result);
}
