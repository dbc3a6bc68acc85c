/*
 * Deletes a whitelist row chosen from its one-item menu. Each of the contact's numbers is removed
 * from the whitelist table and the activity reloads its list. Then, when a block cache exists,
 * each number is passed to its removeAllowedNumber.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;

public final class WhitelistDeleteListener implements DialogInterface.OnClickListener {

    private final WhitelistActivity activity;
	private int position;
	
	public WhitelistDeleteListener(WhitelistActivity whitelistActivity, int position) {
        activity = whitelistActivity;
        this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// delete list item
		switch (which){

		// Index 0 is the only entry offered (Delete).
		case 0:

			ListView list = activity.findViewById(R.id.listWhitelist);
			ContactListAdapter whitelistAdapter = (ContactListAdapter) list.getAdapter();

			// The position was captured when the menu opened. Deletion is skipped if the adapter
			// now holds too few rows.
			if (whitelistAdapter.getCount() > position){
				
				ContactInfo contactInfo = whitelistAdapter.getEntry(position);
				
				Context context = activity;
				ArrayList phoneNumbers = contactInfo.phoneNumbers;
				for (int iCounter = 0; iCounter < phoneNumbers.size(); iCounter++) {
					// Matched in toStorageNumber form, the same way the blacklist delete matches
					// numbers.
					String[] selectionArgs = {CallUtils.toStorageNumber(context, (String) phoneNumbers.get(iCounter))};
					context.getContentResolver().delete(WhitelistTable.CONTENT_URI, "phone = ?", selectionArgs);
				}
				
				activity.reloadWhitelist();

				if (BlockListCache.getInstance() != null){
				    for(int iCounter = 0; iCounter < contactInfo.phoneNumbers.size(); iCounter++) {
                        BlockListCache.removeAllowedNumber(activity, (String) contactInfo.phoneNumbers.get(iCounter));
                    }
				}
			}

			break;
		}		
	}

}
