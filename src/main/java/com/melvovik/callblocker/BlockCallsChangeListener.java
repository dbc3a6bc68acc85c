package com.melvovik.callblocker;

final class BlockCallsChangeListener implements android.support.v7.preference.Preference.OnPreferenceChangeListener {

    final SettingsFragment fragment;

    BlockCallsChangeListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean onPreferenceChange(android.support.v7.preference.Preference preference, Object newValue) {
        // Stores the value under the same key. newValue must be a Boolean, or the cast throws.
        PrefUtils.putBoolPref(fragment.getActivity(), "pref_block_calls_option", (Boolean) newValue);
        return true;
    }
}
