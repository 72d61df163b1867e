// Stand-in for Play Billing's com.android.billingclient.api.Purchase (not served), under the member
// names the app calls: b() purchase state, c() purchase token, e() product ids, f() acknowledged.
// Only a test builds one and hands it to the billing stand-in (d.a.a.a.c_2.addPurchaseForTest).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    /** Purchase state "purchased". */
    public static final int PURCHASED = 1;

    private final String sku;
    private final String purchaseToken;
    private boolean acknowledged;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED in this stub, whatever was built; in Play Billing the state comes from the
     * purchase data.
     */
    public int b() {
        return PURCHASED;
    }

    public String c() {
        return purchaseToken;
    }

    public ArrayList<String> e() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public boolean f() {
        return acknowledged;
    }

    /** Set by the billing stand-in when the purchase is acknowledged. */
    public void setAcknowledged() {
        acknowledged = true;
    }
}
