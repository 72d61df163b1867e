// Stand-in for Play Billing's BillingClient (not served), under the names the app calls: e(context)
// the builder (b() enable pending purchases, c(listener) set the purchases listener, a() build);
// i(listener) start connection, c() is ready, b() end connection, f(type, listener) purchase
// history, g(type, listener) purchases, h(params, listener) product details, d(activity, params)
// launch the purchase flow, a(params, listener) acknowledge.
// No network; it answers unpaid: connecting succeeds, there are no purchases, every asked product
// has details, and a purchase flow ends as cancelled by the user. Only a test's own call
// (addPurchaseForTest) hands it a purchase, which acknowledge then marks acknowledged.
// Results arrive on the main thread, as from the real client.
package d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private j_2 purchasesUpdatedListener;
    private boolean ready;

    /** For tests only: the account owns this purchase from now on. */
    public static void addPurchaseForTest(Purchase purchase) {
        synchronized (ownedPurchases) {
            ownedPurchases.add(purchase);
        }
    }

    /** For tests only: the account owns no purchase any more. */
    public static void clearPurchasesForTest() {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
        }
    }

    private static List<Purchase> owned() {
        synchronized (ownedPurchases) {
            return new ArrayList<>(ownedPurchases);
        }
    }

    private static g_2 result(int code) {
        return g_2.b().c(code).a();
    }

    public static a e(Context context) {
        return new a();
    }

    public boolean c() {
        return ready;
    }

    public void i(e_2 listener) {
        handler.post(() -> {
            ready = true;
            listener.a(result(OK));
        });
    }

    public void b() {
        ready = false;
    }

    public void f(String skuType, h_2 listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase ignored : owned()) {
            records.add(new PurchaseHistoryRecord());
        }
        handler.post(() -> listener.a(result(OK), records));
    }

    public void g(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = owned();
        handler.post(() -> listener.onQueryPurchasesResponse(result(OK), purchases));
    }

    public void h(k params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.b()) {
            details.add(new SkuDetails(sku));
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(OK), details));
    }

    public g_2 d(Activity activity, f_2 params) {
        handler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.a(result(USER_CANCELED), null);
            }
        });
        return result(OK);
    }

    public void a(d.a.a.a.a params, AcknowledgePurchaseResponseListener listener) {
        int code = ITEM_NOT_OWNED;
        for (Purchase purchase : owned()) {
            if (purchase.c().equals(params.a())) {
                purchase.setAcknowledged();
                code = OK;
            }
        }
        int answer = code;
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(answer)));
    }

    public static class a {
        private final c_2 client = new c_2();

        public a b() {
            return this;
        }

        public a c(j_2 listener) {
            client.purchasesUpdatedListener = listener;
            return this;
        }

        public c_2 a() {
            return client;
        }
    }
}
