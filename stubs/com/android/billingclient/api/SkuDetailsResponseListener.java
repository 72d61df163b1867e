// Stand-in for Play Billing's SkuDetailsResponseListener (not served); the result is d.a.a.a.g_2.
package com.android.billingclient.api;

import java.util.List;

import d.a.a.a.g_2;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(g_2 billingResult, List<SkuDetails> skuDetailsList);
}
