/*
 * Handles Cancel in the go-to-settings permission dialog by dismissing it, so settings are not
 * opened.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class PermissionDismissListener implements DialogInterface.OnClickListener   {
    final BlacklistFragment fragment;

    PermissionDismissListener(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
