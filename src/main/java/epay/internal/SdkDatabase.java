package epay.internal;

import android.database.sqlite.SQLiteDatabase;

import com.netease.epay.sdk.base.db.Database;

/**
 * The SDK's own tables: data points kept on disk until they are uploaded.
 */
public class SdkDatabase extends Database {
    public static final String NAME = "epaysdk.db";
    public static final String TABLE_DATA_POINT = "data_point";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DATA_POINT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, time INTEGER NOT NULL)");
    }
}
