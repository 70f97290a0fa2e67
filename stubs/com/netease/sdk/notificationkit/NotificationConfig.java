package com.netease.sdk.notificationkit;

/**
 * Stand-in for NetEase's notification kit (outside code, not served): one progress bar's settings. speedMode 1
 * shows the owner's user_speed, any other mode the speed the kit measures; freshInterval is the refresh period
 * in ms; the titles and texts go with the bar's states (progress, pause, close, finish).
 */
public class NotificationConfig {
    final int speedMode;
    final long freshInterval;
    private final String listenerName;
    String progressTitle = "";
    String pauseTitle = "";
    String closeTitle = "";
    String finishTitle = "";
    String progressContentText = "";
    String pauseContentText = "";
    String closeContentText = "";
    String finishContentText = "";

    public NotificationConfig(int speedMode, long freshInterval, String id) {
        this.speedMode = speedMode;
        this.freshInterval = freshInterval;
        this.listenerName = "notification_" + id;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setProgressTitle(String title) {
        progressTitle = title;
    }

    public void setPauseTitle(String title) {
        pauseTitle = title;
    }

    public void setCloseTitle(String title) {
        closeTitle = title;
    }

    public void setFinishTitle(String title) {
        finishTitle = title;
    }

    public void setProgressContentText(String text) {
        progressContentText = text;
    }

    public void setPauseContentText(String text) {
        pauseContentText = text;
    }

    public void setCloseContentText(String text) {
        closeContentText = text;
    }

    public void setFinishContentText(String text) {
        finishContentText = text;
    }
}
