/*
 * Stores settings as text in one SQLite table keyed by pref_key, with booleans kept as the strings
 * "true" and "false". The db field is set only between connectDB and closeDB, so every get and set
 * must run inside such a pair or it fails on a null db. Writing a key again replaces its row
 * rather than adding a second one.
 */
package com.lanridor.yosot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's settings: a small database of key/value pairs, opened by connectDB and closed by
 * closeDB around each use. A key never set reads as null, or false as a boolean.
 */
public class PrefManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "yosot_prefs.db";
    private static final String TABLE = "prefs";
    private SQLiteDatabase db;

    public PrefManager(Context context) {
        // The application context stops the helper from holding on to an activity; at version 1
        // onUpgrade has nothing to run.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (pref_key TEXT PRIMARY KEY, pref_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void connectDB() {
        db = getWritableDatabase();
    }

    public void closeDB() {
        // close() closes the helper's open database, so any later read or write needs connectDB
        // again.
        close();
        db = null;
    }

    public String getString(String key) {
        Cursor cursor = db.query(TABLE, new String[]{"pref_value"}, "pref_key = ?", new String[]{key}, null, null, null);
        try {
            // The primary key allows at most one row per key, so the first row is the answer; no
            // row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void setString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("pref_key", key);
        values.put("pref_value", value);
        // A key that already exists hits the primary key, and REPLACE deletes the old row before
        // inserting this one.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean getBoolean(String key) {
        // parseBoolean is true only for "true" in any letter case; null or any other text gives
        // false.
        return Boolean.parseBoolean(getString(key));
    }

    public void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }
}
