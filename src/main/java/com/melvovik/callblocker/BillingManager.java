package com.melvovik.callblocker;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.melvovik.billing.BillingClient;
import com.melvovik.billing.BillingResult;
import com.melvovik.billing.BillingSetupFinishedListener;
import com.melvovik.billing.InventoryListener;

/**
 * Billing state of the no ads purchase. Ads count as removed only after the store reported the
 * purchase, in this run (adsRemoved) or earlier on this device (the record saveDeviceCode writes).
 */
public final class BillingManager implements BillingSetupFinishedListener {

    static final String SKU_NO_ADS = "no_ads_version";

    /** Gets the owned items once setup succeeded, unless setupListener takes over. */
    InventoryListener inventoryListener = null;
    /** When set, receives the setup result instead of the default handling. */
    BillingSetupFinishedListener setupListener = null;

    private final BillingClient billingClient;
    private boolean ready = false;
    private boolean adsRemoved = false;

    public BillingManager(Context context) {
        billingClient = new BillingClient(context);
    }

    public void initBilling(Activity activity) {
        billingClient.startSetup(this);
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (setupListener != null) {
            setupListener.onSetupFinished(result);
            return;
        }
        setReady(result.isSuccess());
        if (isReady()) {
            queryInventory(inventoryListener);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdsRemoved(boolean removed) {
        adsRemoved = removed;
    }

    public boolean checkAdsRemoved(Context ctx) {
        if (adsRemoved) {
            return true;
        }
        // The record is valid only on the device that wrote it.
        String saved = PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_no_ads_device", null);
        return deviceCode(ctx).equals(saved);
    }

    public void queryInventory(InventoryListener listener) {
        billingClient.queryInventory(listener);
    }

    public void purchaseNoAds(SettingsActivity activity) {
        billingClient.launchPurchaseFlow(activity, SKU_NO_ADS, new NoAdsPurchaseListener(activity));
    }

    /**
     * Records that this device owns the no ads purchase. Called only after the store reported it.
     */
    public static void saveDeviceCode(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("pref_no_ads_device", deviceCode(ctx)).commit();
    }

    private static String deviceCode(Context ctx) {
        return "device:" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
