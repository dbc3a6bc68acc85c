/*
 * Binds rows of the blocked calls and messages cursor to list item views, rewriting each text
 * value before handing it to the base adapter. The time column is formatted by locale and clock
 * style. The phone column becomes a contact name or a hidden-number label. The number column
 * drives the contact icon and shows a second label only when that label differs from the name.
 * Name and label lookups are memoized per number for the adapter's lifetime, and decoded photos go
 * into an LruCache capped at 512 entries.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class BlockedCallsAdapter extends SimpleCursorAdapter {

	/**
	 * Keyed by the raw phone number and never cleared, so a cached name stays until the adapter is
	 * recreated.
	 */
	private HashMap nameCache = new HashMap();
	private HashMap labelCache = new HashMap();
	
	private Context context = null;
	
	private LruCache photoCache = new LruCache(512);
	
	public BlockedCallsAdapter(Context context, String [] bindings, int [] views) {
		super(context, R.layout.blockedlist_item, null, bindings, views, FLAG_REGISTER_CONTENT_OBSERVER);
		
		this.context = context;
	}
	
	/**
	 * A null lookup result is stored, but a null read looks the same as a missing entry, so
	 * numbers with no name are looked up again on every bind.
	 */
	private String lookupName(Context context, String phone) {
		String name = (String)this.nameCache.get(phone);
		if (name == null) {
			name = ContactInfoManager.getInstance(this.context).getDisplayName(context, phone);
			this.nameCache.put(phone, name);
		}
		return name;
	}
	
	public void setViewImage(ImageView iv, String value) {
		super.setViewImage(iv, value);
	}
	
	/**
	 * The base adapter calls this once per bound text view; the view id picks the branch, and the
	 * rewritten value goes to the base method at the end.
	 */
	public void setViewText(TextView view, String value) {
		if (view.getId() == R.id.callsTime) {
			long time = Long.parseLong(value);
	
			String pattern = "d LLL, H:mm";
			
			boolean is24 = DateFormat.is24HourFormat(view.getContext());
			if (!is24)
				pattern = "d LLL, h:mm a";
			
			// Today's entries show only the time, such as 14:05 or 2:05 PM; older ones add day and
			// month, such as 3 Mar, 14:05.
			if (DateUtils.isToday(time))
				pattern = is24 ? "H:mm" : "h:mm a";
			
			SimpleDateFormat formatter = new SimpleDateFormat(pattern, view.getContext().getResources().getConfiguration().locale);
			
			value = formatter.format(new Date(time));
		} else if (view.getId() == R.id.callsPhone) {
			
			// An empty number is shown as the hidden-number label, not as blank text.
			if (value.length() == 0)
				value = view.getContext().getString(R.string.hidden_number);
			else
				value = BlacklistFile.formatNumber(lookupName(view.getContext(), value));
		} else if (view.getId() == R.id.callsNumber) {
			// the list item's root view holds the contact icon views
			View convertView = (View)view.getParent().getParent().getParent();
			
			// A number with no matching contact gets a placeholder whose name is the number
			// itself, so the icon shows its first character, or a leading plus and the next
			// character.
			if (value != null && value.length() > 0) {
				ContactInfo contact = ContactInfoManager.getInstance(this.context).findContactByNumber(value);
				if (contact == null) {
					contact = new ContactInfo();
					contact.displayName = value;
				}
				
				ContactIconBinder.showContactIcon(convertView, contact, contact.displayName, photoCache);
			} else {
				convertView.findViewById(R.id.imageContactIcon).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.textContactIcon).setVisibility(View.GONE);
				convertView.findViewById(R.id.imageContactPhoto).setVisibility(View.GONE);
			}
			
			// The formatted label is compared with the cached name; when they are equal the view
			// is hidden so the same text is not shown twice.
			if (value != null && value.length() != 0) {
				
				String name = lookupName(view.getContext(), value);
				
				String actualName = (String)this.labelCache.get(value);
				if (actualName == null) {
					actualName = ContactInfoManager.getInstance(this.context).lookupDisplayName(view.getContext(), value);
					this.labelCache.put(value, actualName);
				}
				value = BlacklistFile.formatNumber(actualName);
				
				if (value.equals(name))
					view.setVisibility(View.GONE);
				else
					view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
		super.setViewText(view, value);
	}
}
