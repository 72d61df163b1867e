// Stand-in for Play Billing's PurchasesResponseListener (not served); the result is d.a.a.a.g_2.
package com.android.billingclient.api;

import java.util.List;

import d.a.a.a.g_2;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(g_2 billingResult, List<Purchase> purchases);
}
