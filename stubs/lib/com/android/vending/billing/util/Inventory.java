/*
 * Stand-in for Google Play in-app billing: product details and owned purchases from one query.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Both maps are keyed by sku, so adding a second entry for one sku replaces the first.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
