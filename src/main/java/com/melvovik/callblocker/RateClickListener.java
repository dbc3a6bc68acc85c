/*
 * On click, calls RateUtils.openMarket with the fragment's context and logs an analytics event
 * with an empty bundle, then reports the click as handled.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.google.firebase.analytics.FirebaseAnalytics;

final class RateClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    RateClickListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context ctx = fragment.getContext();
        RateUtils.openMarket(ctx);
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(ctx).logEvent("new2_rate__settings", bundle);
        return true;
    }
}
