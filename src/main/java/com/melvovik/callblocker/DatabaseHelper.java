/*
 * Creates the app's SQLite file at schema version 1, with the callsms, phones and whitelist
 * tables, each keyed by an integer _id. The table names match the paths in the table URI classes,
 * and the phone columns hold the numbers and '?' patterns written by CallUtils and BlockList.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context ctx) {
        super(ctx, "callblocker.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE callsms (_id INTEGER PRIMARY KEY,phone TEXT,message TEXT,time INTEGER,contact_id INTEGER,type INTEGER);");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY,phone TEXT,phone_token TEXT);");
        db.execSQL("CREATE TABLE whitelist (_id INTEGER PRIMARY KEY,phone TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
