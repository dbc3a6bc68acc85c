/*
 * Builds the dialogs for adding numbers to a list, and the intent that opens AddListActivity.
 * getCandidateNumbers reads numbers from a given file path or from the default blacklist file,
 * then turns them into deduplicated ContactInfo entries through ContactInfoManager.
 * showAddOptionsDialog fills a label vector and a parallel vector of string resource ids, then
 * hands both to AddSourceClickListener, so the two must grow in the same order. showLoadFileDialog
 * offers to load the existing file or select another, and goes straight to selection when no
 * blacklist file exists.
 */
package com.melvovik.callblocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Vector;

public final class AddListDialogs {
    public static int MODE_NONE = 0;
    public static int MODE_ALL = 2;

    /**
     * A null path means the default blacklist file rather than a chosen one; the result is null
     * when the read returns null.
     */
    public static ArrayList getCandidateNumbers(Context context, String path) {
        Vector phoneNumbers = new Vector();

        ArrayList contactItems = null;

        if (path != null) {
            phoneNumbers = BlacklistFile.readLinesFromPath(path);
        }
        else {
            phoneNumbers = BlacklistFile.loadBlacklist(context);
        }

        // A null read skips contact building, so the caller gets null rather than an empty list.
        if (phoneNumbers != null) {
            contactItems = ContactInfoManager.getInstance(context).buildUniqueContacts(context, phoneNumbers);
        }

        return contactItems;
    }

    public static void showAddOptionsDialog(Activity activity, int mode) {
        Vector optionLabels = new Vector();
        Vector optionTypes = new Vector();

        ArrayList callLogContacts = ContactInfoManager.getInstance(activity).getUnlistedCallLogContacts(activity);
        // A source is offered only when it has at least one candidate, so an empty call log hides
        // that choice.
        if (callLogContacts.size() > 0) {
            optionLabels.add(activity.getString(R.string.from_calls_log));
            // The resource id doubles as the option's type tag, so index i of optionTypes
            // describes label i.
            optionTypes.add(R.string.from_calls_log);
        }

        ArrayList unlistedContacts = ContactInfoManager.getInstance(activity).getUnlistedContacts(activity);
        if (unlistedContacts.size() > 0) {
            optionLabels.add(activity.getString(R.string.from_contacts));
            optionTypes.add(R.string.from_contacts);
        }

        // Manual entry is offered unconditionally, so the dialog never shows an empty list.
        optionLabels.add(activity.getString(R.string.input_number));
        optionTypes.add(R.string.input_number);

        // Only mode 1 adds the prefix option; MODE_NONE (0) and MODE_ALL (2) do not.
        if (mode == 1) {
            optionLabels.add(activity.getString(R.string.starts_with));
            optionTypes.add(R.string.starts_with);
        }

        // Passing a zero-length array lets toArray allocate a CharSequence[] of the right size.
        CharSequence[] asStringArray = (CharSequence[]) optionLabels.toArray(new CharSequence[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.add);
        builder.setItems(asStringArray, new AddSourceClickListener(optionTypes, activity, mode));
        builder.create().show();
    }

    public static void showLoadFileDialog(Context context) {
        // With no blacklist file to load, the choice is skipped and the same call as the Select
        // button runs.
        if (!BlacklistFile.blacklistExists(context)) {
            BlacklistFragment.loadWithDialog(true);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.load_from_file);
        builder.setMessage(R.string.file_load_dialog);

        Resources res = context.getResources();
        String loadString = res.getString(R.string.load);
        builder.setPositiveButton(loadString, new FileLoadListener());

        String selectString = res.getString(R.string.select);
        builder.setNegativeButton(selectString, new FileSelectListener());

        builder.create().show();
    }

    public static void openAddListActivity(Context context, ArrayList filePhoneNumbers) {
        Intent intent = new Intent(context, AddListActivity.class);
        // The numbers travel as an extra alongside add type 6, under the keys in ExtraKeys.
        intent.putExtra(ExtraKeys.extraAddType, 6);
        intent.putExtra(ExtraKeys.extraFromFileList, filePhoneNumbers);
        context.startActivity(intent);
    }

}
