/*
 * Tests the original home screen, MainActivity, which launches because layoutStyle is set to 0
 * before each test and put back to 1 after. Small helpers stand in for the user and supply the
 * waiting that each action needs. back presses back and advances the looper 200 ms, frames draws
 * the window so the drawer animates, page reads the fragment in mainFrame, and tap clicks a view
 * and returns the next started activity. The tests cover tiles that swap fragments in place
 * against tiles that start activities, OCR result handling and the drawer menu's targets.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.conversation.CommunicateActivity;
import com.ralrilix.all.language.translator.phrases.and.correction.translate.activities.OcrActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.common.AppUtils;
import app.history.CategoriesFragment;
import app.history.ui.HistoryFragment;
import app.history.ui.TranslatorFragment;

/** The original home screen: its tiles, drawer menu, back behaviour and the OCR result. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity home;

    @Before
    public void launch() throws Exception {
        AppUtils.layoutStyle = 0;
        home = (MainActivity) Start.launchHome();
    }

    @After
    public void restore() {
        AppUtils.layoutStyle = 1;
    }

    /** Back as the user presses it; the interstitial's pop runs 100 ms later. */
    private void back() {
        home.onBackPressed();
        // 200 ms covers the 100 ms delay with room to spare; a shorter idle would leave the page
        // on screen when the assertions run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The drawer slides as frames are drawn; Robolectric draws none by itself. */
    private void frames() {
        // Forty 16 ms steps give about 640 ms of animation; the bitmap only gives draw a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    private Fragment page() {
        // Returns null when mainFrame holds no fragment, which is how the tests tell that the tile
        // grid is back.
        return home.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    private Intent tap(int id) {
        home.findViewById(id).performClick();
        // Idling runs any fragment transaction the click committed before page() is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensAndBackReturnsToTheTiles() {
        tap(R.id.layoutTranslator);
        assertTrue(page() instanceof TranslatorFragment);
        back();
        assertEquals(null, page());

        tap(R.id.layoutPhrases);
        assertTrue(page() instanceof CategoriesFragment);
        back();
        assertEquals(null, page());

        tap(R.id.layoutFavorites);
        assertTrue(page() instanceof HistoryFragment);
        assertEquals("Favourites", ((TextView) home.findViewById(R.id.tv_toolbar)).getText().toString());
        back();
        assertEquals(null, page());
        // An empty back stack shows each back popped its page rather than leaving entries behind.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // The two arrays are paired by index: tile i must start screens[i], which is then built
        // from that intent and backed out of with the same 200 ms wait as back().
        Class<?>[] screens = {CommunicateActivity.class, SentenceAndSpellCheckingActivity.class};
        int[] tiles = {R.id.layoutConversation, R.id.layoutSentenceCorrection};
        for (int i = 0; i < tiles.length; i++) {
            Intent started = tap(tiles[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            screen.onBackPressed();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue(screen.isFinishing());
        }

        home.findViewById(R.id.layoutOcr).performClick();
        ShadowActivity.IntentForResult ocr = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OcrActivity.class.getName(), ocr.intent.getComponent().getClassName());
        // The OCR screen is started for a result with code 200; the next test feeds results back
        // through this same request.
        assertEquals(200, ocr.requestCode);

        // With no page open, back shows the exit dialog instead of closing.
        back();
        assertTrue(home.exitDialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void ocrResultIsCopiedAndAnEmptyOneAsksToRetry() {
        home.findViewById(R.id.layoutOcr).performClick();
        ShadowActivity.IntentForResult ocr = shadowOf(home).getNextStartedActivityForResult();
        // A non-empty "text" extra goes to the clipboard unchanged.
        shadowOf(home).receiveResult(ocr.intent, Activity.RESULT_OK, new Intent().putExtra("text", "HELLO WORLD"));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO WORLD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The same request delivers a second result whose text is empty, which must produce the
        // toast instead of a copy.
        shadowOf(home).receiveResult(ocr.intent, Activity.RESULT_OK, new Intent().putExtra("text", ""));
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerMenuReachesItsScreensAndBackClosesTheDrawerFirst() {
        home.findViewById(R.id.ic_drawer).performClick();
        frames();
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.START));
        back();
        frames();
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));
        // exitDialog may still be null if it was never created, so the check accepts either; the
        // first back must only close the drawer.
        assertTrue(home.exitDialog == null || !home.exitDialog.isShowing());

        // items and expected are paired by index; screens are compared by component class name,
        // while share, rate and more are recognised by action because their intents carry no
        // component.
        int[] items = {R.id.privacy, R.id.floating_translation_demo, R.id.share, R.id.rate, R.id.more};
        String[] expected = {PolicyActivity.class.getName(), DemoVideoActivity.class.getName(),
                Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        for (int i = 0; i < items.length; i++) {
            home.navigationView.getMenu().performIdentifierAction(items[i], 0);
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i], started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        }
    }
}
