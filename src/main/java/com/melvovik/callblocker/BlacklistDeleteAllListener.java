/*
 * Handles the confirm button of the delete-all dialog. It removes every row from the phones table
 * through the content resolver, clears the block cache when an instance exists, and then redraws
 * the fragment's list.
 */
package com.melvovik.callblocker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;

final class BlacklistDeleteAllListener implements DialogInterface.OnClickListener    {
    final BlacklistFragment fragment;
    final Context context;

    BlacklistDeleteAllListener(BlacklistFragment blacklistFragment, Context context) {
        fragment = blacklistFragment;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(PhonesTable.CONTENT_URI, null, null);

        if (BlockListCache.getInstance() != null)
            BlockListCache.clearBlockedNumbers();

        fragment.refreshList();
    }
}
