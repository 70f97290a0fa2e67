package com.netease.mpay.storage.module;

/**
 * The user center's state for the game: whether something new waits to be seen.
 */
public class SessionState {
    public boolean hasNew;
}
