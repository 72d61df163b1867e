/*
 * Callback taking a g_2 and a list of PurchaseHistoryRecord. l0 and o invoke it.
 */
package d.a.a.a;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface h_2 {
    void a(g_2 p0, List<PurchaseHistoryRecord> p1);
}
