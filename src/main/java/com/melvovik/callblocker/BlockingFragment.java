/*
 * Shows the blocking options from R.xml.blocking_options inside the blocking_fragment layout. Once
 * the host activity exists, it puts a WhitelistFragment into the activity's fragment container.
 */
package com.melvovik.callblocker;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class BlockingFragment extends PreferenceFragmentCompat {

    public BlockingFragment() {
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.blocking_options);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // This runs on every activity creation, so each recreation replaces whatever
        // R.id.fragment_container holds with a fresh WhitelistFragment.
        WhitelistFragment whitelistFragment = new WhitelistFragment();
        this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, whitelistFragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view built by the superclass call is not used; the fragment shows the
        // blocking_fragment layout instead.
        return inflater.inflate(R.layout.blocking_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
