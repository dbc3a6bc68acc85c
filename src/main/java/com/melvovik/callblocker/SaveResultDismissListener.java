/*
 * Closes the dialog that reports where the blacklist was saved when OK is pressed; nothing else
 * happens.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class SaveResultDismissListener implements DialogInterface.OnClickListener  {
    final BlacklistFragment fragment;

    SaveResultDismissListener(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
