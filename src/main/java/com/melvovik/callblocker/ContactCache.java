/*
 * Holds an in-memory copy of the device contacts that have phone numbers, indexed for
 * number-to-contact matching, and builds the deduplicated ContactInfo lists the add and whitelist
 * screens show. loadContacts must run before lookups can hit; until then, every name falls back to
 * a formatted number. findContactByNumber tries the exact stored text first, then the last seven
 * characters, so differently formatted numbers can still match. A number with no contact gets a
 * placeholder ContactInfo with contactId 0 and the formatted number as its name.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class ContactCache {
    /**
     * Maps each stripped contact number, and also its last seven characters, to a ContactInfo.
     */
    private HashMap numberIndex = new HashMap();

    /**
     * Caches lookupDisplayName results by raw number; nothing here ever removes an entry.
     */
    private HashMap nameCache = new HashMap();

    /**
     * Contacts that have a name and at least one number, sorted by display name in loadContacts.
     */
    private ArrayList contacts = new ArrayList();

    /**
     * Any exception, such as a null number reaching lastSevenDigits, becomes a null result.
     */
    public final ContactInfo findContactByNumber(String phoneNumber) {
        try {
            ContactInfo ci = (ContactInfo)numberIndex.get(phoneNumber);
            if (ci == null) {
                ci = (ContactInfo)numberIndex.get(CallUtils.lastSevenDigits(phoneNumber));
            }
            return ci;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the contact's name when the number matches a contact, otherwise the formatted
     * number.
     */
    public final String getDisplayName(Context context, String phoneNumber) {
        ContactInfo ci = findContactByNumber(phoneNumber);
        if (ci != null) {
            return ci.displayName;
        }
        return this.lookupDisplayName(context, phoneNumber);
    }

    /**
     * Maps each number to its contact or to a new placeholder, in input order. Real contacts are
     * added once per contactId and placeholders once per number, so two numbers belonging to one
     * contact yield one entry.
     */
    public final ArrayList buildUniqueContacts(Context context, Vector phoneNumbers) {
        HashMap contactIds = new HashMap();
        ArrayList contactNumbers = new ArrayList();
        ArrayList result = new ArrayList();

        for (int i = 0; i < phoneNumbers.size(); i++) {
            String phoneNumber = (String)phoneNumbers.get(i);
            ContactInfo ci = findContactByNumber(phoneNumber);
            if (ci == null) {
                ci = new ContactInfo();
                ci.displayName = this.lookupDisplayName(context, phoneNumber);
                ci.phoneNumbers.add(phoneNumber);
            }
            if (ci.contactId == 0 && !contactNumbers.contains(phoneNumber)) {
                result.add(ci);
                contactNumbers.add(phoneNumber);
            }
            else if (ci.contactId != 0 && contactIds.get(ci.contactId) == null) {
                result.add(ci);
                contactIds.put(ci.contactId, ci);
            }
        }

        return result;
    }

    /**
     * Groups the phone rows by contact id, and a later row's non-empty name overwrites an earlier
     * one. Neither contacts nor numberIndex is cleared first, so each call adds to what earlier
     * calls stored.
     */
    public final void loadContacts(Context context) {
        Uri listUri = Phone.CONTENT_URI;
        String[] projection = {
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.DISPLAY_NAME,
            Phone.PHOTO_THUMBNAIL_URI };

        String selection = Phone.HAS_PHONE_NUMBER + " = 1";
        HashMap contactCache = new HashMap();
        Cursor listCursor = context.getContentResolver().query(listUri, projection, selection, null, null);
        if (listCursor != null) {
            while (listCursor.moveToNext()) {
                long contactId = listCursor.getLong(listCursor.getColumnIndex(Phone.CONTACT_ID));
                String contactNumber = listCursor.getString(listCursor.getColumnIndex(Phone.NUMBER));
                String displayName = listCursor.getString(listCursor.getColumnIndex(Phone.DISPLAY_NAME));
                String photoUri = listCursor.getString(listCursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));
                if (contactNumber != null) {
                    ContactInfo ci = (ContactInfo)contactCache.get(contactId);
                    if (ci == null) {
                        ci = new ContactInfo();
                        ci.contactId = contactId;
                        // The photo URI is taken from the first row seen for the contact.
                        ci.photoUri = photoUri;
                    }

                    if (displayName != null && displayName.length() > 0) {
                        ci.displayName = displayName;
                    }
                    // Stripping here keeps index keys aligned with stripped lookups, so "555-1234"
                    // is stored as "5551234".
                    contactNumber = PhoneNumberUtils.stripSeparators(contactNumber);
                    ci.phoneNumbers.add(contactNumber);
                    contactCache.put(contactId, ci);
                }
            }
            listCursor.close();
        }

        for (Map.Entry entry : (Set<Map.Entry>) contactCache.entrySet()) {
            ContactInfo ci = (ContactInfo)entry.getValue();
            // Contacts without a display name are left out of both the list and the index, which
            // also keeps the name sort below free of nulls.
            if (ci.displayName != null && !ci.phoneNumbers.isEmpty()) {
                this.contacts.add(ci);
                for (int i = 0; i < ci.phoneNumbers.size(); i++) {
                    String phoneNumber = (String)ci.phoneNumbers.get(i);
                    ContactInfo existing = (ContactInfo)numberIndex.get(CallUtils.lastSevenDigits(phoneNumber));
                    ContactInfo exact = (ContactInfo)numberIndex.get(phoneNumber);
                    // When contacts share a number or a seven-digit suffix the larger contactId
                    // wins, whatever the map iteration order.
                    if (exact == null || exact.contactId < ci.contactId) {
                        numberIndex.put(phoneNumber, ci);
                    }
                    if (existing == null || existing.contactId < ci.contactId) {
                        numberIndex.put(CallUtils.lastSevenDigits(phoneNumber), ci);
                    }
                }
            }
        }
        Collections.sort(this.contacts, new ContactSortComparator(this));
    }

    /**
     * Null input and '?' patterns are returned unformatted; any other number is formatted once
     * through toDisplayNumber and then served from nameCache.
     */
    public final String lookupDisplayName(Context context, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.contains("?")) {
            return phoneNumber;
        }

        String result = (String)this.nameCache.get(phoneNumber);
        if (result == null) {
            result = CallUtils.toDisplayNumber(context, phoneNumber);
            this.nameCache.put(phoneNumber, result);
        }
        return result;
    }

    /**
     * Starts from every loaded contact and removes each contact matched by a blocked or
     * whitelisted number; stored numbers that match no contact remove nothing.
     */
    public final ArrayList getUnlistedContacts(Context context) {
        ArrayList result = new ArrayList(this.contacts);
        Vector phoneNumbers = BlockList.getPhoneNumbers(context);
        for (int i = 0; i < phoneNumbers.size(); i++) {
            String phoneNumber = (String)phoneNumbers.get(i);
            ContactInfo ci = findContactByNumber(phoneNumber);
            if (ci != null) {
                result.remove(ci);
            }
        }
        phoneNumbers = BlockList.getWhitelistNumbers(context);
        for (int i = 0; i < phoneNumbers.size(); i++) {
            String phoneNumber = (String)phoneNumbers.get(i);
            ContactInfo ci = findContactByNumber(phoneNumber);
            if (ci != null) {
                result.remove(ci);
            }
        }
        return result;
    }

    public final ArrayList getUnlistedCallLogContacts(Context context) {
        Vector callLogEntries = CallUtils.getCallLogNumbers(context);
        Vector phoneNumbers = BlockList.getPhoneNumbers(context);
        Vector whitelistNumbers = BlockList.getWhitelistNumbers(context);
        HashMap contactIds = new HashMap();
        ArrayList contactNumbers = new ArrayList();
        ArrayList result = new ArrayList();

        for (int i = 0; i < callLogEntries.size(); i++) {
            String phoneNumber = ((CallEntry)callLogEntries.get(i)).number;
            // Call-log numbers already in either list are skipped by their exact E.164 text; the
            // rest are deduplicated as in buildUniqueContacts.
            if (!phoneNumbers.contains(phoneNumber) && !whitelistNumbers.contains(phoneNumber)) {
                ContactInfo ci = findContactByNumber(phoneNumber);
                if (ci == null) {
                    ci = new ContactInfo();
                    ci.displayName = this.lookupDisplayName(context, phoneNumber);
                    ci.phoneNumbers.add(phoneNumber);
                }
                if (ci.contactId == 0 && !contactNumbers.contains(phoneNumber)) {
                    result.add(ci);
                    contactNumbers.add(phoneNumber);
                }
                else if (ci.contactId != 0 && contactIds.get(ci.contactId) == null) {
                    result.add(ci);
                    contactIds.put(ci.contactId, ci);
                }
            }
        }
        return result;
    }

    /**
     * Builds whitelist entries with the same by-id or by-number deduplication as
     * buildUniqueContacts, then sorts them by display name.
     */
    public final ArrayList getWhitelistContacts(Context context) {
        ArrayList result = new ArrayList();
        Vector phoneNumbers = BlockList.getWhitelistNumbers(context);
        HashMap contactIds = new HashMap();
        ArrayList contactNumbers = new ArrayList();
        for (int i = 0; i < phoneNumbers.size(); i++) {
            String phoneNumber = (String)phoneNumbers.get(i);
            ContactInfo ci = findContactByNumber(phoneNumber);
            if (ci == null) {
                ci = new ContactInfo();
                ci.displayName = this.lookupDisplayName(context, phoneNumber);
                ci.phoneNumbers.add(phoneNumber);
            }
            if (ci.contactId == 0 && !contactNumbers.contains(phoneNumber)) {
                result.add(ci);
                contactNumbers.add(phoneNumber);
            }
            else if (ci.contactId != 0 && contactIds.get(ci.contactId) == null) {
                result.add(ci);
                contactIds.put(ci.contactId, ci);
            }
        }
        Collections.sort(result, new ContactNameSortComparator(this));
        return result;
    }
}
