/*
 * Preference click handler set up by SettingsFragment that opens the system share chooser with an
 * ACTION_SEND text intent.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.Preference;

/**
 * Shares the app's store link as plain text.
 */
final class ShareClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    ShareClickListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context ctx = fragment.getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        // The link is built from the running package name, so it follows the app's id.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
        fragment.startActivity(intent);
        // True marks the click as handled.
        return true;
    }
}
