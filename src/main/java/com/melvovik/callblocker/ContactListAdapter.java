/*
 * Adapter for the blacklist and whitelist rows over a list of ContactInfo. Row 0 with a null
 * displayName is drawn as a rating prompt with Yes, No and Later buttons. Every other row shows
 * the formatted name and a contact icon, and reuses a recycled row only when that row has a name
 * view. All icons drawn by one adapter share one LruCache.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ContactListAdapter extends ArrayAdapter {
	
	ArrayList items;
	private LayoutInflater inflater;
	/**
	 * Created with size 512. With LruCache's default sizeOf of 1 per entry, this holds up to 512
	 * entries.
	 */
	private LruCache thumbnailCache;
	private int layoutResId;
	
	public ContactListAdapter(Context context, ArrayList contacts) {
		super(context, R.layout.list_item, contacts);
		
		thumbnailCache = new LruCache(512);
		items = contacts;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = R.layout.list_item;
	}

	/**
	 * The delete listeners use it to map a tapped position back to its ContactInfo.
	 */
	public ContactInfo getEntry(int position)
	{
		return (ContactInfo)items.get(position);
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getEntry(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView;
		ContactInfo curEntry = (ContactInfo)items.get(position);
		
		// Both conditions are needed. A null name at any other position is drawn as a normal row.
		if (curEntry.displayName == null && position == 0) {
			//	Load view for the special item 
			rowView = inflater.inflate(R.layout.rate_app_blacklist_item, parent, false);
			View buttonYes = rowView.findViewById(R.id.buttonYes);
			buttonYes.setOnClickListener(new RateRowYesClickListener(this));
			View buttonNo = rowView.findViewById(R.id.buttonNo);
			buttonNo.setOnClickListener(new RateRowNoClickListener(this));
			View buttonLater = rowView.findViewById(R.id.buttonLater);
			buttonLater.setOnClickListener(new RateRowLaterClickListener(this));
		} else {
			// Optimize and reuse convert view if it is not null
			TextView textName = null;
			// A recycled rating row has no listItemName, so it fails this test and a fresh row is
			// inflated.
			if (convertView != null && (textName = convertView.findViewById(R.id.listItemName)) != null) {
				rowView = convertView;
			} else {
				rowView = inflater.inflate(layoutResId, parent, false);
			}
			
			// When convertView was reused, textName was already set by the assignment inside the
			// condition above.
			if (textName == null) {
				textName = rowView.findViewById(R.id.listItemName);
			}
			
			textName.setText(BlacklistFile.formatNumber(curEntry.displayName));
			ContactIconBinder.showContactIcon(rowView, curEntry, curEntry.displayName, thumbnailCache);
		}		
		return rowView;
	}
	
}
