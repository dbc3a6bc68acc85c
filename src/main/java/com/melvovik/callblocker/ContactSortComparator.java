/*
 * Comparator used by loadContacts, ordering contacts by displayName with case-sensitive
 * String.compareTo, where uppercase sorts before lowercase.
 */
package com.melvovik.callblocker;

import java.util.Comparator;

final class ContactSortComparator implements Comparator {
    final ContactCache cache;

    ContactSortComparator(ContactCache contactCache) {
        this.cache = contactCache;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        ContactInfo contact1 = (ContactInfo)o1;
        ContactInfo contact2 = (ContactInfo)o2;

        return contact1.displayName.compareTo(contact2.displayName);
    }
}
