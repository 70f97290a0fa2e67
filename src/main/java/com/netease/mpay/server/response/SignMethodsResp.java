package com.netease.mpay.server.response;

/**
 * The answer that the account may sign a pay contract (nothing of it is read).
 */
public class SignMethodsResp {
}
