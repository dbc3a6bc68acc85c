/*
 * Opens WhitelistActivity when the settings screen's whitelist item is clicked, with the
 * fragment's activity as context. It matches WhitelistClickListener but holds a SettingsFragment.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.Preference;

final class WhitelistPrefClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    WhitelistPrefClickListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context ctx = fragment.getActivity();
        Intent intent = new Intent(ctx, WhitelistActivity.class);
        ctx.startActivity(intent);
        return true;
    }
}
