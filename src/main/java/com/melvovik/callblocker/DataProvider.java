/*
 * Exposes the app's SQLite tables to content resolvers. Each call maps the URI's last path segment
 * to a table through getTable and runs the matching SQLiteDatabase call. Writes then notify that
 * same URI, so the cursors returned by query, which watch it, learn of the change. Unknown tables
 * throw IllegalArgumentException.
 */
package com.melvovik.callblocker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider over DatabaseHelper for the phones, callsms and whitelist tables. The last path
 * segment of the URI names the table.
 */
public class DataProvider extends ContentProvider {
    /**
     * Set in onCreate, which Android runs before any query or write reaches the provider.
     */
    private DatabaseHelper dbHelper = null;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    // Only the three tables of DatabaseHelper are served; any other path is refused.
    private static String getTable(Uri uri) {
        // A row URI such as .../phones/5 is refused too, because its last segment is the id.
        String table = uri.getLastPathSegment();
        if ("phones".equals(table) || "callsms".equals(table) || "whitelist".equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets loaders reload when a write notifies this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For a URI ending in phones this gives
        // vnd.android.cursor.dir/vnd.com.melvovik.callblocker.phones.
        return "vnd.android.cursor.dir/vnd.com.melvovik.callblocker." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row cannot be written; that value is appended
        // to the returned URI as is.
        long rowId = db.insert(getTable(uri), null, values);
        // Notifies the table URI that was passed in, not the row URI returned, so cursors from
        // query on that table reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection deletes every row of the table; count is the number of rows removed.
        int count = db.delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
