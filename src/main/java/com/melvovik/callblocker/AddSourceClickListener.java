/*
 * Turns a tap in the add dialog into the matching add screen. The call log and contacts options
 * collect the entries not yet listed and open AddListActivity with them. Every other option opens
 * AddManuallyActivity, with the starts-with box preset only for the starts_with option.
 */
package com.melvovik.callblocker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Item listener of the add dialog. optionTypes holds the string id of each shown option, in the
 * order of the items.
 */
final class AddSourceClickListener implements DialogInterface.OnClickListener {

    final Vector optionTypes;
    final Activity activity;
    final int mode;

    AddSourceClickListener(Vector optionTypes, Activity activity, int mode) {
        this.optionTypes = optionTypes;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the item index, so optionTypes must match the dialog items one to one.
        int type = (Integer) optionTypes.get(which);
        Intent intent;

        if (type == R.string.from_calls_log || type == R.string.from_contacts) {
            ArrayList contacts;
            if (type == R.string.from_calls_log) {
                contacts = ContactInfoManager.getInstance(activity).getUnlistedCallLogContacts(activity);
            } else {
                contacts = ContactInfoManager.getInstance(activity).getUnlistedContacts(activity);
            }
            intent = new Intent(activity, AddListActivity.class);
            intent.putExtra(ExtraKeys.extraFromFileList, contacts);
        } else {
            intent = new Intent(activity, AddManuallyActivity.class);
            intent.putExtra(ExtraKeys.extraStartsWith, type == R.string.starts_with);
        }
        // Both screens treat mode 2 as the whitelist and any other value as the black list.
        intent.putExtra(ExtraKeys.extraAddType, mode);

        // WhitelistActivity reloads on 10001; 10002 is the black list's refresh code.
        activity.startActivityForResult(intent, mode == 2 ? 10001 : 10002);
    }
}
