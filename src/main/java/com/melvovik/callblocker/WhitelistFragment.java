/*
 * Shows the blocking options from R.xml.blocking_options on the primary background with no
 * dividers, and makes the pref_whitelist item open WhitelistActivity. BlockingFragment places it
 * in the activity's fragment container.
 */
package com.melvovik.callblocker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

public final class WhitelistFragment extends PreferenceFragmentCompat {

    public WhitelistFragment() {
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // addPreferencesFromResource does not take rootKey, so the whole XML is loaded.
        addPreferencesFromResource(R.xml.blocking_options);

        Preference whitelistCategory = findPreference("pref_whitelist");
        if (whitelistCategory != null) {
            whitelistCategory.setOnPreferenceClickListener(new WhitelistClickListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.primary_background));
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
    }
}
