package com.netease.mpay.storage.module;

/**
 * A message the game sent to the account: its id, title, summary, icon, time (epoch ms) and read
 * state (0 unread, 1 read).
 */
public class GameMessage {
    public String id;
    public String title;
    public String summary;
    public String iconUrl;
    public long time;
    public int readState;
}
