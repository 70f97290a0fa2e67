package com.netease.mpay.server.response;

import com.netease.mpay.storage.module.EntryList;
import com.netease.mpay.storage.module.StateRecord;

/**
 * The user center's answer for a logged-in account: its entries and their state.
 */
public class LoginResponse {
    public EntryList entries;
    public StateRecord state;
}
