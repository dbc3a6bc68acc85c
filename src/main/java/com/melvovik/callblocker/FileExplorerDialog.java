package com.melvovik.callblocker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folders and files of external storage. A folder opens in a new listing, ".." goes up
 * one level, and a file is handed to BlacklistFragment.loadFile.
 */
public final class FileExplorerDialog implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final File rootDir;
    private File currentDir;

    // The files behind the shown items, in item order.
    private ArrayList entries = new ArrayList();

    public FileExplorerDialog(Activity activity) {
        this.activity = activity;
        rootDir = Environment.getExternalStorageDirectory();
        currentDir = rootDir;
    }

    public void show() {
        entries.clear();
        ArrayList labels = new ArrayList();

        // No way up from the storage root.
        if (!currentDir.equals(rootDir)) {
            entries.add(currentDir.getParentFile());
            labels.add("..");
        }

        File[] files = currentDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                entries.add(files[i]);
                labels.add(files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentDir.getAbsolutePath());
        builder.setItems((CharSequence[]) labels.toArray(new CharSequence[0]), this);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File picked = (File) entries.get(which);
        dialog.dismiss();

        if (picked.isDirectory()) {
            currentDir = picked;
            show();
        } else {
            BlacklistFragment.loadFile(picked.getAbsolutePath());
        }
    }
}
