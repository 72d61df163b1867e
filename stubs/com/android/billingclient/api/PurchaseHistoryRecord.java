// Stand-in for Play Billing's com.android.billingclient.api.PurchaseHistoryRecord (not served): the
// app only receives these in a list and reads nothing from them.
package com.android.billingclient.api;

/**
 * Empty in this stub, unlike Play Billing's record, which carries purchase data.
 */
public class PurchaseHistoryRecord {
}
