package com.netease.mpay;

/**
 * A host that shows the page title in an action bar of its own.
 */
public interface MpayActivity {
    void setActionBarTitle(String title);
}
