/*
 * Builds a BillingManager on a Robolectric PolicyActivity with a listener that logs gain and loss
 * as text and keeps the offered product details. The tests then check how purchase lists map onto
 * the ads-removed preference. Callbacks and some grants arrive on the main looper, so each test
 * idles it before asserting.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.PolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import app.common.Preferences;
import d.a.a.a.c_2;

/** BillingManager's rules: what a purchase list grants, and revoking when nothing is owned. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    static final String SKU = "om.ralrilix.all.language.translatorc";
    /**
     * Listener calls append here in order, so a test can assert the exact sequence, for example
     * "lost " for a single revoke.
     */
    final StringBuilder events = new StringBuilder();
    SkuDetails details;
    Preferences prefs;
    BillingManager billing;

    @Before
    public void setUp() {
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        prefs = Preferences.getInstance(activity);
        billing = new BillingManager(activity, new BillingManager.BillingListener() {
            public void onPremiumGained() { events.append("gained "); }
            public void onPremiumLost() { events.append("lost "); }
            public void onSkuDetails(SkuDetails skuDetails) { details = skuDetails; }
        });
    }

    @After
    public void reset() {
        c_2.clearPurchasesForTest();
        Start.forgetSingletons();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nothingOwnedRevokesPremiumAndOffersTheProduct() {
        // Set before the first idle so that the revoke found when nothing is owned has a flag to
        // clear and fires the loss event.
        prefs.setAdsRemoved(true);
        idle();
        assertFalse(prefs.areAdsRemoved());
        assertEquals("lost ", events.toString());
        assertNotNull(details);
        assertEquals(SKU, details.b());
    }

    @Test
    public void listsWithoutTheProductGrantNothing() {
        idle();
        // Drops whatever the initial query logged, so only events from the three calls below are
        // checked.
        events.setLength(0);
        // null, an empty list and a list holding only another product all return false and leave
        // both the flag and the event log untouched.
        assertFalse(billing.handlePurchases(null));
        assertFalse(billing.handlePurchases(new ArrayList<>()));
        assertFalse(billing.handlePurchases(Collections.singletonList(new Purchase("other.product", "t"))));
        idle();
        assertFalse(prefs.areAdsRemoved());
        assertEquals("", events.toString());
    }

    @Test
    public void acknowledgedPurchaseGrantsAtOnce() {
        idle();
        Purchase purchase = new Purchase(SKU, "t1");
        purchase.setAcknowledged();
        assertTrue(billing.handlePurchases(Collections.singletonList(purchase)));
        // Already acknowledged, the grant reaches preferences synchronously, and only the gained
        // event waits for the looper.
        assertTrue(prefs.areAdsRemoved());
        idle();
        assertTrue(events.toString().endsWith("gained "));
    }

    @Test
    public void newPurchaseGrantsOnlyOnceAcknowledged() {
        idle();
        Purchase owned = new Purchase(SKU, "t2");
        c_2.addPurchaseForTest(owned);
        assertTrue(billing.handlePurchases(Collections.singletonList(owned)));
        // Not yet acknowledged: handlePurchases already returns true, but the flag is set only
        // after the looper runs the follow-up.
        assertFalse(prefs.areAdsRemoved());
        idle();
        assertTrue(owned.f());
        assertTrue(prefs.areAdsRemoved());

        // A purchase the store does not know is not acknowledged and grants nothing.
        prefs.setAdsRemoved(false);
        // Still true because the product matches, but the follow-up that would grant fails, so the
        // flag stays off.
        assertTrue(billing.handlePurchases(Collections.singletonList(new Purchase(SKU, "unknown"))));
        idle();
        assertFalse(prefs.areAdsRemoved());
    }
}
