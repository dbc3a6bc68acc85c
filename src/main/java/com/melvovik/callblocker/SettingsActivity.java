package com.melvovik.callblocker;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Settings screen: SettingsFragment above the remove ads button. The button stays hidden until
 * billing is ready and the ads are not removed.
 */
public class SettingsActivity extends AppCompatActivity
    implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    BillingManager billingHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment()).commit();
        }

        billingHelper = new BillingManager(this);
        billingHelper.inventoryListener = new BillingInventoryListener2(this);
        billingHelper.setupListener = new BillingSetupListener2(this);
        billingHelper.initBilling(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        return openScreen(getSupportFragmentManager(), R.id.settings_container, pref);
    }

    // Opens a nested screen (pref_notifications) as a SettingsFragment rooted at its key, in the
    // container and on the back stack. The More features tab opens it the same way.
    static boolean openScreen(FragmentManager manager, int containerId, PreferenceScreen pref) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        manager.beginTransaction()
            .replace(containerId, fragment).addToBackStack(pref.getKey()).commit();
        return true;
    }

    public void showNoAdsButton() {
        if (!billingHelper.checkAdsRemoved(this)) {
            Button noAdsButton = (Button)findViewById(R.id.buttonNoAds);
            noAdsButton.setOnClickListener(new NoAdsClickListener(this));
            noAdsButton.setVisibility(View.VISIBLE);
        }
    }
}
