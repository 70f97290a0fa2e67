package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the user center's entries have something new (a red dot), as the server last told.
 */
public class StateRecord {
    public final List<String> newEntries = new ArrayList<>();

    public boolean isNew(String entryId) {
        return newEntries.contains(entryId);
    }
}
