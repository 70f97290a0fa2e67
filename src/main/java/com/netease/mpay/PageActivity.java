package com.netease.mpay;

/**
 * A host that names the page it shows (for tracking) and can mark it ignored.
 */
public interface PageActivity {
    String getPageName();

    void setPageName(String pageName);

    void setIgnored(boolean ignored);
}
