package com.melvovik.callblocker;

import android.content.Context;
import android.content.Intent;

/**
 * Opens WhitelistActivity from the settings screen.
 */
final class WhitelistPrefClickListener implements android.support.v7.preference.Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    WhitelistPrefClickListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
        // getActivity is null once the fragment is detached.
        Context ctx = fragment.getActivity();
        Intent intent = new Intent(ctx, WhitelistActivity.class);
        ctx.startActivity(intent);
        return true;
    }
}
