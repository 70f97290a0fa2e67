package com.netease.mpay.task;

/**
 * The library's web pages.
 */
public class LinkType {
    /**
     * How a web page is opened: a given address, or an entry's page leaving the game.
     */
    public enum WebLinkMode {
        LINK_URL,
        OUTGOING
    }
}
