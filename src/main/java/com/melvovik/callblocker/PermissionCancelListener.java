/*
 * Handles Cancel in the storage-permission rationale dialog by dismissing it, so no permission
 * request is made.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class PermissionCancelListener implements DialogInterface.OnClickListener  {
    final BlacklistFragment fragment;

    PermissionCancelListener(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
