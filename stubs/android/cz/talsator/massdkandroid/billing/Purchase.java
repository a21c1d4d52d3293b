/*
 * Stand-in for Google Play billing: one purchase as the store reports it.
 */
package cz.talsator.massdkandroid.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String sku;
    private final String token;
    private final String developerPayload;
    private final String originalJson;

    Purchase(String sku, String token, String developerPayload) {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
        try {
            // JSON has only these three fields; Google Play's purchase JSON also has packageName
            // and purchaseTime.
            originalJson = new JSONObject().put("productId", sku).put("purchaseToken", token)
                    .put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
