// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (not served); the result is d.a.a.a.g_2.
package com.android.billingclient.api;

import d.a.a.a.g_2;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(g_2 billingResult);
}
