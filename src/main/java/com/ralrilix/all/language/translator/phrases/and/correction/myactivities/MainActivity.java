/*
 * Home screen that opens the translation features, a navigation drawer and an exit dialog with a
 * rating bar. Its largest job is the on/off toggle for the floating translation ball.
 * onToggleClicked, the confirmation dialog, DemoVideoActivity (request 1515) and
 * toggleFloatingBall request overlay and accessibility permissions, start or stop
 * FloatingBallService, and mirror the outcome in prefs and updateToggleUi. onResume re-checks
 * prefs and both permissions every time the screen returns, and a ContentObserver on the enabled
 * accessibility services setting restarts the activity once accessibility turns on. BillingManager
 * callbacks keep the product details for the purchase menu item and show or hide premium-dependent
 * views.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.SkuDetails;
import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.conversation.CommunicateActivity;
import com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services.FloatingBallService;
import com.ralrilix.all.language.translator.phrases.and.correction.translate.activities.OcrActivity;
import com.google.android.material.navigation.NavigationView;

import app.callbacks.BooleanCallback;
import app.ads.InterstitialAdManager;
import app.ads.BillingManager;
import app.common.AppUtils;
import app.base.BaseActivity;
import app.history.CategoriesFragment;
import app.translator.language.phrases.grammar.correction.tools.main.sentence.SentenceCheckFragment;
import spell.correct.ui.SpellCorrectFragment;
import app.history.ui.HistoryFragment;
import app.history.ui.TranslatorFragment;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.TranslationHelper;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, BooleanCallback, BillingManager.BillingListener {

    public DrawerLayout drawerLayout;
    public ImageView drawerIcon;
    public NavigationView navigationView;
    public RelativeLayout offOnLayout;
    public TextView offOnText;

    public View exitDialogView;
    public AlertDialog exitDialog;

    public BillingManager billingManager;
    public SkuDetails skuDetails;
    public ContentObserver settingsObserver;

    /**
     * Kept in a field so the instance passed to observeForever in onStart is the one removed in
     * onDestroy.
     */
    public final Observer<Integer> toggleObserver =
            this::onToggleChanged;

    // ====================== INIT ======================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // An ad initialization or load failure must not stop the home screen from opening.
            InterstitialAdManager.getInstance().initializeAndLoad(this);
        } catch (Exception ignored) {
        }
        bindViews();
        setClickListeners();

        offOnLayout = findViewById(R.id.rl_off_on);
        offOnText = findViewById(R.id.tv_off_on);

        AppUtils.tintDrawable(offOnLayout.getBackground(), ContextCompat.getColor(activity, R.color.colorPrimaryDark));

        // Inflated here, long before the dialog is shown, because loadNativeBanner puts an ad into
        // its adFrame and the premium callbacks toggle its off_line_head.
        exitDialogView = LayoutInflater.from(activity).inflate(R.layout.exit_dialog, null);

        loadBanner();
        loadNativeBanner();

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        findViewById(R.id.layoutOcr).setOnClickListener(this::launchOcr);

        setupToggle();
        // Created last, because its callbacks touch navigationView and exitDialogView, which are
        // both ready by now.
        billingManager = new BillingManager(this, this);
    }

    public final void bindViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.mNavView);
        drawerIcon = findViewById(R.id.ic_drawer);
    }

    public final void setClickListeners() {
        findViewById(R.id.layoutTranslator).setOnClickListener(this);
        findViewById(R.id.layoutConversation).setOnClickListener(this);
        findViewById(R.id.layoutPhrases).setOnClickListener(this);
        findViewById(R.id.layoutSentenceCorrection).setOnClickListener(this);
        findViewById(R.id.layoutFavorites).setOnClickListener(this);

        drawerIcon.setOnClickListener(this);
    }

    // ====================== CLICK HANDLER ======================

    @Override
    public void onClick(View view) {
        // Any exception while launching a feature is swallowed, so a failed launch does nothing
        // instead of crashing.
        try {
            int id = view.getId();

            if (id == R.id.layoutTranslator) {
                ClipboardHelper.openTranslator(activity);
            } else if (id == R.id.layoutConversation) {
                TranslationHelper.logTranslation(activity, "CONVERSATION");
                startActivity(new Intent(activity, CommunicateActivity.class));
            } else if (id == R.id.layoutPhrases) {
                ClipboardHelper.openPhrases(activity);
            } else if (id == R.id.layoutSentenceCorrection) {
                startActivity(new Intent(activity, SentenceAndSpellCheckingActivity.class));
            } else if (id == R.id.layoutFavorites) {
                // Favourites replaces mainFrame with HistoryFragment in "favourites" mode and goes
                // on the back stack that onBackPressed pops.
                AppUtils.openFragment(R.id.mainFrame, HistoryFragment.newInstance("favourites"), activity);
            } else if (id == R.id.ic_drawer) {
                drawerLayout.openDrawer(Gravity.START);
            }
        } catch (Exception ignored) {
        }
    }

    // ====================== NAV & BACK ======================

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            closeDrawer();
            AppUtils.shareApp(activity);
        } else if (id == R.id.more) {
            closeDrawer();
            AppUtils.openMoreApps(activity);
        } else if (id == R.id.rate) {
            closeDrawer();
            AppUtils.rateApp(activity);
        } else if (id == R.id.inapp) {
            closeDrawer();
            try {
                // A purchase starts only when billing is ready and onSkuDetails has delivered
                // details. If billing is ready but no details have arrived, the tap does nothing.
                if (billingManager != null && billingManager.isBillingReady()) {
                    if (skuDetails != null) {
                        billingManager.launchPurchaseFlow(skuDetails);
                    }
                } else {
                    AppUtils.showToast(activity, "Please wait initializing billing");
                }
            } catch (Exception ignored) {
            }
        } else if (id == R.id.privacy) {
            closeDrawer();
            startActivity(new Intent(activity, PolicyActivity.class));
        } else if (id == R.id.floating_translation_demo) {
            closeDrawer();
            // The extra makes DemoVideoActivity hide its skip button and close without a result;
            // startActivity expects none anyway.
            startActivity(new Intent(activity, DemoVideoActivity.class).putExtra("isForVideo", true));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            try {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // With back stack entries, the Translator, SpellCorrect, Categories and
                // SentenceCheck fragments show an interstitial before popping, and any other
                // fragment pops at once. An empty stack or an empty mainFrame opens the exit
                // dialog instead.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.mainFrame);
                    if (fragment != null) {
                        if (fragment instanceof TranslatorFragment || fragment instanceof SpellCorrectFragment || fragment instanceof CategoriesFragment || fragment instanceof SentenceCheckFragment) {
                            InterstitialAdManager.getInstance().showInterstitial(activity, () -> popFragmentDelayed(fragmentManager));
                            return;
                        }
                        // Popping the only entry returns to the home layout, so the drawer icon is
                        // made fully opaque again.
                        if (fragmentManager.getBackStackEntryCount() == 1) {
                            drawerIcon.setAlpha(1.0f);
                        }
                        fragmentManager.popBackStack();
                        return;
                    }
                }
                showExitDialog();
            } catch (Exception ignored) {
                // Any failure while inspecting the back stack still lets the user leave, through
                // the exit dialog.
                showExitDialog();
            }
        }
    }

    public final void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void popFragmentDelayed(FragmentManager fragmentManager) {
        // Posts the pop 100 ms after the interstitial callback, on a Handler bound to the thread
        // that runs the callback.
        new Handler().postDelayed(() -> popFragment(fragmentManager), 100);
    }

    private void popFragment(FragmentManager fragmentManager) {
        try {
            // The count is read before popping; 1 means this pop empties the stack.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                drawerIcon.setAlpha(1.0f);
            }
            fragmentManager.popBackStack();
        } catch (Exception ignored) {
        }
    }

    private void launchOcr(View view) {
        // Request code 200 is matched in onActivityResult, which reads the "text" extra from the
        // result.
        activity.startActivityForResult(new Intent(activity, OcrActivity.class), 200);
    }

    // ====================== PREMIUM ======================

    @Override
    public void onResult(boolean premium) {
    }

    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public void onPremiumGained() {
        try {
            // Hides the drawer menu item at index 1 and the exit dialog's off_line_head;
            // onPremiumLost shows both again.
            navigationView.getMenu().getItem(1).setVisible(false);
            exitDialogView.findViewById(R.id.off_line_head).setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPremiumLost() {
        navigationView.getMenu().getItem(1).setVisible(true);
        exitDialogView.findViewById(R.id.off_line_head).setVisibility(View.VISIBLE);
    }

    // ====================== EXIT DIALOG ======================

    public final void showExitDialog() {
        if (exitDialogView == null) {
            exitDialogView = LayoutInflater.from(activity).inflate(R.layout.exit_dialog, null);
        }
        // A previous dialog may still hold exitDialogView as a child. A view can have only one
        // parent, so it is detached before being set on the new dialog.
        if (exitDialogView.getParent() != null) {
            ((ViewGroup) exitDialogView.getParent()).removeAllViews();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(exitDialogView);
        builder.setCancelable(true);
        exitDialog = builder.create();

        exitDialogView.findViewById(R.id.btnNo).setOnClickListener(this::dismissExitDialog);
        exitDialogView.findViewById(R.id.btnYes).setOnClickListener(this::confirmExit);

        RatingBar ratingBar = exitDialogView.findViewById(R.id.rating);
        AppUtils.tintRatingBar(ratingBar, Color.parseColor("#216c6e"));
        // Reset to 0 on every show, so a rating from an earlier dialog does not carry over.
        ratingBar.setRating(0);
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);

        exitDialog.show();
    }

    private void dismissExitDialog(View v) {
        exitDialog.dismiss();
    }

    private void confirmExit(View v) {
        exitDialog.dismiss();
        finish();
    }

    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only ratings set by the user act. Above 3, such as 4, opens rateApp and keeps the
        // activity. 3 or less thanks the user and finishes.
        if (fromUser) {
            if (rating > 3) {
                AppUtils.rateApp(activity);
            } else {
                AppUtils.showToast(activity, "Thanks for your feedback");
                exitDialog.dismiss();
                finish();
            }
            exitDialog.dismiss();
        }
    }

    // ====================== LIFECYCLE ======================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request 200 with RESULT_OK and data copies the recognised text, and an empty
            // text shows "Try Again". Every other combination, including a cancelled request 200,
            // goes to handleActivityResult, which only reacts to 1513, 1514 and 1515.
            if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
                String text = data.getStringExtra("text");
                if (TextUtils.isEmpty(text)) {
                    AppUtils.showToast(activity, "Try Again");
                } else {
                    ClipboardHelper.getInstance(activity).copyText(activity, text);
                }
            } else {
                handleActivityResult(requestCode);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // observeForever is not tied to the lifecycle, so the observer stays registered until this
        // call removes it.
        AppUtils.floatingState.removeObserver(toggleObserver);
        if (billingManager != null) {
            billingManager.endConnection();
            billingManager = null;
        }
        unregisterSettingsObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three exits: the user turned the ball off, accessibility was disabled while away (the
        // stored state is cleared), or overlay permission is missing (also cleared). The ball runs
        // only when prefs and both permissions agree.
        if (!prefs.isFloatingServiceOn()) {
            updateToggleUi(false);
            stopFloatingBall();
            return;
        }

        if (!AppUtils.isAccessibilityEnabled(activity)) {
            updateToggleUi(false);
            prefs.setFloatingServiceOn(false);
            stopFloatingBall();
            return;
        }

        if (AppUtils.hasOverlayPermission(activity)) {
            updateToggleUi(true);
            startFloatingBall();
        } else {
            prefs.setFloatingServiceOn(false);
            updateToggleUi(false);
            stopFloatingBall();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.floatingState.observeForever(toggleObserver);
    }

    // ====================== OFF / ON TOGGLE ======================

    public final void setupToggle() {
        registerSettingsObserver();
        // Starts the pulse on the toggle's background view.
        animatePulse(findViewById(R.id.rl_off_on));
        findViewById(R.id.clickOffOn).setOnClickListener(this::onToggleClicked);
    }

    private void onToggleChanged(Integer state) {
        // Any value from AppUtils.floatingState only switches the toggle UI to off; prefs and the
        // service are left as they are.
        updateToggleUi(false);
    }

    private void onToggleClicked(View v) {
        // If on, the ball stops. The first enable ever plays the demo video once, flagged in
        // prefs. Later enables show the confirmation dialog until its checkbox has been checked
        // once, then go straight to toggleFloatingBall.
        if (prefs.isFloatingServiceOn()) {
            prefs.setFloatingServiceOn(false);
            updateToggleUi(false);
            stopFloatingBall();
            AppUtils.showToast(activity, getString(R.string.floating_translator_ball_stopped));
            return;
        }

        if (!prefs.isShowVideoDialog()) {
            prefs.setShowVideoDialog(true);
            // No extras, so DemoVideoActivity shows its skip button and returns RESULT_OK.
            // handleActivityResult(1515) then calls toggleFloatingBall whatever the result code.
            startActivityForResult(
                    new Intent(activity, DemoVideoActivity.class),
                    1515
            );
            return;
        }

        if (!prefs.isFloatingClickFirst()) {
            showConfirmationDialog();
        } else {
            toggleFloatingBall();
        }
    }

    public final void showConfirmationDialog() {
        try {
            View dialogView = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_confirmation_video, null);

            CheckBox checkBox = dialogView.findViewById(R.id.checkbox);

            int tintColor = ContextCompat.getColor(
                    activity,
                    R.color.colorPrimaryDark
            );

            // Both colors are the same, so the checkbox keeps one tint whichever of
            // AppUtils.stateSets applies.
            ColorStateList stateList = new ColorStateList(
                    AppUtils.stateSets,
                    new int[]{
                            tintColor,
                            tintColor
                    }
            );

            CompoundButtonCompat.setButtonTintList(checkBox, stateList);
            checkBox.setChecked(false);

            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.confirmation))
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> onConfirmYes(checkBox, dialog, which))
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> onConfirmNo(checkBox, dialog, which))
                    .setView(dialogView)
                    .create();

            // Neither back nor an outside tap closes it, so only yes or no can, and both lead on
            // to enabling the ball.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            // getButton returns the buttons only once the dialog is shown, so they are coloured in
            // the show listener.
            alertDialog.setOnShowListener(dialogInterface -> {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(tintColor);

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(tintColor);
            });

            alertDialog.show();

        } catch (Exception ignored) {
            // If the dialog cannot be built or shown, the flow goes straight to the permission
            // checks.
            toggleFloatingBall();
        }
    }

    private void onConfirmYes(
            CheckBox checkBox,
            DialogInterface dialog,
            int which
    ) {
        try {
            // Dismissing is skipped once the activity is finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }

        // A checked box sets isFloatingClickFirst, so later enables skip this dialog.
        if (checkBox.isChecked()) {
            prefs.setFloatingClickFirst(true);
        }

        // Yes replays the demo video; its 1515 result then continues to toggleFloatingBall.
        startActivityForResult(
                new Intent(activity, DemoVideoActivity.class),
                1515
        );
    }

    private void onConfirmNo(
            CheckBox checkBox,
            DialogInterface dialog,
            int which
    ) {
        try {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }

        if (checkBox.isChecked()) {
            prefs.setFloatingClickFirst(true);
        }

        // No skips the video and goes straight to the permission checks.
        toggleFloatingBall();
    }

    public void registerSettingsObserver() {
        // Created from onCreate on the main thread, so onChange runs on the main thread and may
        // touch views.
        settingsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // When accessibility reports enabled, the ball is marked on and MainActivity is
                // relaunched with CLEAR_TOP while this instance finishes. The new instance's
                // onResume then starts the ball if overlay permission is granted.
                if (AppUtils.isAccessibilityEnabled(activity)) {
                    prefs.setFloatingServiceOn(true);
                    startActivity(new Intent(activity, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    updateToggleUi(false);
                }
            }
        };

        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false,
                settingsObserver
        );
    }

    public void unregisterSettingsObserver() {
        if (settingsObserver != null) {
            getContentResolver().unregisterContentObserver(settingsObserver);
        }
    }

    public final void updateToggleUi(boolean on) {
        if (on) {
            offOnLayout.setBackgroundResource(R.drawable.blue_round_layout);
            offOnText.setText(R.string.on);
        } else {
            offOnText.setText(R.string.off);
            offOnLayout.setBackgroundResource(R.drawable.dull_round_layout);
        }
        // Both backgrounds get the same colorPrimaryDark tint after being swapped in.
        AppUtils.tintDrawable(offOnLayout.getBackground(), ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public final void animatePulse(View view) {
        // Each animator scales from the current value, normally 1, down to 0.85 in 800 ms and
        // back, forever. One full shrink-and-grow cycle takes 1600 ms.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 0.85f);
        animX.setRepeatMode(ValueAnimator.REVERSE);
        animX.setRepeatCount(ValueAnimator.INFINITE);
        animX.setDuration(800);

        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 0.85f);
        animY.setRepeatMode(ValueAnimator.REVERSE);
        animY.setRepeatCount(ValueAnimator.INFINITE);
        animY.setDuration(800);

        animX.start();
        animY.start();
    }

    public void toggleFloatingBall() {
        // Overlay permission is checked first, then accessibility; a missing one is requested and
        // the UI stays off. The ball starts later through onResume, the accessibility observer or
        // handleActivityResult.
        if (!AppUtils.hasOverlayPermission(activity)) {
            AppUtils.requestOverlayPermission(activity);
        } else if (!AppUtils.isAccessibilityEnabled(activity)) {
            AppUtils.requestAccessibilityPermission(activity);
        } else {
            prefs.setFloatingServiceOn(true);
            updateToggleUi(true);
            startFloatingBall();
            AppUtils.showToast(activity, getString(R.string.floating_translator_ball_started));
            return;
        }
        updateToggleUi(false);
    }

    public final void startFloatingBall() {
        // Starting only when the service is not running avoids a second start and a second log
        // entry.
        if (!AppUtils.isServiceRunning(activity, FloatingBallService.class)) {
            TranslationHelper.logTranslation(activity, "FLOATING_TRANSLATION_BALL");
            ContextCompat.startForegroundService(activity, new Intent(activity, FloatingBallService.class));
        }
    }

    public final void stopFloatingBall() {
        if (AppUtils.isServiceRunning(activity, FloatingBallService.class)) {
            stopService(new Intent(activity, FloatingBallService.class));
        }
    }

    public final void handleActivityResult(int requestCode) {
        // 1513 starts the ball if accessibility is now enabled. 1514 needs overlay permission
        // first, then starts the ball or asks for accessibility. 1515, the demo video, runs the
        // whole toggle flow.
        if (requestCode == 1513) {
            if (AppUtils.isAccessibilityEnabled(activity)) {
                startFloatingBall();
                prefs.setFloatingServiceOn(true);
                updateToggleUi(true);
            }
        } else if (requestCode == 1514) {
            if (AppUtils.hasOverlayPermission(activity)) {
                if (AppUtils.isAccessibilityEnabled(activity)) {
                    startFloatingBall();
                    prefs.setFloatingServiceOn(true);
                    updateToggleUi(true);
                } else {
                    AppUtils.requestAccessibilityPermission(activity);
                }
            }
        } else if (requestCode == 1515) {
            toggleFloatingBall();
        }
    }

    public final void loadNativeBanner() {
        // The ad goes into the exit dialog's adFrame, so it relies on exitDialogView having been
        // inflated earlier in onCreate.
        nativeAdManager.loadNativeAd(activity, getString(R.string.native_banner_id), exitDialogView.findViewById(R.id.adFrame), true);
    }

    public final void loadBanner() {
        LinearLayout adContainer = findViewById(R.id.banner_container);
        nativeAdManager.loadBanner(activity, adContainer, getString(R.string.banner_id));
    }
}
