/*
 * Reads and writes one text value per SettingKey in the home_tabs table, with the constant's name
 * in the type column and the value in the tabs column. A single lazily created instance serves all
 * callers, and both methods are synchronized on it, so within this class a read never runs in the
 * middle of a write's update-then-insert.
 */
package smc.ng.data.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import smc.ng.database.DatabaseHelper;
import smc.ng.database.FirstVideoDatabase;

/**
 * The user's own tab orders (comma-separated section ids), kept in the home_tabs table under the
 * name of their key. A key never saved reads as null.
 */
public class LocalSettings {

    public enum SettingKey {
        home, mediaSelf
    }

    private static LocalSettings instance;

    private LocalSettings() {
    }

    public static synchronized LocalSettings getInstance() {
        if (instance == null) {
            instance = new LocalSettings();
        }
        return instance;
    }

    public synchronized String getString(SettingKey key) {
        DatabaseHelper helper = FirstVideoDatabase.getInstance().getHelper();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT tabs FROM home_tabs WHERE type=?", new String[]{key.name()});
        // Only the first matching row is read; no row gives null.
        String value = c.moveToFirst() ? c.getString(0) : null;
        DatabaseHelper.release(db, c);
        return value;
    }

    public synchronized void putString(SettingKey key, String value) {
        DatabaseHelper helper = FirstVideoDatabase.getInstance().getHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tabs", value);
        // update returns the number of rows changed; 0 means the key has no row yet, so the type
        // column is added and a row inserted, and later puts for that key update that row.
        if (db.update("home_tabs", values, "type=?", new String[]{key.name()}) == 0) {
            values.put("type", key.name());
            db.insert("home_tabs", null, values);
        }
        DatabaseHelper.release(db, null);
    }
}
