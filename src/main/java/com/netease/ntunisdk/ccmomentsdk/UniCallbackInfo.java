package com.netease.ntunisdk.ccmomentsdk;

/**
 * What a handler in UniCcMomentImplV2 tells the channel about its answer: the response code and
 * message, and whether the answer goes to the game now (on return of extendFunc) or later.
 */
public class UniCallbackInfo {
    public int respCode = 0;
    public String respMsg = "";
    public boolean callbackNow = true;
}
