/*
 * When the preference is clicked, opens a store search for apps by the publisher in
 * R.string.publisher_name.
 */
package com.melvovik.callblocker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;

final class OtherAppsClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    OtherAppsClickListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Lists apps by publisher_name. With no app to handle market: links nothing opens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + fragment.getString(R.string.publisher_name)));
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        // Returns true even when no activity opened, so the click still counts as handled.
        return true;
    }
}
