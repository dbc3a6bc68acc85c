/*
 * Acts on the one-item menu shown for a tapped blacklist row. Choosing item 0 looks up the row's
 * ContactInfo in the current adapter and deletes each of its numbers from the phones table. It
 * then removes those numbers from the block cache when one exists, and refreshes the fragment's
 * list.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;

public final class BlacklistDeleteListener implements DialogInterface.OnClickListener {

    private final BlacklistFragment fragment;
    private int position;

    public BlacklistDeleteListener(BlacklistFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // delete list item
        switch (which){

            // Index 0 is the only entry BlacklistItemClickListener offers (Delete), so any other
            // index does nothing.
            case 0:
                Context context = fragment.getActivity();
                ListView list = fragment.getView().findViewById(R.id.listBlockedPhones);
                ContactListAdapter blockedAdapter = (ContactListAdapter) list.getAdapter();

                // The position was captured when the menu opened. If the adapter now holds that
                // many rows or fewer, nothing is deleted.
                if (blockedAdapter.getCount() > position){
                    ContactInfo contactInfo = blockedAdapter.getEntry(position);

                    for (int iCounter = 0; iCounter < contactInfo.phoneNumbers.size(); iCounter++) {
                        // Each number is converted with CallUtils.toStorageNumber before matching,
                        // so the WHERE clause compares against that form rather than the displayed
                        // one.
                        String[] selectionArgs = {CallUtils.toStorageNumber(context, (String) contactInfo.phoneNumbers.get(iCounter))};
                        context.getContentResolver().delete(PhonesTable.CONTENT_URI, "phone = ?", selectionArgs);
                    }

                    if (BlockListCache.getInstance() != null){
                        ArrayList phoneNumbers = contactInfo.phoneNumbers;

                        for(int iCounter = 0; iCounter < phoneNumbers.size(); iCounter++) {
                            BlockListCache.removeNumber(context, (String) phoneNumbers.get(iCounter));
                        }
                    }

                    fragment.refreshList();
                }
                break;
        }
    }
}
