package com.melvovik.callblocker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

/**
 * Main settings page. Listeners are attached by preference key after the screen is loaded from
 * rootKey.
 */
public final class SettingsFragment extends android.support.v7.preference.q {

    public SettingsFragment() {
    }

    public void a(String rootKey) {
        b(rootKey);

        // Applies only below KitKat. Each child is handled only when both it and
        // pref_notifications exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            PreferenceScreen notifications = (PreferenceScreen)a((CharSequence) "pref_notifications");
            if (notifications != null) {
                Preference preference1 = a((CharSequence) "pref_show_notifications_blocking");
                if (preference1 != null) {
                    notifications.c(preference1);
                }
                Preference preference2 = a((CharSequence) "pref_show_notifications_incoming");
                if (preference2 != null) {
                    notifications.c(preference2);
                }
            }
        }

        Preference preference = a((CharSequence) "pref_whitelist");
        if (preference != null) {
            preference.a(new WhitelistPrefClickListener(this));
        }

        // pref_support gates the three lookups below, which have no null checks. A screen with
        // pref_support must also define pref_submit_review, pref_other_apps and pref_share.
        Preference supportPref = a((CharSequence) "pref_support");
        if (supportPref != null) {
            supportPref.a(new SupportClickListener(this));
            a((CharSequence) "pref_submit_review").a(new RateClickListener(this));
            a((CharSequence) "pref_other_apps").a(new OtherAppsClickListener(this));
            a((CharSequence) "pref_share").a(new ShareClickListener(this));
        }
    }

    @SuppressWarnings(value = "unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Persist the block calls option when it changes
        SwitchPreferenceCompat pref = (SwitchPreferenceCompat)this.a((CharSequence) "pref_block_calls_option");
        if (pref != null) {
            pref.a(new BlockCallsChangeListener(this));
        }

        // pref_show_status_bar_icon
        SwitchPreferenceCompat statusBarToggle = (SwitchPreferenceCompat)this.a((CharSequence) "pref_show_status_bar_icon");
        if (statusBarToggle != null) {
            statusBarToggle.a(new StatusBarIconClickListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(android.support.v4.content.g.c(this.getContext(), R.color.primary_background));
        a(new ColorDrawable(Color.TRANSPARENT));
        c(0);
    }
}
