// Stand-in for Google Play billing's Purchase. Not the real library.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String purchaseToken;
    final String sku;
    final String type;

    /**
     * The second argument is the SKU type, unlike Play Billing's Purchase, whose constructor takes
     * the JSON and its signature.
     */
    Purchase(String originalJson, String type) throws JSONException {
        this.originalJson = originalJson;
        this.type = type;
        this.sku = new JSONObject(originalJson).getString("productId");
        this.purchaseToken = new JSONObject(originalJson).getString("purchaseToken");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
