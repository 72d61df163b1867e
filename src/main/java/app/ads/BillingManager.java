/*
 * Keeps the ads-removed flag in Preferences in step with the in-app purchase state. The
 * constructor builds billingClient with this object as its j_2 listener and, when
 * billingClient.c() is false, calls i(); that call's success callback runs queryPurchases. That
 * query chains f() and then g() for "inapp". A matching purchase goes through handlePurchases to
 * grantPremium, or is acknowledged first; no match calls revokePremium and then querySkuDetails,
 * whose result reaches BillingListener.onSkuDetails. Preference writes happen on the calling
 * thread and every listener call is posted to the UI thread; after endConnection all public calls
 * return early.
 */
package app.ads;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import d.a.a.a.a;
import d.a.a.a.c_2;
import d.a.a.a.f_2;
import d.a.a.a.g_2;
import d.a.a.a.j_2;
import d.a.a.a.k;

import app.common.Preferences;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements j_2 {
    private final AppCompatActivity activity;
    private final Preferences prefs;

    private c_2 billingClient;

    /**
     * Cleared by endConnection, so the notify methods check it for null before calling.
     */
    private BillingListener listener;

    public BillingManager(AppCompatActivity activity, BillingListener listener){
        this.activity = activity;
        this.listener = listener;
        prefs = Preferences.getInstance(activity);

        billingClient = c_2.e(activity)
                .b()
                .c(this)
                .a();
        // i() is called only when billingClient.c() returns false; the b() override is empty, so
        // nothing happens in that case.
        if (!billingClient.c()) {
            billingClient.i(new d.a.a.a.e_2() {
                @Override
                public void a(@NonNull g_2 billingResult) {
                    if (billingResult.a() == 0) {
                        // connected, check existing purchases
                        queryPurchases();
                    }
                }

                @Override
                public void b() {
                }
            });
        }
    }

    public interface BillingListener{
        void onPremiumGained();
        void onPremiumLost();
        void onSkuDetails(SkuDetails skuDetails);
    }

    /**
     * Params are built from purchase.c(). The result goes to onAcknowledged, which grants premium
     * only when billingResult.a() is 0, so a failed acknowledgement leaves the stored flag
     * unchanged.
     */
    public void acknowledgePurchase(Purchase purchase) {
        a acknowledgePurchaseParams = a.b()
                .b(purchase.c())
                .a();
        if (isDisconnected()) return;
        billingClient.a(acknowledgePurchaseParams, billingResult -> onAcknowledged(billingResult));
    }

    private void onAcknowledged(g_2 billingResult) {
        if (billingResult.a() == 0) {
            // purchase acknowledged
            // remove ads
            grantPremium();
        }
    }

    /**
     * Writes the flag at once on the calling thread and posts the listener call to the UI thread,
     * so it can be called from any thread.
     */
    public final void revokePremium() {
        prefs.setAdsRemoved(false);
        activity.runOnUiThread(this::notifyPremiumLost);
    }

    public final void grantPremium() {
        prefs.setAdsRemoved(true);
        activity.runOnUiThread(this::notifyPremiumGained);
    }

    private void notifyPremiumLost() {
        if (listener != null) {
            listener.onPremiumLost();
        }
    }

    private void notifyPremiumGained() {
        if (listener != null) {
            listener.onPremiumGained();
        }
    }

    /**
     * Receives the list from g(). A 0 result with a matching purchase keeps premium. Anything else
     * revokes premium and then fetches product details for the listener: a non-zero result, or a
     * null, empty or unmatched list.
     */
    private void onInAppPurchasesQueried(g_2 billingResult, List list) {
        if (billingResult.a() == 0
                && handlePurchases(list)) {
            return;
        }
        // purchase has been expired or not purchased yet
        // revoke premium
        revokePremium();
        querySkuDetails();
    }

    /**
     * The list from f() is never examined; on a 0 result it only starts the second query with g(),
     * and that list decides the premium state.
     */
    private void onInAppPurchasesFetched(g_2 billingResult, List list) {
        if (billingResult.a() == 0) {
            if (isDisconnected()) return;
            billingClient.g("inapp", (result, purchases) ->
                    onInAppPurchasesQueried(result, purchases));
        }
    }

    private void onSkuDetailsResponse(g_2 billingResult, List list) {
        if (billingResult.a() == 0) {
            // Non-zero results and null or empty lists notify nothing. Otherwise the first entry
            // whose b() equals the product string is picked; if none matches, the listener still
            // receives null.
            if (list != null && list.size() > 0) {
                SkuDetails skuDetails = null;
                for (SkuDetails skuDt : (List<SkuDetails>) list) {
                    if (skuDt != null && skuDt.b().equals("om.ralrilix.all.language.translatorc")) {
                        skuDetails = skuDt;
                        break;
                    }
                }
                // Copied into a final local because the lambda can only capture effectively final
                // variables.
                final SkuDetails finalSkuDetails = skuDetails;
                activity.runOnUiThread(() ->
                        notifySkuDetails(finalSkuDetails));
            }
        }
    }

    private void notifySkuDetails(SkuDetails skuDetails) {
        if (listener != null) {
            listener.onSkuDetails(skuDetails);
        }
    }

    /**
     * On a 0 result the list goes through handlePurchases, whose boolean is ignored, so an
     * unmatched list never revokes premium from here.
     */
    @Override
    public void a(g_2 billingResult, List<Purchase> list) {
        if (billingResult.a() == 0) {
            handlePurchases(list);
        }
    }

    /**
     * Only tests the field that endConnection nulls; isBillingReady also asks billingClient.c().
     */
    public boolean isDisconnected(){
        return billingClient == null;
    }

    public boolean isBillingReady(){
        if (isDisconnected()) return false;
        return billingClient.c();
    }

    public final void queryPurchases() {
        if (isDisconnected()) return;
        billingClient.f("inapp",
                (billingResult, list) -> onInAppPurchasesFetched(billingResult, list));
    }

    /**
     * Stops at the first purchase passing both checks and returns true even while acknowledgement
     * is pending, which keeps onInAppPurchasesQueried from revoking. Null or empty lists return
     * false.
     */
    public final boolean handlePurchases(List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // 1 is the purchased state
                if (purchase.b() == 1
                        && purchase.e().contains("om.ralrilix.all.language.translatorc")) {
                    // When purchase.f() is false, premium is granted later by onAcknowledged, and
                    // only if that acknowledgement returns 0.
                    if (purchase.f()) {
                            grantPremium();
                    } else {
                        // invoke acknowledge as soon as you can
                        acknowledgePurchase(purchase);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void launchPurchaseFlow(SkuDetails skuDetails) {
        if (isDisconnected()) return;
        billingClient.d(activity, f_2.b()
                .b(skuDetails)
                .a());
    }

    /**
     * Requests details for the single product string with type "inapp"; the answer is handled by
     * onSkuDetailsResponse.
     */
    public void querySkuDetails() {
        if (isDisconnected()) return;
        List<String> skuList = new ArrayList<>();
        skuList.add("om.ralrilix.all.language.translatorc");
        k.a params = k.c();
        params.b(skuList).c("inapp");
        billingClient.h(params.a(), (billingResult, list) ->
                onSkuDetailsResponse(billingResult, list));
    }

    /**
     * Clears the listener first so pending callbacks notify nobody, and calls b() only while c()
     * is true. It then nulls the client so every later method returns early; a second call does
     * nothing.
     */
    public void endConnection() {
        if (isDisconnected()) return;
        listener = null;
        if (billingClient.c()) {
            billingClient.b();
        }
        billingClient = null;
    }
}
