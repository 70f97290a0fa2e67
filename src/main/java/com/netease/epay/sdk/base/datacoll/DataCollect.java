/*
 * Drains stored data points: each row of the data-point table, in _id order, goes out as a
 * diskDataPoint record carrying its content, then is deleted.
 */
package com.netease.epay.sdk.base.datacoll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import epay.internal.SdkDatabase;

/**
 * Data points kept on disk (SdkDatabase) go to the collector, then off the disk.
 */
public class DataCollect {
    public static void uploadDiskDps() {
        SQLiteDatabase db = com.netease.epay.sdk.base.db.DbHelper.get(SdkDatabase.NAME);
        // Before DbHelper.init has registered this database there is nothing to read.
        if (db == null) {
            return;
        }
        Cursor cursor = db.query(SdkDatabase.TABLE_DATA_POINT, new String[]{"_id", "content"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                SWBuilder builder = new SWBuilder();
                builder.action("diskDataPoint").errorDes(cursor.getString(1));
                PacManHelper.eat(builder.build());
                // Each row is deleted right after it is sent, so an exception midway leaves the
                // current and later rows on disk.
                db.delete(SdkDatabase.TABLE_DATA_POINT, "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
            }
        } finally {
            cursor.close();
        }
    }
}
