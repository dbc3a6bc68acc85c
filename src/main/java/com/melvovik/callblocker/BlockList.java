/*
 * Wraps content-provider queries and inserts on the phones (block), whitelist and call/SMS tables,
 * plus one preferences write. Each lookup opens a cursor, reads a count or the phone column, and
 * closes it again, and a null cursor counts as empty or not found. Matches are done on the stored
 * text, so callers must pass numbers in the form that was stored; addWhitelistNumber normalizes
 * with CallUtils.toStorageNumber itself.
 */
package com.melvovik.callblocker;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Vector;

public final class BlockList {
    /**
     * Returns the phone value of every whitelist row in provider order: an empty Vector, never
     * null, when the table is empty or the cursor is null.
     */
    public static Vector getWhitelistNumbers(Context context) {
        String[] projection = {
                WhitelistTable._ID,
                "phone" };
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(WhitelistTable.CONTENT_URI, projection, null, null, sortOrder);
        Vector result = new Vector();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("phone")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes a single call/SMS row by its _id, which is bound as a string selection argument.
     */
    public static void deleteCallSmsById(Context context, long callId) {
        String idSelection = CallSmsTable._ID + " = ?";
        context.getContentResolver().delete(
            CallSmsTable.CONTENT_URI, idSelection, new String[] { String.valueOf(callId) });
    }

    public static void addWhitelistNumber(Context context, String phoneNumber) {
        ContentValues values = new ContentValues();
        // Normalizing first means the duplicate check and the insert both see the stored E.164
        // form.
        phoneNumber = CallUtils.toStorageNumber(context, phoneNumber);
        // A number that is already present is skipped, so repeated adds leave exactly one row.
        if (!BlockList.isInWhitelist(context, phoneNumber)) {
            values.put("phone", phoneNumber);
            context.getContentResolver().insert(WhitelistTable.CONTENT_URI, values);
        }
    }

    /**
     * Stores an int under keyName in the app's private Settings preferences file, replacing any
     * earlier value for that key.
     */
    public static void saveIntSetting(Context context, String keyName, int value) {
        // commit() writes synchronously.
        SharedPreferences prefs = context.getSharedPreferences("com.melvovik.callblocker.Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyName, value);
        editor.commit();
    }

    /**
     * Adds the elements in order through addWhitelistNumber, so duplicates inside the list or
     * already stored end up as one row; every element must be a String or the cast throws
     * ClassCastException.
     */
    public static void addWhitelistNumbers(Context context, ArrayList phoneNumbers) {
        for (int i = 0; i < phoneNumbers.size(); i++) {
            String phoneNumber = (String)phoneNumbers.get(i);
            BlockList.addWhitelistNumber(context, phoneNumber);
        }
    }

    /**
     * Returns every stored block entry as written, including '?' patterns added by
     * CallUtils.addPhonePattern.
     */
    public static Vector getPhoneNumbers(Context context) {
        String[] projection = {
                PhonesTable._ID,
                "phone" };
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(PhonesTable.CONTENT_URI, projection, null, null, sortOrder);
        Vector result = new Vector();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("phone")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Exact text match against the whitelist, so "+15551234567" and "15551234567" count as
     * different numbers.
     */
    public static boolean isInWhitelist(Context context, String phoneNumber) {
        String[] projection = { WhitelistTable._ID,
                                "phone" };
        String whereClause = "phone" + " = ?";
        String[] selectionArgs = { phoneNumber };
        Cursor cursor = context.getContentResolver().query(WhitelistTable.CONTENT_URI, projection, whereClause,
                selectionArgs, null);
        boolean found = false;
        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }
        return found;
    }

    /**
     * Selects the block entries whose phone ends in a literal question mark, that is, pattern
     * entries. LIKE treats ? as an ordinary character; only % and _ act as wildcards.
     */
    public static Vector getPatternPhoneNumbers(Context context) {
        String[] projection = {
                PhonesTable._ID,
                "phone" };
        String whereClause = "phone" + " LIKE ?";
        String[] selectionArgs = { "%" + '?' };
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(PhonesTable.CONTENT_URI, projection, whereClause, selectionArgs, sortOrder);
        Vector result = new Vector();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("phone")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Searches the whitelist, not the block table, for any entry ending in phoneSuffix; for
     * example, suffix "4567" matches "+15551234567". A % or _ inside the suffix acts as a
     * wildcard.
     */
    public static boolean hasPhoneSuffixMatch(Context context, String phoneSuffix) {
        String[] projection = {
                WhitelistTable._ID,
                "phone" };
        String whereClause = "phone" + " LIKE ?";
        String[] selectionArgs = { "%" + phoneSuffix };
        Cursor cursor = context.getContentResolver().query(WhitelistTable.CONTENT_URI, projection, whereClause, selectionArgs, null);

        boolean hasMatch = false;
        if (cursor != null) {
            // A non-zero count means at least one whitelist entry ends with the suffix.
            hasMatch = cursor.getCount() != 0;
            cursor.close();
        }
        return hasMatch;
    }

    /**
     * Lowercases before the exact match; digits are unchanged, so this affects only letters,
     * matching the lowercased phone_token that CallUtils writes.
     */
    public static boolean isPhoneListed(Context context, String phoneNumber) {
        String[] projection = {
                PhonesTable._ID,
                "phone" };
        String whereClause = "phone" + " = ?";
        String[] selectionArgs = { phoneNumber.toLowerCase() };
        Cursor cursor = context.getContentResolver().query(PhonesTable.CONTENT_URI, projection, whereClause, selectionArgs, null);
        boolean found = false;
        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }
        return found;
    }
}
