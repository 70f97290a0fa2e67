package com.netease.mpay.server.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A deposit order: its id, its price and the channels it may be paid through.
 */
public class DepositOrderResp {
    public String orderId;
    public String price;
    public List<OrderInit.PayChannel> channels = new ArrayList<>();
    public String defaultChannelId;
    /** The balance the account holds (points). */
    public int balance;
    /** How many channels the main list shows (0: its own choice). */
    public int channelHint;
}
