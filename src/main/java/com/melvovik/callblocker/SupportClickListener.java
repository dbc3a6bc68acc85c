/*
 * Preference click handler set up by SettingsFragment that starts an e-mail draft.
 */
package com.melvovik.callblocker;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;

/**
 * Opens an e-mail to the support address, with the app name as subject.
 */
final class SupportClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    SupportClickListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme, with the
        // address taken from a string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + fragment.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name));
        fragment.startActivity(intent);
        // True marks the click as handled.
        return true;
    }
}
