/*
 * Handles the No button of the delete-all confirmation by cancelling the dialog, so no rows are
 * deleted.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class DeleteAllCancelListener implements DialogInterface.OnClickListener    {
    final BlacklistFragment fragment;

    DeleteAllCancelListener(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
