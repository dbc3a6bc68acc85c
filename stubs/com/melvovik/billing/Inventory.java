// Stand-in for the maker's billing package (com.melvovik.billing), which no registry serves.
package com.melvovik.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * The products the user owns, as found by a query.
 */
public final class Inventory {

    private final Set<String> ownedSkus;

    public Inventory(Set<String> ownedSkus) {
        this.ownedSkus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
