package com.melvovik.callblocker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fourth tab. Shows the settings screen (options, support, rate, other apps, share) inside the
 * page through the child fragment manager.
 */
public final class MoreFeaturesFragment extends Fragment
    implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    public MoreFeaturesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_features, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                .replace(R.id.more_features_container, new SettingsFragment()).commit();
        }
    }

    // Opens a nested screen (pref_notifications) inside the tab. As the primary navigation
    // fragment, this tab gets Back first, which returns to the list.
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        getFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        return SettingsActivity.openScreen(getChildFragmentManager(), R.id.more_features_container, pref);
    }
}
