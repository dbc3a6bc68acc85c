/*
 * Serializable record of one contact: its id, display name, photo URI and phone numbers. Equality
 * checks only that the other object has exactly this class and the same contactId.
 */
package com.melvovik.callblocker;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactInfo implements Serializable {

	public long contactId = 0;
	
	public String displayName = null;
	public String photoUri = null;
	
	public ArrayList phoneNumbers = new ArrayList();

	@Override
	public boolean equals(Object obj) {
		
		return obj != null && obj.getClass() == ContactInfo.class && ((ContactInfo)obj).contactId == this.contactId;
	}
}
