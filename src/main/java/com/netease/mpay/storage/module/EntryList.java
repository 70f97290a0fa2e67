package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center's entries for an account, in the order the server gave them.
 */
public class EntryList {
    public final List<EntryItem> items = new ArrayList<>();

    /**
     * One entry: its id (what it does), the title shown, its icon and, for a web entry, its page.
     */
    public static class EntryItem {
        public String id;
        public String name;
        public String iconUrl;
        public String url;

        public EntryItem(String id, String name, String iconUrl, String url) {
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
            this.url = url;
        }
    }
}
