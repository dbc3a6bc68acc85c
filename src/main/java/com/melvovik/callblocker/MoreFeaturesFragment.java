package com.melvovik.callblocker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fourth tab. Shows the settings screen (options, support, rate, other apps, share) inside the
 * page through the child fragment manager.
 */
public final class MoreFeaturesFragment extends Fragment {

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
}
