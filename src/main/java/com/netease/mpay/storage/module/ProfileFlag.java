package com.netease.mpay.storage.module;

/**
 * The account's profile marks: something new to show, and whether its message history is to be
 * loaded before it is opened.
 */
public class ProfileFlag {
    public boolean hasNew;
    public boolean prefetchHistory = true;

    public boolean shouldPrefetchHistory() {
        return prefetchHistory;
    }
}
