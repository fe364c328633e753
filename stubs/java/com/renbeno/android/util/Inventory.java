// Stand-in for the in-app billing helper set (Google Play In-app Billing v3): the store listings a query found; it holds no purchases.
package com.renbeno.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in store knows of no purchases, so an inventory holds only listings.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
