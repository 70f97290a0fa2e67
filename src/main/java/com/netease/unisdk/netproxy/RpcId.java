package com.netease.unisdk.netproxy;

import java.util.UUID;

/**
 * The x-rpc-id of one proxied request: fixed when made, unique among requests.
 */
public class RpcId {
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }
}
