// Stand-in for the maker's billing package (com.melvovik.billing), which no registry serves.
package com.melvovik.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Connection to the store. It answers as for a user who has paid nothing: setup succeeds, the
 * inventory is empty and a purchase fails. A product is owned only after a test calls
 * ownForTest. Results are delivered later on the main thread, as the store's are.
 */
public final class BillingClient {

    private static final Set<String> ownedSkus = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context) {
    }

    /** Test use only: makes the store report the product as owned. */
    public static void ownForTest(String sku) {
        ownedSkus.add(sku);
    }

    /** Test use only: forgets every product ownForTest recorded. */
    public static void clearOwnedForTest() {
        ownedSkus.clear();
    }

    public void startSetup(final BillingSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(0, "Setup successful"));
            }
        });
    }

    public void queryInventory(final InventoryListener listener) {
        final Inventory inventory = new Inventory(ownedSkus);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryFinished(new BillingResult(0, "Inventory refresh successful"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, final PurchaseFinishedListener listener) {
        final BillingResult result = ownedSkus.contains(sku)
                ? new BillingResult(7, "Item already owned")
                : new BillingResult(1, "Purchase not completed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, null);
            }
        });
    }
}
