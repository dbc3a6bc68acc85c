/*
 * Handles Yes in the overwrite prompt by running the fragment's saveFile, which replaces the
 * existing blacklist file.
 */
package com.melvovik.callblocker;

import android.content.DialogInterface;

final class OverwriteYesListener implements DialogInterface.OnClickListener  {
    final BlacklistFragment fragment;

    OverwriteYesListener(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.saveFile();
    }
}
