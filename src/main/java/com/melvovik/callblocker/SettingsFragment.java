/*
 * Builds the settings screen from R.xml.settings and wires its preferences to listeners that each
 * hold this fragment. Below KitKat, the two notification switches are removed. Whitelist and
 * support listeners are set while preferences are created; the block-calls and status-bar switch
 * listeners are set once the activity exists. The view gets the primary background and no
 * dividers.
 */
package com.melvovik.callblocker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

public final class SettingsFragment extends PreferenceFragmentCompat {

    public SettingsFragment() {
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        // Each removal needs both the notifications screen and that switch to exist; a missing one
        // is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            PreferenceScreen notifications = (PreferenceScreen)findPreference("pref_notifications");
            if (notifications != null) {
                Preference preference1 = findPreference("pref_show_notifications_blocking");
                if (preference1 != null) {
                    notifications.removePreference(preference1);
                }
                Preference preference2 = findPreference("pref_show_notifications_incoming");
                if (preference2 != null) {
                    notifications.removePreference(preference2);
                }
            }
        }

        Preference preference = findPreference("pref_whitelist");
        if (preference != null) {
            // Clicks on the whitelist item open WhitelistActivity through
            // WhitelistPrefClickListener.
            preference.setOnPreferenceClickListener(new WhitelistPrefClickListener(this));
        }

        // The review, other-apps and share items are looked up only when pref_support exists, and
        // are expected to exist alongside it.
        Preference supportPref = findPreference("pref_support");
        if (supportPref != null) {
            supportPref.setOnPreferenceClickListener(new SupportClickListener(this));
            findPreference("pref_submit_review").setOnPreferenceClickListener(new RateClickListener(this));
            findPreference("pref_other_apps").setOnPreferenceClickListener(new OtherAppsClickListener(this));
            findPreference("pref_share").setOnPreferenceClickListener(new ShareClickListener(this));
        }
    }

    @SuppressWarnings(value = "unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Persist the block calls option when it changes
        SwitchPreferenceCompat pref = (SwitchPreferenceCompat)this.findPreference("pref_block_calls_option");
        // Either switch may be absent from the XML, so both are null-checked.
        if (pref != null) {
            pref.setOnPreferenceChangeListener(new BlockCallsChangeListener(this));
        }

        // pref_show_status_bar_icon
        SwitchPreferenceCompat statusBarToggle = (SwitchPreferenceCompat)this.findPreference("pref_show_status_bar_icon");
        if (statusBarToggle != null) {
            // A click listener runs after the switch has toggled and stored its new value, so
            // StatusBarIconClickListener reads the state just chosen.
            statusBarToggle.setOnPreferenceClickListener(new StatusBarIconClickListener(this));
        }
    }

    // A nested screen is opened by the fragment that holds this one (the More features tab), else
    // by the activity
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.primary_background));
        // Together with the zero height, this removes the lines between preference rows.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
    }
}
