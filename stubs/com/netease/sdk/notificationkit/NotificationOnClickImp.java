package com.netease.sdk.notificationkit;

/**
 * Stand-in for NetEase's notification kit (outside code, not served): the buttons of a bar registered with one.
 */
public interface NotificationOnClickImp {
    void continueDonwload();

    void pauseDownload();
}
