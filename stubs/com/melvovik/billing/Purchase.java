// Stand-in for the maker's billing package (com.melvovik.billing), which no registry serves.
package com.melvovik.billing;

public final class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
