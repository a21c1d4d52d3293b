/*
 * Stand-in for Google Play billing: the listed products and owned purchases that a query found.
 */
package cz.talsator.massdkandroid.billing;

import java.util.HashMap;
import java.util.Map;

public class PurchaseMap {

    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
