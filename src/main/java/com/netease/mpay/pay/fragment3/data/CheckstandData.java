package com.netease.mpay.pay.fragment3.data;

import com.netease.mpay.storage.module.AccountInfo;

/** The order checkstand 3 hands its channel selector. */
public class CheckstandData {
    public String orderId;
    public String amount;
    public AccountInfo userInfo;
}
