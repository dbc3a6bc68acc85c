/*
 * When WhitelistFragment's whitelist preference is clicked, opens WhitelistActivity with the
 * fragment's activity as context and reports the click as handled.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.Preference;

final class WhitelistClickListener implements Preference.OnPreferenceClickListener {

    final WhitelistFragment fragment;

    WhitelistClickListener(WhitelistFragment f){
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
