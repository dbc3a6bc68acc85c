/*
 * Handles the positive button of the rationale dialog by requesting the external storage write
 * permission again.
 */
package com.melvovik.callblocker;

import android.Manifest;
import android.content.DialogInterface;

final class PermissionRequestListener implements DialogInterface.OnClickListener    {
    final BlacklistFragment fragment;
    final int requestCode;

    PermissionRequestListener(BlacklistFragment blacklistFragment, int requestCode) {
        fragment = blacklistFragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored request code sends the result back to the export (10003) or import (10004)
        // retry in onRequestPermissionsResult.
        fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
    }
}
