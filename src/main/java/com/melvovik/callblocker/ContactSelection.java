/*
 * Pairs a contact with a checked flag, which starts false, for use in selection lists.
 */
package com.melvovik.callblocker;

public final class ContactSelection {
	ContactInfo info;
	boolean checked = false;
	
	ContactSelection(ContactInfo info) {
		this.info = info;
	}
}
