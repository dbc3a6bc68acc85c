/*
 * Carries out the option picked in a blocked row's dialog. It reads the row again at the stored
 * position and recomputes whether the number can be added to either list. It then maps the clicked
 * index to one action: add to the blacklist and refresh, delete the logged entry, place a call, or
 * add to the whitelist.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

public final class BlockedItemDialogListener implements DialogInterface.OnClickListener {

	private int position = 0;
	private ListView listView = null;
	private Context context = null;
	
	public BlockedItemDialogListener(ListView listView, int position, Context context) {
		this.position = position;
		this.listView = listView;
		this.context = context;
	}
	
	public void onClick(DialogInterface dialog, int itemPosition) {

		BlockedCallsAdapter adapter = (BlockedCallsAdapter)this.listView.getAdapter();

		// The list may have shrunk since the dialog opened; a stale position fails this check and
		// the click does nothing.
		if (adapter.getCount() > this.position) {
			Cursor blockedCursor = (Cursor)adapter.getItem(this.position);
			
			int blockedId = blockedCursor.getInt(blockedCursor.getColumnIndex("_id"));
			String blockedPhone = blockedCursor.getString(blockedCursor.getColumnIndex("phone"));
			
			// Both flags use the same tests as the dialog builder, so this branch matches the
			// options that were shown unless either list changed in between.
			boolean isBlacklistable = !CallUtils.isInvalidNumber(blockedPhone) && CallUtils.existsInPhones(context, blockedPhone) == false;
			boolean isWhitelistable = !CallUtils.isInvalidNumber(blockedPhone) && !BlockList.isInWhitelist(context, blockedPhone);
			
			// Indices must match the option order built in BlockedItemClickListener: delete, call;
			// or blacklist, delete, call, whitelist. Call is there only for a dialable number.
			if (isBlacklistable == false || isWhitelistable == false) {
				// Short menu: 0 is Delete and 1 is Call; index 1 only appears for a dialable
				// number.
				switch(itemPosition) {
					case 0: {
						BlockList.deleteCallSmsById(this.context, blockedId);
						
						break;
					}
					case 1: {
						 String phoneUri = "tel:" + blockedPhone;
					     // ACTION_CALL dials at once, with no confirmation screen, and needs the
					     // call permission.
					     Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneUri));
					     this.context.startActivity(intent);
						
						break;
					}
				}
				
			} else {
				// Without Call, the third option is Add to whitelist.
				if (itemPosition == 2 && !CallUtils.isDialableNumber(blockedPhone)) {
					// For example, a non-dialable number shows Add to blacklist, Delete and Add to
					// whitelist, so its index 2 is remapped to 3.
					itemPosition = 3;
				}
				
				switch(itemPosition) {
					case 0: {
						// The number is saved first; the in-memory cache is updated only if an
						// instance already exists, and the blacklist tab is then refreshed.
						CallUtils.addPhoneNumber(this.context, blockedPhone);
						BlockListCache cache = BlockListCache.getInstance();
						if (cache != null) {
							BlockListCache.addNumber(this.context, blockedPhone);
						}
						BlacklistFragment.refresh();
						
						break;
					}
					case 1: {
						BlockList.deleteCallSmsById(this.context, blockedId);
						
						break;
					}
					case 2: {
						
						String phoneUri = "tel:" + blockedPhone;
					     Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneUri));
					     this.context.startActivity(intent);
						
						break;
					}
					case 3: {
						BlockList.addWhitelistNumber(this.context, blockedPhone);
						
						break;
					}
				}
			}
			
		}
	}
}
