package com.netease.mpay.storage.module;

/**
 * A message the game sent to the account: its id, title, text, icon, time and whether it was read.
 */
public class GameMessage {
    public String id;
    public String title;
    public String content;
    public String iconUrl;
    public long time;
    public boolean read;
}
