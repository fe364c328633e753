// Stand-in for the in-app billing helper set (Google Play In-app Billing v3): a bought product.
package com.renbeno.android.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Purchase {

    private final String itemType;

    private final String sku;

    private final String developerPayload;

    private final String token = UUID.randomUUID().toString();

    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String itemType, String sku, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The receipt as JSON: itemType, productId, developerPayload, purchaseToken, purchaseTime.
     */
    @Override
    public String toString() {
        // The sample helper's toString puts "PurchaseInfo(type:" and the item type before the
        // JSON; this gives bare JSON.
        Map<String, Object> receipt = new LinkedHashMap<String, Object>();
        receipt.put("itemType", itemType);
        receipt.put("productId", sku);
        receipt.put("developerPayload", developerPayload);
        receipt.put("purchaseToken", token);
        receipt.put("purchaseTime", purchaseTime);
        return new JSONObject(receipt).toString();
    }
}
