/*
 * Handles the Settings button of the permission dialog by calling
 * CheckPermissionsActivity.openAppSettings with the context captured when the dialog was built.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.DialogInterface;

final class SettingsPermissionListener implements DialogInterface.OnClickListener   {
    final BlacklistFragment fragment;
    final Context context;

    SettingsPermissionListener(BlacklistFragment blacklistFragment, Context context) {
        fragment = blacklistFragment;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckPermissionsActivity.openAppSettings(context);
    }
}
