/*
 * Saves and loads SSR profile rows in the database opened by DBHelper. createProfile forces the id
 * to CURRENT_PROFILE_ID and writes with replace-on-conflict, so this path keeps at most one row.
 * getProfile reads a row by id back into a Profile. Both methods close the helper when done, so
 * each call opens the database again.
 */
package kr.co.lanretra.terravpn.shadowsocksr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Reads and writes SSR profiles. */
public class ProfileManager {

    /** The profile that the app's connect runs: the service is told use(CURRENT_PROFILE_ID). */
    public static final int CURRENT_PROFILE_ID = 1;

    /**
     * Closed at the end of each call; getWritableDatabase and getReadableDatabase reopen it on the
     * next call.
     */
    private final DBHelper dbHelper;

    public ProfileManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** Stores the profile as the current one, replacing the one stored before. */
    public Profile createProfile(Profile profile) {
        // Overwrites the caller's id, so every save targets row 1 and the caller's own object
        // comes back changed.
        profile.setId(CURRENT_PROFILE_ID);
        ContentValues values = new ContentValues();
        values.put("id", profile.getId());
        values.put("name", profile.getName());
        values.put("host", profile.getHost());
        values.put("remotePort", profile.getRemotePort());
        values.put("password", profile.getPassword());
        values.put("protocol", profile.getProtocol());
        values.put("obfs", profile.getObfs());
        values.put("method", profile.getMethod());
        values.put("url_group", profile.getUrl_group());
        values.put("dns", profile.getDns());
        // Booleans become 1 or 0 to fit the INTEGER columns that getProfile tests with == 1.
        values.put("proxyApps", profile.isProxyApps() ? 1 : 0);
        values.put("bypass", profile.isBypass() ? 1 : 0);
        values.put("individual", profile.getIndividual());
        // On a primary key clash, CONFLICT_REPLACE deletes the existing row with id 1 and inserts
        // this one, so a second save replaces the first instead of failing.
        dbHelper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_PROFILE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        dbHelper.close();
        return profile;
    }

    /** The stored profile with that id, or null. */
    public Profile getProfile(int id) {
        // The id is bound as an argument: id 1 gives "id = ?" with {"1"}. try-with-resources
        // closes the cursor before the finally block closes the helper.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.TABLE_PROFILE, null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // With no matching row, for example before any createProfile, this returns null; the
            // finally block still closes the helper.
            if (!cursor.moveToFirst()) return null;
            Profile profile = new Profile();
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column,
            // e.g. one created from another schema.
            profile.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            profile.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            profile.setHost(cursor.getString(cursor.getColumnIndexOrThrow("host")));
            profile.setRemotePort(cursor.getInt(cursor.getColumnIndexOrThrow("remotePort")));
            profile.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
            profile.setProtocol(cursor.getString(cursor.getColumnIndexOrThrow("protocol")));
            profile.setObfs(cursor.getString(cursor.getColumnIndexOrThrow("obfs")));
            profile.setMethod(cursor.getString(cursor.getColumnIndexOrThrow("method")));
            profile.setUrl_group(cursor.getString(cursor.getColumnIndexOrThrow("url_group")));
            profile.setDns(cursor.getString(cursor.getColumnIndexOrThrow("dns")));
            // Any stored value other than 1, including 0, reads as false.
            profile.setProxyApps(cursor.getInt(cursor.getColumnIndexOrThrow("proxyApps")) == 1);
            profile.setBypass(cursor.getInt(cursor.getColumnIndexOrThrow("bypass")) == 1);
            profile.setIndividual(cursor.getString(cursor.getColumnIndexOrThrow("individual")));
            return profile;
        } finally {
            dbHelper.close();
        }
    }
}
