// Stand-in for Play Billing's com.android.billingclient.api.SkuDetails (not served), under the member
// name the app calls: b() the product id.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    /**
     * Takes the product id directly, unlike Play Billing, which builds it from JSON.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String b() {
        return sku;
    }
}
