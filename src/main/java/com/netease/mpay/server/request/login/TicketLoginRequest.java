package com.netease.mpay.server.request.login;

import com.netease.mpay.deeplink.DeepLinkInfo;

/**
 * Logs in with a ticket another app handed over.
 */
public class TicketLoginRequest extends LoginRequest {
    public TicketLoginRequest(String appId, String devId, DeepLinkInfo deepLink) {
        super("/mpay/oauth/ticket", devId);
        put("ticket", deepLink.ticket);
        put("source", deepLink.source);
    }
}
