// Stand-in for the in-app billing helper set (Google Play In-app Billing v3): a product's store listing, made up from its sku.
package com.renbeno.android.util;

public class SkuDetails {

    private final String sku;

    private final String title;

    private final String price;

    private final String description;

    SkuDetails(String sku) {
        this.sku = sku;
        this.title = sku;
        // Every product gets the same fixed price here, not a price from the store.
        this.price = "0.99 USD";
        this.description = "Google Play product " + sku;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The title with the price, as a buy button shows it.
     */
    public String getCombinedTitle() {
        return title + " (" + price + ")";
    }
}
