package com.melvovik.callblocker;

final class BlockCallsChangeListener implements android.support.v7.preference.n {

    final SettingsFragment fragment;

    BlockCallsChangeListener(SettingsFragment f){
        fragment = f;
    }

    @Override
    public boolean a(Object newValue) {
        // Stores the value under the same key. newValue must be a Boolean, or the cast throws.
        PrefUtils.putBoolPref(fragment.getActivity(), "pref_block_calls_option", (Boolean) newValue);
        return true;
    }
}
