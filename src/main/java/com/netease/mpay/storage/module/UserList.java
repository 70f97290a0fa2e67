package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored accounts of a game and the uid picked by default.
 */
public class UserList {
    public final List<AccountInfo> accounts = new ArrayList<>();
    public String defaultUid;
}
