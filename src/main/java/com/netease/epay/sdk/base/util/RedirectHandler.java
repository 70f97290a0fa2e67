package com.netease.epay.sdk.base.util;

/**
 * A page that answers some failure codes by going to another page.
 */
public interface RedirectHandler {
    void handleRedirect(String redirectCode, String redirectMsg);

    boolean isRedirectOccur(String code);
}
