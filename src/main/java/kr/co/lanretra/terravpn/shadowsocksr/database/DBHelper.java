/*
 * Creates the single profile table in "profile.db" at schema version 1. An upgrade drops that
 * table and creates it again, discarding every stored profile.
 */
package kr.co.lanretra.terravpn.shadowsocksr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SSR profile database. */
public class DBHelper extends SQLiteOpenHelper {

    static final String TABLE_PROFILE = "profile";

    public DBHelper(Context context) {
        // Raising the version argument above 1 makes SQLiteOpenHelper run onUpgrade on the next
        // open.
        super(context, "profile.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (id INTEGER PRIMARY KEY, name TEXT, host TEXT,"
                + " remotePort INTEGER, password TEXT, protocol TEXT, obfs TEXT, method TEXT, url_group TEXT,"
                + " dns TEXT, proxyApps INTEGER, bypass INTEGER, individual TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // After this, getProfile returns null until createProfile writes a row again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        onCreate(db);
    }
}
