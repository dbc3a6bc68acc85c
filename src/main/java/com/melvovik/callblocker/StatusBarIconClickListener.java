package com.melvovik.callblocker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Runs after the status-bar icon switch is clicked, and acts only while BlockService is running.
 * Turning the icon on shows it at once. Turning it off sets the switch back on and asks for
 * confirmation: StatusBarYesListener completes the change, and DismissListener just closes the
 * dialog.
 */
final class StatusBarIconClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    StatusBarIconClickListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context ctx = fragment.getActivity();
        if (BlockService.isRunning()) {
            // Reads the value the switch has just stored; the default true applies only if nothing
            // was ever stored.
            boolean showIcon = PrefUtils.getBoolPref(ctx, "pref_show_status_bar_icon", true);
            if (showIcon) {
                BlockService.showStatusBarIcon();
            }
            else {
                // Keep the switch checked until the user confirms in the dialog
                SwitchPreferenceCompat pref = (SwitchPreferenceCompat) fragment.findPreference("pref_show_status_bar_icon");
                pref.setChecked(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.status_bar_icon_warning);
                builder.setPositiveButton(ctx.getResources().getString(R.string.yes), new StatusBarYesListener(fragment, ctx));
                builder.setNegativeButton(ctx.getResources().getString(R.string.no), new DismissListener());
                builder.create().show();
                Bundle bundle = new Bundle();
                // Logs an analytics event each time the warning is shown.
                FirebaseAnalytics.getInstance(fragment.getContext()).logEvent("show_icon_disable_try", bundle);
            }
        }
        return true;
    }
}
