/*
 * Completes turning off the status-bar icon after the user confirms. It unchecks the switch, hides
 * the icon, then either updates the running BlockService's icon or starts the service, and logs an
 * analytics event.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

final class StatusBarYesListener implements DialogInterface.OnClickListener {

    final PreferenceFragmentCompat fragment;
    final Context context;

    StatusBarYesListener(PreferenceFragmentCompat f, Context ctx){
        fragment = f;
        context = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SwitchPreferenceCompat pref = (SwitchPreferenceCompat) fragment.findPreference("pref_show_status_bar_icon");
        // setChecked also stores false under pref_show_status_bar_icon.
        pref.setChecked(false);
        BlockService.hideStatusBarIcon();
        Intent intent = new Intent(context, BlockService.class);
        // The intent is used only when the service is not running.
        if (BlockService.isRunning()) {
            BlockService.updateStatusBarIcon();
        } else {
            context.startService(intent);
        }
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("show_icon_disable_yes", bundle);
    }
}
