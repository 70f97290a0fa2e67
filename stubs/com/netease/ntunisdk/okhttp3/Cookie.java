/*
 * Stand-in for the okhttp 3 copy shaded into com.netease.ntunisdk.okhttp3: a thin class that hands on to the
 * served okhttp 3.12 (com.squareup.okhttp3:okhttp), with only the members the first commit calls.
 */
package com.netease.ntunisdk.okhttp3;

public class Cookie {
    final okhttp3.Cookie delegate;

    Cookie(okhttp3.Cookie delegate) {
        this.delegate = delegate;
    }

    public String name() {
        return delegate.name();
    }

    public String value() {
        return delegate.value();
    }
}
