/*
 * Handles No in the overwrite prompt by dismissing it, so the existing blacklist file is left
 * untouched.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class OverwriteNoDismissListener implements DialogInterface.OnClickListener  {
    final BlacklistFragment fragment;

    OverwriteNoDismissListener(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
