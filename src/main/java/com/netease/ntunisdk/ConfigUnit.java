/*
 * Holds display settings: a speed mode, a refresh interval, whether a button is shown, and title
 * and content text for the progress, pause, close and finish states, each text defaulting to
 * empty.
 */
package com.netease.ntunisdk;

public class ConfigUnit {
    public int speedMode;
    public long freshInterval;
    public boolean withButton;
    public String pauseTitle = "";
    public String closeTitle = "";
    public String finishTitle = "";
    public String progressTitle = "";
    public String progressContentText = "";
    public String pauseContentText = "";
    public String closeContentText = "";
    public String finishContentText = "";

    ConfigUnit(int speedMode, long freshInterval, boolean withButton) {
        this.speedMode = speedMode;
        this.freshInterval = freshInterval;
        this.withButton = withButton;
    }
}
