/*
 * Saves the block-calls switch's new value to the default shared preferences each time the user
 * changes it.
 */
package com.melvovik.callblocker;

import android.support.v7.preference.Preference;

final class BlockCallsChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment fragment;

    BlockCallsChangeListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PrefUtils.putBoolPref(fragment.getActivity(), "pref_block_calls_option", (Boolean) newValue);
        // Returning true lets the switch take the new state.
        return true;
    }
}
