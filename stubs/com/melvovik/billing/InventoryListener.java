// Stand-in for the maker's billing package (com.melvovik.billing), which no registry serves.
package com.melvovik.billing;

public interface InventoryListener {
    void onQueryFinished(BillingResult result, Inventory inventory);
}
