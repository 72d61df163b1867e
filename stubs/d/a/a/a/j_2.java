// Stand-in for Play Billing's PurchasesUpdatedListener (not served), under the name the app calls:
// a(result, purchases).
package d.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j_2 {
    void a(g_2 billingResult, List<Purchase> purchases);
}
