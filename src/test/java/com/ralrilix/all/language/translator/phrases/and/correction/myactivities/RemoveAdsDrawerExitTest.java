/*
 * Checks the remove-ads purchase and the drawer and exit dialog on both home layouts. Purchases
 * are seeded with addPurchaseForTest before Start.launchHome and cleared afterwards. reset returns
 * the layout style to 1, clears purchases and calls Start.forgetSingletons, so nothing bought in
 * one test reaches the next. idle advances the main looper one second so that delayed work runs.
 * frames draws sixty frames to animate the drawer, and rate taps a RatingBar at a fraction of its
 * width.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.common.AppUtils;
import d.a.a.a.c_2;

/** The remove-ads purchase, the drawer's rows and the exit dialog of both home screens. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsDrawerExitTest {
    /**
     * Both tests that seed a purchase use this one product id and expect it to count as the
     * remove-ads product.
     */
    static final String SKU = "om.ralrilix.all.language.translatorc";

    @After
    public void reset() {
        AppUtils.layoutStyle = 1;
        c_2.clearPurchasesForTest();
        // Runs after every test, so purchases and the layout style set here never carry over.
        Start.forgetSingletons();
    }

    static void idle() {
        // One second of looper time lets callbacks posted with a delay, such as those that show a
        // dialog or apply a purchase, run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the window for a second of frames, so the drawer's slide runs as on a device. */
    static void frames(Activity activity) {
        // The 8x8 canvas is only a target for draw; sixty 16 ms steps give about 0.96 s of
        // animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void removeAdsRowUnpaidLeavesAdsShown() throws Exception {
        MainActivityNew home = (MainActivityNew) Start.launchHome();
        // Before any purchase both ad slots are filled: an AdView in the banner and a NativeAdView
        // in the exit panel.
        ViewGroup banner = home.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        ViewGroup exitAd = home.exitPanelView.findViewById(R.id.adFrame);
        assertTrue(exitAd.getChildAt(0) instanceof NativeAdView);

        // Both purchase entry points are clicked; since no purchase completes, the saved flag
        // stays false and every ad and premium entry stays visible.
        home.findViewById(R.id.rlRemoveAds).performClick();
        home.findViewById(R.id.icon_premium).performClick();
        idle();

        assertFalse(home.prefs.areAdsRemoved());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, home.premiumIcon.getVisibility());
        assertEquals(View.VISIBLE, home.removeAdsLayout.getVisibility());
    }

    @Test
    public void ownedPurchaseIsAcknowledgedAndHidesPremiumEntries() throws Exception {
        Purchase purchase = new Purchase(SKU, "token-1");
        // Seeding before launch means the home screen finds the purchase already owned while it
        // starts up.
        c_2.addPurchaseForTest(purchase);
        MainActivityNew home = (MainActivityNew) Start.launchHome();
        idle();

        // After the launch has idled, f() on the seeded purchase reports true, and the premium
        // icon, the remove-ads row and the exit panel's ad frame are all GONE.
        assertTrue(purchase.f());
        assertTrue(home.prefs.areAdsRemoved());
        assertEquals(View.GONE, home.premiumIcon.getVisibility());
        assertEquals(View.GONE, home.removeAdsLayout.getVisibility());
        assertEquals(View.GONE, home.exitPanelView.findViewById(R.id.adFrame).getVisibility());
    }

    @Test
    public void originalHomeNavInAppItemUnpaidThenOwned() throws Exception {
        AppUtils.layoutStyle = 0;
        MainActivity home = (MainActivity) Start.launchHome();
        // The billing stand-in has given the product's details; its flow ends unpaid.
        assertNotNull(home.skuDetails);
        // Choosing the inapp item runs the purchase flow, which leaves ads on and the item
        // visible.
        home.navigationView.getMenu().performIdentifierAction(R.id.inapp, 0);
        idle();
        assertFalse(home.prefs.areAdsRemoved());
        assertTrue(home.navigationView.getMenu().findItem(R.id.inapp).isVisible());

        // A purchase added later is only seen once queryPurchases runs again; after that the flag
        // is saved, the inapp item hides and the exit dialog's off_line_head is GONE.
        c_2.addPurchaseForTest(new Purchase(SKU, "token-2"));
        home.billingManager.queryPurchases();
        idle();
        assertTrue(home.prefs.areAdsRemoved());
        assertFalse(home.navigationView.getMenu().findItem(R.id.inapp).isVisible());
        assertEquals(View.GONE, home.exitDialogView.findViewById(R.id.off_line_head).getVisibility());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivityNew home = (MainActivityNew) Start.launchHome();
        // Each drawer row is checked by what it starts: the policy screen, whose back icon
        // finishes it, a chooser wrapping text that ends in this package's id, a market search,
        // this package's market page, and ReplaceFragmentActivity.
        View drawer = home.findViewById(R.id.main_drawer_layout);
        drawer.findViewById(R.id.rlPrivacy).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        policy.findViewById(R.id.ic_back).performClick();
        assertTrue(policy.isFinishing());

        drawer.findViewById(R.id.rlshare).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        Intent share = next.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));

        drawer.findViewById(R.id.rlMoreApps).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.getDataString().startsWith("market://search?q="));

        drawer.findViewById(R.id.rlRateUs).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), next.getDataString());

        drawer.findViewById(R.id.rlFavourite).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(ReplaceFragmentActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing FragPos extra fails the check instead of
        // passing by accident.
        assertEquals(1, next.getIntExtra("FragPos", 0));
    }

    @Test
    public void backClosesDrawerThenFirstTabThenExitDialogRatings() throws Exception {
        MainActivityNew home = (MainActivityNew) Start.launchHome();
        home.findViewById(R.id.iv_drawer_icon).performClick();
        frames(home);
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.START));
        home.onBackPressed();
        frames(home);
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));

        // The OCR tab moves the pager off page 0, so the next back only returns to the first tab
        // and opens no dialog.
        home.findViewById(R.id.layoutOCR).performClick();
        home.onBackPressed();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertTrue(home.exitDialog == null || !home.exitDialog.isShowing());

        // On the first tab with the drawer shut, back opens the exit dialog; idle lets it show.
        home.onBackPressed();
        idle();
        assertTrue(home.exitDialog.isShowing());
        // A touch at 0.9 of the width gives a high rating, which opens this package's store page,
        // closes the dialog and keeps the activity open; the lower rating at 0.5 thanks the user
        // and finishes instead.
        rate(home.exitPanelView.findViewById(R.id.rating), 0.9f);
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.exitDialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        idle();
        rate(home.exitPanelView.findViewById(R.id.rating), 0.5f);
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void originalHomeBackShowsExitDialogRatings() throws Exception {
        AppUtils.layoutStyle = 0;
        // The original layout follows the same rules through exitDialogView; a touch at 0.1 of the
        // width is a low rating and finishes the activity.
        MainActivity home = (MainActivity) Start.launchHome();
        home.onBackPressed();
        idle();
        assertTrue(home.exitDialog.isShowing());
        rate(home.exitDialogView.findViewById(R.id.rating), 0.9f);
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        idle();
        rate(home.exitDialogView.findViewById(R.id.rating), 0.1f);
        assertTrue(home.isFinishing());
    }

    /** Touches the rating bar at the given fraction of its width, as a finger would. */
    static void rate(RatingBar bar, float fraction) {
        // x counts only the bar's content area: for a 200 px bar with 10 px padding on each side,
        // 0.5 gives 10 + 0.5 × 180 = 100 px; y is the vertical middle.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 10 ms apart make a tap, from which the bar sets its
        // rating; the idle then runs whatever the new rating triggers.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
