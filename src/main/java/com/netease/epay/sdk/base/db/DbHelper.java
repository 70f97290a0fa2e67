/*
 * Keeps one SQLiteOpenHelper per database name: init wraps each Database so SQLite's create and
 * upgrade hooks call it, and get opens the named database for writing.
 */
package com.netease.epay.sdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the SDK's databases, creating their tables on first use.
 */
public class DbHelper {
    private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<>();

    public static synchronized void init(Context context, List<Database> databases) {
        for (final Database database : databases) {
            // A name already registered keeps its first helper, so a repeated init adds only new
            // databases.
            if (helpers.containsKey(database.getName())) {
                continue;
            }
            // The application context is kept, not the caller's, so the static map never holds an
            // activity.
            helpers.put(database.getName(), new SQLiteOpenHelper(context.getApplicationContext(), database.getName(), null, database.getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    database.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    database.onUpgrade(db, oldVersion, newVersion);
                }
            });
        }
    }

    /**
     * The open database of that name, null before init.
     */
    public static synchronized SQLiteDatabase get(String name) {
        SQLiteOpenHelper helper = helpers.get(name);
        // getWritableDatabase creates or upgrades the database on first use, which runs the
        // Database hooks.
        return helper == null ? null : helper.getWritableDatabase();
    }
}
