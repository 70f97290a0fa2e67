/*
 * Describes one database for DbHelper: its name, version and table creation; upgrading does
 * nothing unless a subclass overrides onUpgrade.
 */
package com.netease.epay.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A database schema given to DbHelper.init.
 */
public abstract class Database {
    public abstract String getName();

    public abstract int getVersion();

    public abstract void onCreate(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
