/*
 * Runs the app's main screen: a four-page ViewPager2 (translator, conversation, camera, more) with
 * its own tab bar and a navigation drawer, plus the purchase entry, the floating translator ball
 * switch and the exit dialog. The ball's on state is saved in prefs and kept in line with overlay
 * and accessibility permissions from several places: the toggle click and its first-use dialogs,
 * activity results, onResume, and a settings observer that restarts the activity when
 * accessibility turns on. Images from the gallery or the camera go through the crop screen to a
 * text recognition task. Recognized text is put into inputText before the pager is rebuilt, so the
 * first page opens with it. BillingManager callbacks report SKU details and premium state, which
 * hide or show the purchase entries and the exit panel's ad.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.CompoundButtonCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.SkuDetails;
import com.canhub.cropper.CropImageView;
import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services.FloatingBallService;
import com.theartofdev.edmodo.cropper.CropImage;

import app.base.BaseActivity;
import app.ads.BillingManager;
import app.ads.InterstitialAdManager;
import app.translator.ui.CameraFragment;
import app.translator.ui.CommunicateFragment;
import app.translator.ui.MoreFragment;
import app.translator.ui.TranslatorFragment;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.TranslationHelper;
import app.ocr.task.StatusParser;
import app.ocr.task.TextRecognitionTask;
import app.transformers.RotatePageTransformer;
import app.common.AppUtils;

import java.io.File;

public class MainActivityNew extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {
    public TextView translateTab, conversationTab, ocrTab, moreTab, screenTransText;
    public TextView translateTabDot, conversationTabDot, ocrTabDot, moreTabDot;
    public ImageView premiumIcon;
    public LinearLayout removeAdsLayout;
    public SwitchCompat floatingSwitch;
    public DrawerLayout drawerLayout;
    public ViewPager2 viewPager;
    public AlertDialog exitDialog;
    /**
     * Text handed to the first page whenever the adapter builds it. showResultPage sets it before
     * rebuilding the pages, so recognized text lands in the translator.
     */
    public String inputText = "";

    public ProgressDialog mProgressDialog;
    /**
     * Kept so that onDestroy can detach its result listener through cancelImageProcessing.
     */
    public TextRecognitionTask imageProcessor;
    /**
     * Exit dialog content, inflated once in onCreate and reused by every showExitDialog call. The
     * native ad and the premium callbacks both work on its adFrame.
     */
    public View exitPanelView;
    public ContentObserver accessibilityObserver;
    /**
     * A method reference makes a new object each time it is evaluated, so the observer is stored
     * once here. onDestroy must remove the very instance that onStart added.
     */
    public final Observer<Integer> floatingStateObserver = this::onFloatingStateChanged;
    public BillingManager billingManager;
    /**
     * Set by onSkuDetails. Until it arrives, the purchase click does nothing even when billing is
     * ready.
     */
    public SkuDetails skuDetails;

    /**
     * Wires the drawer, tab bar and drawer menu clicks to onClick and caches the views that the
     * tab indicators, the floating switch and the premium callbacks change. It must run before
     * updateTabIndicators or the premium callbacks use these fields, and it creates the
     * BillingManager last, with this activity as its listener.
     */
    public final void bindViews() {
        findViewById(R.id.iv_drawer_icon).setOnClickListener(this);
        findViewById(R.id.layoutTranslator).setOnClickListener(this);
        findViewById(R.id.layoutConversation).setOnClickListener(this);
        findViewById(R.id.rlPrivacy).setOnClickListener(this);
        findViewById(R.id.layoutOCR).setOnClickListener(this);
        findViewById(R.id.layoutmore).setOnClickListener(this);
        premiumIcon = findViewById(R.id.icon_premium);
        premiumIcon.setOnClickListener(this);

        translateTab = findViewById(R.id.tv_translate_tab);
        conversationTab = findViewById(R.id.tv_conversation_tab);
        ocrTab = findViewById(R.id.tv_ocr_tab);
        moreTab = findViewById(R.id.tv_more_tab);
        screenTransText = findViewById(R.id.tv_screen_trans);
        floatingSwitch = findViewById(R.id.switch_translation);

        translateTabDot = findViewById(R.id.tv_trans_tab_dot);
        conversationTabDot = findViewById(R.id.tv_con_tab_dot);
        ocrTabDot = findViewById(R.id.tv_ocr_tab_dot);
        moreTabDot = findViewById(R.id.tv_more_tab_dot);

        findViewById(R.id.rlTranslate).setOnClickListener(this);
        findViewById(R.id.rlFavourite).setOnClickListener(this);
        findViewById(R.id.rlRateUs).setOnClickListener(this);
        findViewById(R.id.rlshare).setOnClickListener(this);
        findViewById(R.id.rlMoreApps).setOnClickListener(this);
        removeAdsLayout = findViewById(R.id.rlRemoveAds);
        removeAdsLayout.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        LinearLayout drawerContent = findViewById(R.id.main_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // Consumes clicks on the drawer so they don't reach the views behind it
        drawerContent.setOnClickListener(v -> {
        });
        billingManager = new BillingManager(this, this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Tab indices 0 to 3 match TabPagerAdapter's pages. Jumps use no smooth scroll, and the
        // page change callback set in onCreate updates the tab indicators.
        switch (view.getId()) {
            case R.id.iv_drawer_icon:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.icon_premium:
            case R.id.rlRemoveAds:
                closeDrawer();
                try {
                    // A purchase starts only when billing is ready and SKU details have arrived.
                    // With billing ready but no details the tap has no effect; with billing not
                    // ready the user is told to wait.
                    if (billingManager != null && billingManager.isBillingReady()) {
                        if (skuDetails != null) {
                            billingManager.launchPurchaseFlow(skuDetails);
                        }
                    } else {
                        AppUtils.showToast(activity, "Please wait initializing billing");
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.layoutConversation:
                viewPager.setCurrentItem(1, false);
                TranslationHelper.logTranslation(activity, "COMMUNICATION_NEW");
                break;
            case R.id.layoutmore:
                viewPager.setCurrentItem(3, false);
                TranslationHelper.logTranslation(activity, "MORE_OPTIONS_NEW");
                break;
            case R.id.layoutOCR:
                viewPager.setCurrentItem(2, false);
                TranslationHelper.logTranslation(activity, "CAMERA_TRANSLATION_NEW");
                break;
            case R.id.rlTranslate:
                // There is no break here, so the drawer item closes the drawer and then runs the
                // first tab's case.
                closeDrawer();
            case R.id.layoutTranslator:
                viewPager.setCurrentItem(0, false);
                TranslationHelper.logTranslation(activity, "TRANSLATION_NEW");
                break;
            case R.id.rlshare:
                closeDrawer();
                AppUtils.shareApp(activity);
                break;
            case R.id.rlMoreApps:
                closeDrawer();
                AppUtils.openMoreApps(activity);
                break;
            case R.id.rlPrivacy:
                closeDrawer();
                startActivity(new Intent(activity, PolicyActivity.class));
                break;
            case R.id.rlRateUs:
                closeDrawer();
                AppUtils.rateApp(activity);
                break;
            case R.id.rlFavourite:
                closeDrawer();
                Intent favIntent = new Intent(activity, ReplaceFragmentActivity.class);
                favIntent.putExtra("FragPos", 1);
                TranslationHelper.logTranslation(activity, "FAVOURITE_NEW");
                activity.startActivity(favIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the drawer first, so menu actions that can also fire with the drawer shut, such as
     * the premium icon, leave it alone.
     */
    public final void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps out one level at a time. An open drawer closes, a page other than the first
        // returns to it, and only on the first page does the exit dialog appear. Any exception on
        // the way also shows the exit dialog, so back still leads out.
        try {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0, false);
            } else {
                showExitDialog();
            }
        } catch (Exception e) {
            showExitDialog();
        }
    }

    /**
     * Starts watching the accessibility setting and makes the whole ll_screenTrans row the on/off
     * control; the switch widget itself gets no listener here.
     */
    public final void setupFloatingToggle() {
        registerAccessibilityObserver();
        findViewById(R.id.ll_screenTrans).setOnClickListener(this::onFloatingToggleClicked);
    }

    private void onFloatingToggleClicked(View view) {
        // Turning off clears the stored flag, the switch and the service together. Turning on goes
        // through first-use steps: the demo video once ever, whose 1515 result then calls
        // toggleFloatingBall; then the confirmation dialog until the user ticks its checkbox;
        // after that, toggleFloatingBall directly.
        if (prefs.isFloatingServiceOn()) {
            prefs.setFloatingServiceOn(false);
            updateFloatingSwitch(false);
            stopFloatingBall();
            AppUtils.showToast(activity, getString(R.string.floating_translator_ball_stopped));
        } else {
            if (!prefs.isShowVideoDialog()) {
                // The flag is set before launch, so the video is shown only on the first turn-on
                // attempt, even if the user backs out of it.
                prefs.setShowVideoDialog(true);
                startActivityForResult(new Intent(activity, DemoVideoActivity.class), 1515);
            } else if (!prefs.isFloatingClickFirst()) {
                showConfirmationDialog();
            } else {
                toggleFloatingBall();
            }
        }
    }

    /**
     * Keeps the switch and its label in step. It only changes the UI; prefs and the service are
     * updated by the callers.
     */
    public final void updateFloatingSwitch(boolean isChecked) {
        if (isChecked) {
            floatingSwitch.setChecked(true);
            screenTransText.setText("Floating Translation ON");
        } else {
            floatingSwitch.setChecked(false);
            screenTransText.setText("Floating Translation OFF");
        }
    }

    // 1513: back from accessibility settings, 1514: back from overlay settings, 1515: back from the demo video
    public final void handleActivityResultCode(int requestCode) {
        // Codes 1513 and 1514 reach the start steps below only when the needed permissions are now
        // present. A 1514 with overlay granted but accessibility off asks for accessibility next
        // and stops. 1515 defers to toggleFloatingBall, and any other code is ignored. Example:
        // returning with 1514 after granting overlay, with accessibility already on, starts the
        // ball, saves the flag and turns the switch on.
        if (requestCode == 1513) {
            if (!AppUtils.isAccessibilityEnabled(activity)) return;
        } else if (requestCode == 1514) {
            if (!AppUtils.hasOverlayPermission(activity)) return;
            if (!AppUtils.isAccessibilityEnabled(activity)) {
                AppUtils.requestAccessibilityPermission(activity);
                return;
            }
        } else if (requestCode == 1515) {
            toggleFloatingBall();
            return;
        } else {
            return;
        }

        // Service start, saved flag and switch change happen together, the same three steps that
        // toggleFloatingBall takes.
        startFloatingBall();
        prefs.setFloatingServiceOn(true);
        updateFloatingSwitch(true);
    }

    @Override
    public void onResume() {
        // Reconciles the saved on flag with the current permissions each time the screen returns.
        // Only a saved flag with accessibility enabled and overlay granted keeps the ball running,
        // and that path returns early. Every other path leaves the flag and the switch off and
        // falls through to stopFloatingBall. Example: the user revoked overlay in settings, so the
        // flag is cleared and the running service is stopped.
        super.onResume();
        if (prefs.isFloatingServiceOn()) {
            if (!AppUtils.isAccessibilityEnabled(activity)) {
                updateFloatingSwitch(false);
                prefs.setFloatingServiceOn(false);
            } else if (AppUtils.hasOverlayPermission(activity)) {
                updateFloatingSwitch(true);
                startFloatingBall();
                return;
            } else {
                prefs.setFloatingServiceOn(false);
                updateFloatingSwitch(false);
            }
        } else {
            updateFloatingSwitch(false);
        }
        stopFloatingBall();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered without a lifecycle, so it stays active while the activity is stopped and
        // must be removed in onDestroy. LiveData ignores a second observeForever with the same
        // observer, so repeated onStart calls don't stack registrations.
        AppUtils.floatingState.observeForever(floatingStateObserver);
    }

    private void onFloatingStateChanged(Integer state) {
        // Any emitted state, whatever its value, only turns the switch and label off; prefs and
        // the service are left as they are.
        updateFloatingSwitch(false);
    }

    public final void startFloatingBall() {
        // The running check avoids a second start and a second logged event when onResume or a
        // permission result calls this while the service is already up. ContextCompat picks
        // startForegroundService or startService by API level.
        if (!AppUtils.isServiceRunning(activity, FloatingBallService.class)) {
            TranslationHelper.logTranslation(activity, "FLOATING_TRANSLATION_BALL");
            ContextCompat.startForegroundService(activity, new Intent(activity, FloatingBallService.class));
        }
    }

    public final void stopFloatingBall() {
        // Stops the service only if it is running, so onResume can call this on every path where
        // the ball should be off.
        if (AppUtils.isServiceRunning(activity, FloatingBallService.class)) {
            stopService(new Intent(activity, FloatingBallService.class));
        }
    }

    public void registerAccessibilityObserver() {
        // new Handler() binds to the calling thread's looper, which is the main thread when called
        // from onCreate, so onChange runs where views may be touched. When accessibility turns on,
        // the flag is saved and the activity relaunches itself with CLEAR_TOP and finishes; the
        // new instance's onResume then starts the ball if overlay is also granted. When
        // accessibility turns off, only the switch is reset.
        accessibilityObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (AppUtils.isAccessibilityEnabled(activity)) {
                    prefs.setFloatingServiceOn(true);
                    startActivity(new Intent(activity, MainActivityNew.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    updateFloatingSwitch(false);
                }
            }
        };
        // Passing false watches only this exact settings key, not the URIs below it.
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false, accessibilityObserver);
    }

    public void unregisterAccessibilityObserver() {
        // Skips the call when no observer was ever created.
        if (accessibilityObserver != null) {
            getContentResolver().unregisterContentObserver(accessibilityObserver);
        }
    }

    /**
     * Builds the four pages on demand. Their order must match the indices used in onClick,
     * onBackPressed and isOcrTabSelected. Page 0 is built from inputText as it stands at creation
     * time, which is why showResultPage installs a fresh adapter instead of changing this one.
     */
    public class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return TranslatorFragment.newInstance(inputText);
                case 1:
                    return new CommunicateFragment();
                case 2:
                    return new CameraFragment();
                case 3:
                    return new MoreFragment();
                // ViewPager2 asks only for positions below getItemCount, so this branch is not
                // reached.
                default:
                    return null;
            }
        }
    }

    public boolean isOcrTabSelected() {
        // Page 2 holds CameraFragment.
        return viewPager.getCurrentItem() == 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        InterstitialAdManager.getInstance().initializeAndLoad(this);
        createProgressDialog();
        // Inflated before bindViews creates the BillingManager and before loadNativeAd, since both
        // the native ad and the premium callbacks use this panel's adFrame.
        exitPanelView = LayoutInflater.from(activity).inflate(R.layout.exit_panel_new, null);
        bindViews();
        loadBannerAd();
        loadNativeAd();
        setupFloatingToggle();
        // Marks the first tab before the pager exists. bindViews must have run first, because this
        // touches the cached tab views; the page callback takes over once the adapter is set.
        updateTabIndicators(1);

        viewPager = findViewById(R.id.mViewPager);
        viewPager.setAdapter(new TabPagerAdapter(this));
        viewPager.setPageTransformer(new RotatePageTransformer());
        viewPager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // Pager positions are 0-based and the indicator cases are 1-based, so
                        // position 2 (the camera page) becomes case 3.
                        updateTabIndicators(position + 1);
                    }
                });
    }

    // The selected tab shows its dot and hides its label
    public final void updateTabIndicators(int currentPage) {
        // Cases 1 to 3 break out and share the moreTab reset at the end, while case 4 hides
        // moreTab and returns before that reset. Any other value returns without changing
        // anything. Example: case 3 shows only ocrTabDot, hides ocrTab and leaves the other three
        // labels visible.
        switch (currentPage) {
            case 1:
                translateTabDot.setVisibility(View.VISIBLE);
                conversationTabDot.setVisibility(View.GONE);
                ocrTabDot.setVisibility(View.GONE);
                moreTabDot.setVisibility(View.GONE);
                translateTab.setVisibility(View.GONE);
                conversationTab.setVisibility(View.VISIBLE);
                ocrTab.setVisibility(View.VISIBLE);
                break;
            case 2:
                translateTabDot.setVisibility(View.GONE);
                conversationTabDot.setVisibility(View.VISIBLE);
                ocrTabDot.setVisibility(View.GONE);
                moreTabDot.setVisibility(View.GONE);
                translateTab.setVisibility(View.VISIBLE);
                conversationTab.setVisibility(View.GONE);
                ocrTab.setVisibility(View.VISIBLE);
                break;
            case 3:
                translateTabDot.setVisibility(View.GONE);
                conversationTabDot.setVisibility(View.GONE);
                ocrTabDot.setVisibility(View.VISIBLE);
                moreTabDot.setVisibility(View.GONE);
                translateTab.setVisibility(View.VISIBLE);
                conversationTab.setVisibility(View.VISIBLE);
                ocrTab.setVisibility(View.GONE);
                break;
            case 4:
                translateTabDot.setVisibility(View.GONE);
                conversationTabDot.setVisibility(View.GONE);
                ocrTabDot.setVisibility(View.GONE);
                moreTabDot.setVisibility(View.VISIBLE);
                translateTab.setVisibility(View.VISIBLE);
                conversationTab.setVisibility(View.VISIBLE);
                ocrTab.setVisibility(View.VISIBLE);
                moreTab.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        moreTab.setVisibility(View.VISIBLE);
    }

    public final void loadBannerAd() {
        LinearLayout layoutBanner = findViewById(R.id.banner_container);
        nativeAdManager.loadBanner(activity, layoutBanner, getString(R.string.banner_id));
    }

    /**
     * Loads into the exit panel rather than the main layout, so the ad is already in place when
     * showExitDialog shows the panel.
     */
    public final void loadNativeAd() {
        LinearLayout layoutNative = exitPanelView.findViewById(R.id.adFrame);
        nativeAdManager.loadNativeAd(activity, getString(R.string.native_banner_id), layoutNative, true);
    }

    @Override
    public void onDestroy() {
        // Undoes what onStart, bindViews and setupFloatingToggle set up. Nulling billingManager
        // makes a later purchase click show the wait message instead of using a closed connection,
        // and the recognition listener is detached from any task still held.
        super.onDestroy();
        AppUtils.floatingState.removeObserver(floatingStateObserver);
        if (billingManager != null) {
            billingManager.endConnection();
            billingManager = null;
        }
        unregisterAccessibilityObserver();
        cancelImageProcessing();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 15 is the gallery request and 16 the camera request, judging by what each branch opens.
        // An empty grantResults array, which Android delivers when a request is interrupted, is
        // skipped. Only the first result is read, so each request is treated as a single
        // permission. A denial shows a message whose Settings action opens this app's details
        // page.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case 15:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            AppUtils.openGallery(activity);
                        } else {
                            AppUtils.showMessageWithAction(activity, "Permission was denied, but is necessary to take images from gallery.", "Settings", this::openGalleryPermissionSettings);
                        }
                        break;
                    case 16:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            AppUtils.openCamera(activity);
                        } else {
                            AppUtils.showMessageWithAction(activity, "Permission was denied, but is necessary to capture images.", "Settings", this::openCameraPermissionSettings);
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    private void openGalleryPermissionSettings(View v) {
        // Targets this package's details page through a package: URI, with NEW_TASK set. The
        // resolveActivity check avoids starting an intent that no activity can handle.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void openCameraPermissionSettings(View v) {
        // Same steps as the gallery variant; used by the camera denial message.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches by request code. Any request not matched here, including 200 or 203 arriving
        // with null data, or 101 without RESULT_OK, goes to handleActivityResultCode, which
        // ignores every code other than 1513 to 1515.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request 200 returns text, which is put on the clipboard; missing or empty text gives
            // a Try Again toast.
            if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
                String text = data.getStringExtra("text");
                if (!TextUtils.isEmpty(text)) {
                    ClipboardHelper.getInstance(activity).copyText(activity, text);
                    return;
                }
                AppUtils.showToast(activity, "Try Again");
            } else if (requestCode == 203 && data != null) {
                // A successful parse with an OK result and a content URI starts OCR. An OK result
                // with no URI, or result code 204, shows Try Again. Any other outcome returns
                // silently, including an OK result that fails to parse. Example: resultCode 0 from
                // a cancelled crop fails the OK test, passes the 204 test and returns without a
                // toast.
                CropImageView.CropResult result = StatusParser.instance.parse(data);
                if (result != null && resultCode == RESULT_OK) {
                    Uri resultUri = result.getUriContent();
                    if (resultUri != null) {
                        processImageUri(resultUri);
                        return;
                    }
                } else if (resultCode != 204) {
                    return;
                }
                AppUtils.showToast(activity, "Try Again");
            } else if (requestCode == 101 && data != null && resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                if (imageUri == null) return;
                // The picked image goes to the crop screen with guidelines on.
                CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(activity);
            } else if (requestCode == 102 && resultCode == RESULT_OK) {
                // The photo is read from AppUtils.capturedImagePath rather than from data, so this
                // branch does not require data to be non-null.
                File imagePath = new File(AppUtils.capturedImagePath);
                Uri imageUri = null;
                // From API 23 on, the file is shared through FileProvider under the package name
                // plus .provider, which has to match the provider authority declared for the app.
                // Older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imagePath);
                } else {
                    imageUri = Uri.fromFile(imagePath);
                }
                if (imageUri != null) {
                    CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(activity);
                    return;
                }
                AppUtils.showToast(activity, "Try Again");
            } else {
                handleActivityResultCode(requestCode);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Progress is shown first and closed in handleRecognizedText. The earlier task's listener
     * is cleared before the new task is made, so only the latest task reports here.
     */
    public final void processImageUri(Uri uri) {
        showProgress();
        cancelImageProcessing();
        imageProcessor = new TextRecognitionTask(activity);
        imageProcessor.setListener(this::handleRecognizedText);
        imageProcessor.execute(uri);
    }

    /**
     * Clears the result listener, which also cancels a running task, and the next processImageUri
     * call replaces the reference.
     */
    public final void cancelImageProcessing() {
        if (imageProcessor != null) {
            imageProcessor.setListener(null);
        }
    }

    public final void createProgressDialog() {
        // The dialog is not cancelable, so during recognition only dismissProgress closes it. It
        // is built once and reused by every showProgress call.
        try {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setTitle("Processing");
            mProgressDialog.setMessage("Please wait");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        } catch (Exception e) {
        }
    }

    private void handleRecognizedText(String inputText) {
        // Dismisses first, so the dialog closes on both the empty and the filled outcome.
        dismissProgress();
        if (TextUtils.isEmpty(inputText)) {
            AppUtils.showToast(activity, "Try Again");
        } else {
            showResultPage(inputText);
        }
    }

    public final void showProgress() {
        try {
            // A finishing activity can't host a new dialog window, and a dialog that is already
            // showing is left alone.
            if (!activity.isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public final void dismissProgress() {
        try {
            if (!activity.isFinishing() && !activity.isDestroyed() && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public void showResultPage(String inputText) {
        // A new adapter recreates all four pages so that TranslatorFragment.newInstance receives
        // the new text, and the jump to page 0 then shows it. The empty check here covers direct
        // calls that skip handleRecognizedText.
        if (TextUtils.isEmpty(inputText)) {
            AppUtils.showToast(activity, "Try Again");
        } else {
            this.inputText = inputText;
            viewPager.setAdapter(new TabPagerAdapter(this));
            viewPager.setCurrentItem(0, false);
        }
    }

    public final void showExitDialog() {
        // The single exitPanelView is reused, and a view may have only one parent, so it is
        // detached from the previous dialog's container before setView; removeAllViews clears that
        // whole container. The buttons and rating listener act on the exitDialog field, which from
        // here on holds the newly created dialog, and the rating resets to 0 each time.
        if (exitPanelView == null) {
            exitPanelView = LayoutInflater.from(activity).inflate(R.layout.exit_panel_new, null);
        }
        if (exitPanelView.getParent() != null) {
            ((ViewGroup) exitPanelView.getParent()).removeAllViews();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(exitPanelView);
        builder.setCancelable(true);
        exitDialog = builder.create();
        exitPanelView.findViewById(R.id.btnNo).setOnClickListener(this::onExitNoClicked);
        exitPanelView.findViewById(R.id.btnYes).setOnClickListener(this::onExitYesClicked);

        RatingBar ratingBar = exitPanelView.findViewById(R.id.rating);
        AppUtils.tintRatingBar(ratingBar, Color.parseColor("#606AE1"));
        ratingBar.setRating(0);
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);
        // A transparent window background lets only the panel layout's own shape show.
        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        exitDialog.show();
    }

    private void onExitNoClicked(View view) {
        exitDialog.dismiss();
    }

    private void onExitYesClicked(View view) {
        exitDialog.dismiss();
        finish();
    }

    /**
     * Acts only on fromUser, so the reset to 0 in showExitDialog does not land here. Ratings
     * above 3 open the rating flow and keep the app open, while 3 or less thank the user and close
     * the activity. For example, 3.5 stars calls rateApp and 3.0 stars finishes.
     */
    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser) {
            if (rating > 3) {
                AppUtils.rateApp(activity);
            } else {
                AppUtils.showToast(activity, "Thanks for your feedback");
                exitDialog.dismiss();
                finish();
            }
            // This runs for every user rating, so a rating above 3 also closes the dialog while
            // the activity stays open.
            exitDialog.dismiss();
        }
    }

    public final void showConfirmationDialog() {
        // The dialog can't be cancelled by back or an outside touch, so the user must pick Yes or
        // No. Button colors are set in the show listener because the dialog's buttons exist only
        // once it is shown. If building or showing the dialog fails, the toggle goes ahead without
        // asking.
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirmation_video, null);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            int color = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
            CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(AppUtils.stateSets, new int[]{color, color}));
            checkBox.setChecked(false);
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.confirmation))
                    .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> onConfirmYes(checkBox, dialogInterface, i))
                    .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> onConfirmNo(checkBox, dialogInterface, i))
                    .setView(view)
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnShowListener(dialog -> {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            });
            alertDialog.show();
        } catch (Exception e) {
            toggleFloatingBall();
        }
    }

    private void onConfirmYes(CheckBox checkBox, DialogInterface dialogInterface, int i) {
        // Yes plays the demo video again, and its 1515 result then runs toggleFloatingBall. With
        // either answer, a ticked checkbox sets the flag that makes onFloatingToggleClicked skip
        // this dialog from then on.
        try {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialogInterface.dismiss();
            }
        } catch (Exception e) {
        }
        if (checkBox.isChecked()) {
            prefs.setFloatingClickFirst(true);
        }
        startActivityForResult(new Intent(activity, DemoVideoActivity.class), 1515);
    }

    private void onConfirmNo(CheckBox checkBox, DialogInterface dialogInterface, int i) {
        // No skips the video and toggles at once.
        try {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialogInterface.dismiss();
            }
        } catch (Exception e) {
        }
        if (checkBox.isChecked()) {
            prefs.setFloatingClickFirst(true);
        }
        toggleFloatingBall();
    }

    @Override
    public void onPremiumGained() {
        // Hides both purchase entries and the exit panel's ad frame; onPremiumLost shows the same
        // three views again.
        try {
            premiumIcon.setVisibility(View.GONE);
            removeAdsLayout.setVisibility(View.GONE);
            exitPanelView.findViewById(R.id.adFrame).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPremiumLost() {
        premiumIcon.setVisibility(View.VISIBLE);
        removeAdsLayout.setVisibility(View.VISIBLE);
        exitPanelView.findViewById(R.id.adFrame).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
        // Stored for the next purchase click; a later call replaces it.
        this.skuDetails = skuDetails;
    }

    public void toggleFloatingBall() {
        // Overlay permission is checked first, then accessibility. Only with both does it save the
        // flag, turn the switch on and start the service. A missing permission is requested and
        // the switch is set off; once accessibility is granted the settings observer turns the
        // ball on, and a later activity result can do the same.
        if (AppUtils.hasOverlayPermission(activity)) {
            if (AppUtils.isAccessibilityEnabled(activity)) {
                prefs.setFloatingServiceOn(true);
                updateFloatingSwitch(true);
                startFloatingBall();
                AppUtils.showToast(activity, getString(R.string.floating_translator_ball_started));
                return;
            }
            AppUtils.requestAccessibilityPermission(activity);
        } else {
            AppUtils.requestOverlayPermission(activity);
        }
        updateFloatingSwitch(false);
    }
}
