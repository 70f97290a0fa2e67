package com.netease.ntunisdk.okhttp3;

import java.io.IOException;

/**
 * Thin stand-in for the shaded OkHttp copy the SDK names (com.netease.ntunisdk.okhttp3): it hands
 * on to the real okhttp3 3.12 from Maven Central. Only the members the callers use.
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
