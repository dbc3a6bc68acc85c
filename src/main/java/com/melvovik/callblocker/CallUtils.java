/*
 * Normalizes phone numbers and moves them between the device call log, the contacts provider and
 * the app's block table. formatNumber is the single formatting path: toStorageNumber produces
 * E.164 for storing and matching, and toDisplayNumber produces international form for display.
 * Short, non-dialable or invalid input passes through largely unchanged. removeRecentBlockedCalls
 * reads recent unanswered calls, checks each against CallBlocker, and deletes the blocked ones
 * from the system log. Additions to the block table normalize first and skip duplicates, while
 * numbers containing '?' are kept raw as patterns.
 */
package com.melvovik.callblocker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.Vector;

public final class CallUtils {
    /**
     * Returns the input unchanged when isInvalidNumber says so, and trimmed when it has
     * non-dialable characters. It returns the separator-free form when that has fewer than 8
     * characters; for example, "555-1234" becomes "5551234".
     */
    private static String formatNumber(Context context, String phoneNumber, PhoneNumberUtil.PhoneNumberFormat format) {
        if (CallUtils.isInvalidNumber(phoneNumber)) {
            return phoneNumber;
        }
        if (!CallUtils.isDialableNumber(phoneNumber)) {
            return phoneNumber.trim();
        }
        // Spaces, dashes and similar separators are removed before the length check and parsing.
        String strippedNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
        if (strippedNumber.length() < 8) {
            return strippedNumber;
        }
        // The SIM's two-letter country code becomes the default region so national numbers parse;
        // without it, a leading + is forced so the number is read as international.
        String simCountryIso = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        String region = "";
        if (simCountryIso != null && simCountryIso.length() == 2) {
            region = simCountryIso.toUpperCase();
        }
        else if (!strippedNumber.startsWith("+")) {
            strippedNumber = "+" + strippedNumber;
        }
        String formattedNumber;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(strippedNumber, region);
            formattedNumber = phoneUtil.format(phoneNumberObj, format);
            // The retry runs only when a region was used, because without a region the first parse
            // was already international. A parse failure in the retry is caught below as well.
            if (!phoneUtil.isValidNumber(phoneNumberObj) && region.length() > 0) {
                // Not valid for the SIM's region: parse the original input as an international number
                String phoneNumberToParse = phoneNumber;
                if (!phoneNumberToParse.startsWith("+")) {
                    phoneNumberToParse = "+" + phoneNumberToParse;
                }
                formattedNumber = phoneUtil.format(phoneUtil.parse(phoneNumberToParse, ""), format);
            }
        }
        catch (NumberParseException e) {
            // Any parse failure falls back to the raw input with separators removed.
            formattedNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
        }
        // A result shorter than two characters is dropped in favour of the raw input.
        if (formattedNumber.length() >= 2) {
            return formattedNumber;
        }
        return phoneNumber;
    }

    /**
     * Reads at most the 100 newest call-log rows and keeps the first row for each raw number,
     * skipping invalid ones. Returns CallEntry items holding the E.164 number and call time, or an
     * empty Vector when the cursor is null.
     */
    public static Vector getCallLogNumbers(Context context) {
        String[] callLogProjection = {
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE };

        Vector callLogNumbers = new Vector();
        Vector callEntries = new Vector();

        Cursor callLogCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
            callLogProjection, null, null, CallLog.Calls.DATE + " DESC LIMIT 100");
        if (callLogCursor == null) {
            return callEntries;
        }

        while (callLogCursor.moveToNext()) {
            String phoneNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
            // Duplicates are detected on the raw logged text, so "+15551234567" and "15551234567"
            // both produce entries.
            if (phoneNumber != null && !callLogNumbers.contains(phoneNumber) &&
                !CallUtils.isInvalidNumber(phoneNumber)) {
                callLogNumbers.add(phoneNumber);

                CallEntry entry = new CallEntry();
                entry.number = CallUtils.toStorageNumber(context, phoneNumber);
                entry.time = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
                callEntries.add(entry);
            }
        }

        callLogCursor.close();
        return callEntries;
    }

    /**
     * Numbers containing '?' are stored verbatim as patterns; all others go through
     * addPhoneNumber's normalization.
     */
    public static void blockContactEntry(Context context, ContactInfo ci) {
        for (int i = 0; i < ci.phoneNumbers.size(); i++) {
            String number = (String) ci.phoneNumbers.get(i);
            if (!number.contains("?")) {
                CallUtils.addPhoneNumber(context, number);
            }
            else {
                CallUtils.addPhonePattern(context, number);
            }
        }
    }

    /**
     * The pattern is stored unnormalized in both columns and is skipped when isPhoneListed already
     * finds it.
     */
    public static void addPhonePattern(Context context, String pattern) {
        ContentValues values = new ContentValues();
        if (!BlockList.isPhoneListed(context, pattern)) {
            values.put("phone", pattern);
            values.put("phone_token", pattern);
            context.getContentResolver().insert(PhonesTable.CONTENT_URI, values);
        }
    }

    /**
     * Deletes each call-log row by _id. The first exception ends the loop, leaving later rows in
     * place, and is only printed.
     */
    private static void deleteCallLogEntries(Context context, Vector blockedCalls) {
        if (blockedCalls.size() <= 0) {
            return;
        }
        try {
            for (int i = 0; i < blockedCalls.size(); i++) {
                BlockedCall curCall = (BlockedCall) blockedCalls.get(i);
                String callIdPredicate = CallLog.Calls._ID + " = ?";
                context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                    callIdPredicate, new String[]{"" + curCall.callId});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * True for null, for text of two characters or fewer, and for text that parses as a negative
     * long, such as "-123". Text that fails to parse, such as "+1 555", is not invalid.
     */
    public static boolean isInvalidNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() <= 2) {
            return true;
        }
        try {
            return Long.parseLong(phoneNumber) < 0;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Finds incoming or missed calls from the last 30 seconds with zero duration and deletes those
     * whose number CallBlocker reports as blocked. SQLite and state errors are printed; a
     * SecurityException instead logs an analytics event.
     */
    public static void removeRecentBlockedCalls(Context context) {
        try {
            String[] callLogProjection = {
                    CallLog.Calls._ID,
                    CallLog.Calls.DATE,
                    CallLog.Calls.NUMBER
            };
            // The cutoff is 30,000 ms before now, written into the SQL text as a literal.
            String datePredicate = CallLog.Calls.DATE + " > " + (System.currentTimeMillis() - 30000);
            // Zero duration limits the match to calls that recorded no talk time.
            String callLogWhere = "(" + CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE + " OR " +
                    CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE +
                    ") AND " + CallLog.Calls.DURATION + " = 0" +
                    " AND " + datePredicate;
            Cursor callLogCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogProjection,
                    callLogWhere, null, null);
            if (callLogCursor == null) {
                return;
            }

            Vector blockedCalls = new Vector();
            while (callLogCursor.moveToNext()) {
                long callId = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls._ID));
                String phoneNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
                long date = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
                // Null numbers are skipped before the block check.
                if (phoneNumber != null && CallBlocker.isBlocked(context, phoneNumber)) {
                    // BlockedCall requires a CallUtils for its final owner field, so a fresh
                    // instance is passed in.
                    BlockedCall call = new BlockedCall(new CallUtils());
                    call.number = phoneNumber;
                    call.date = date;
                    call.callId = callId;
                    blockedCalls.add(call);
                }
            }
            callLogCursor.close();
            if (blockedCalls.size() > 0) {
                CallUtils.deleteCallLogEntries(context, blockedCalls);
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (java.lang.SecurityException ex) {
            Bundle fbundle = new Bundle();
            FirebaseAnalytics.getInstance(context).logEvent("error_saveAndClearBlockedCallLog", fbundle);
        }
    }

    /**
     * Stores the E.164 form, with a lowercased copy in phone_token, unless it is null or already
     * listed; null input normalizes to null and is dropped.
     */
    public static void addPhoneNumber(Context context, String phoneNumber) {
        phoneNumber = CallUtils.toStorageNumber(context, phoneNumber);
        ContentValues values = new ContentValues();
        String dbPhoneNumber = CallUtils.toStorageNumber(context, phoneNumber);
        if (dbPhoneNumber == null || BlockList.isPhoneListed(context, dbPhoneNumber)) {
            return;
        }
        values.put("phone", dbPhoneNumber);
        values.put("phone_token", dbPhoneNumber.toLowerCase());
        context.getContentResolver().insert(PhonesTable.CONTENT_URI, values);
    }

    /**
     * True only if at least one character remains after control and format characters are removed,
     * and each remaining character is dialable or one of space, dash, dot or parentheses. "(555)
     * 123" passes; "555x" fails.
     */
    public static boolean isDialableNumber(String number) {
        if (number != null && number.length() != 0) {
            number = number.replaceAll("\\p{C}", "");
            if (number.length() > 0) {
                for (int i = 0; i < number.length(); i++) {
                    char tempChar = number.charAt(i);
                    if (!PhoneNumberUtils.isReallyDialable(tempChar) && tempChar != ' ' && tempChar != '-' &&
                        tempChar != '.' && tempChar != '(' && tempChar != ')') {
                            return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the last seven characters as a short matching key, so "+15551234567" gives "1234567";
     * shorter input is returned as is, and null throws.
     */
    public static String lastSevenDigits(String number) {
        if (number.length() >= 7) {
            number = number.substring(number.length() - 7);
        }
        return number;
    }

    /**
     * Suffix match on the block table: true when any stored phone ends with the lowercased number.
     */
    public static boolean existsInPhones(Context context, String phoneNumber) {
        String[] projection = {
                PhonesTable._ID,
                "phone" };
        String whereClause = "phone" + " LIKE ?";
        String[] selectionArgs = { "%" + phoneNumber.toLowerCase() };
        Cursor cursor = context.getContentResolver().query(PhonesTable.CONTENT_URI, projection, whereClause, selectionArgs, null);
        boolean found = false;
        if (cursor != null) {
            found = cursor.getCount() != 0;
            cursor.close();
        }
        return found;
    }

    /**
     * Uses PhoneLookup to get the number as the contacts provider spells it, then collects the raw
     * contacts whose phone data row matches that text exactly. Returns the unique raw ids in query
     * order, or an empty Vector for invalid input or a null cursor.
     */
    public static Vector findContactRawIds(Context context, String phoneNumber) {
        Vector rawIds = new Vector();
        if (CallUtils.isInvalidNumber(phoneNumber)) {
            return rawIds;
        }

        Uri uri;
        String[] projection;
        String selectionClause;
        String[] selectionArgs;
        HashMap rawIdMap;
        Cursor cursor;

        uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        projection = new String[]{ PhoneLookup.NUMBER };
        Cursor foundContactsCursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (foundContactsCursor != null) {
            // Only the first lookup row replaces phoneNumber; if there is no match, the given text
            // is used.
            if (foundContactsCursor.moveToNext()) {
                try {
                    int numberIndex = foundContactsCursor.getColumnIndex(PhoneLookup.NUMBER);
                    if (numberIndex >= 0) {
                        phoneNumber = foundContactsCursor.getString(numberIndex);
                    }
                }
                catch (IllegalStateException ex) {
                    // keep the number as given
                }
            }
            foundContactsCursor.close();
        }

        uri = ContactsContract.Data.CONTENT_URI;
        projection = new String[]{ Phone.RAW_CONTACT_ID };
        // The match below is on exact text, which is why the stored spelling was swapped in above.
        selectionClause = Phone.NUMBER + " = ?" +
            " AND " + Phone.HAS_PHONE_NUMBER + " = 1" +
            " AND " + Data.MIMETYPE + " = ?";
        selectionArgs = new String[] {
            phoneNumber,
            Phone.CONTENT_ITEM_TYPE};
        // The map only records ids already seen, so each raw contact is added once.
        rawIdMap = new HashMap();
        cursor =context.getContentResolver()
                .query(uri, projection, selectionClause, selectionArgs,null);
        if (cursor == null) {
            return rawIds;
        }

        while (cursor.moveToNext()) {
            long rawContactId = cursor.getLong(cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
            if (!rawIdMap.containsKey(rawContactId)) {
                rawIds.add(rawContactId);
                rawIdMap.put(rawContactId, 1);
            }
        }
        cursor.close();
        return rawIds;
    }

    /**
     * E.164 form, used for every stored and compared number.
     */
    public static String toStorageNumber(Context context, String phoneNumber) {
        return CallUtils.formatNumber(context, phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * International form, meant for display only.
     */
    public static String toDisplayNumber(Context context, String phoneNumber) {
        return CallUtils.formatNumber(context, phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }
}
