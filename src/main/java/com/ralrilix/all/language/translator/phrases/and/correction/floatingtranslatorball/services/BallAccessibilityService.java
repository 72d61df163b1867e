/*
 * Lays a full-screen overlay over the active window and, for each text-bearing leaf node in that
 * window, draws a bubble at the node's screen position showing a translation of its text. A
 * "getRootNode" command from AppUtils.serviceCommands runs showOverlay. showOverlay adds the
 * overlay, captures the root node and starts a worker thread that walks the node tree. Each
 * matching node is drawn on the main thread and then translated, either through TranslationFetcher
 * (with one retry on timeout) or through SubmitTask. Every path ends in applyTranslation. Any
 * accessibility event, a back or home key, a touch or click on the overlay, or a
 * "removeAllViewFromWindow" command calls dismissOverlay. dismissOverlay removes the overlay and
 * stops the worker, and the null overlayLayout it leaves behind halts any drawing still in flight.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.common.AppUtils;
import app.common.Preferences;
import app.db.SubmitTask;
import app.db.languages.Languages;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.NetworkChecker;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationFetcher;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BallAccessibilityService extends AccessibilityService {

    public WindowManager windowManager;
    /**
     * Worker handler and thread for the node walk; showOverlay replaces both on every call, and
     * releaseHandlers quits the thread.
     */
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Posts bubble creation and text updates onto the main looper.
     */
    public android.os.Handler mainHandler;

    /**
     * Null whenever no overlay is shown; traversal, drawing and applyTranslation all check it so
     * that work arriving after a dismissal is dropped.
     */
    public FrameLayout overlayLayout;
    /**
     * Full-screen, top-gravity params built once in onCreate and reused for every overlay added.
     */
    public WindowManager.LayoutParams layoutParams;

    public Context context;
    public LayoutInflater layoutInflater;
    public Preferences languagePrefs;
    /**
     * Root of the active window, captured in showOverlay on the calling thread and read later by
     * fetchRunnable on the worker thread.
     */
    public AccessibilityNodeInfo rootNode;
    public final Runnable fetchRunnable = new Runnable() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void run() {
            // Any exception from the walk is swallowed here, so a failing walk simply ends without
            // killing the worker thread.
            try {
                traverseNodes(rootNode);
            } catch (Exception unused) {
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = BallAccessibilityService.this;
        mainHandler = new android.os.Handler(context.getMainLooper());
        layoutInflater = LayoutInflater.from(context.getApplicationContext());
        languagePrefs = Preferences.getInstance(context);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = AppUtils.createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        // observeForever has no lifecycle owner, so the observer stays registered until onDestroy
        // removes it.
        AppUtils.serviceCommands.observeForever(commandObserver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            AppUtils.serviceCommands.removeObserver(commandObserver);
        } catch (Exception unused) {
        }
        dismissOverlay();
        // Destroying this service also stops FloatingBallService if it is running.
        if (AppUtils.isServiceRunning(context, FloatingBallService.class)) {
            context.stopService(new Intent(context, FloatingBallService.class));
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Every event delivered to the service tears the overlay down, so a set of bubbles lasts
        // only until the next event arrives.
        dismissOverlay();
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // Back and home only dismiss the overlay; the key is passed on through the super call, not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            dismissOverlay();
        }
        return super.onKeyEvent(keyEvent);
    }

    /**
     * Held in a final field so the same observer instance is both added in onCreate and removed in
     * onDestroy.
     */
    public final Observer<String> commandObserver = this::dispatchCommand;

    @SuppressLint("ClickableViewAccessibility")
    public void showOverlay() {
        // Overlay permission, the feature switch and connectivity are checked in turn; each
        // failure shows its own notice and returns without drawing anything.
        if (!AppUtils.hasOverlayPermission(context)) {
            AppUtils.requestOverlayPermission(context);
            return;
        }
        if (!AppUtils.isFeatureEnabled(context)) {
            AppUtils.showFeatureDisabledNotice(context);
            return;
        }
        if (!NetworkChecker.getInstance(context).isOnline(context)) {
            AppUtils.showToast(context, "No Internet Connection");
            return;
        }

        // With no active window root, nothing is added and no worker is started.
        rootNode = getRootInActiveWindow();
        if (rootNode != null) {
            if (overlayLayout != null) {
                // Dismissing first also quits the previous worker thread; a walk still running on
                // it then fails the thread check in traverseNodes once handlerThread points at the
                // new thread.
                dismissOverlay();
            }

            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(layoutParams);
            windowManager.addView(overlayLayout, layoutParams);

            overlayLayout.setOnTouchListener(this::onOverlayTouch);
            overlayLayout.setOnClickListener(this::onOverlayClick);

            handlerThread = new HandlerThread("AccessibilityHandlerThreadNodeInfo");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());

            handler.post(fetchRunnable);
        }
    }

    public void traverseNodes(AccessibilityNodeInfo nodeInfo) {
        // A walk whose request a newer one replaced runs on an older worker thread and stops here.
        if (nodeInfo == null || Thread.currentThread() != handlerThread) {
            return;
        }

        if (!NetworkChecker.getInstance(context).isOnline(context)) {
            AppUtils.showToast(context, "No Internet Connection");
            return;
        }

        int childCount = nodeInfo.getChildCount();
        // Only leaves are handed to processTextNode, so a node that has children is never drawn
        // even if it carries text itself.
        if (childCount > 0) {
            try {
                for (int i = 0; i < childCount; i++) {
                    // Stops descending as soon as the overlay has been dismissed.
                    if (overlayLayout == null)
                        break;

                    // getChild may return null; the null check at the top of this method absorbs
                    // that.
                    traverseNodes(nodeInfo.getChild(i));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("fetchNodeDetails =-> " + e.getMessage()));
            }
        } else {
            try {
                if (overlayLayout != null)
                    processTextNode(nodeInfo);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("findTextFromNode =-> " + e.getMessage()));
            }
        }
    }

    public void processTextNode(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null || nodeInfo.getText() == null || nodeInfo.getClassName() == null)
            return;

        // The class name is matched by suffix, so "android.widget.TextView", "AppCompatTextView"
        // and "android.widget.ImageButton" all pass, while a layout class such as "LinearLayout"
        // does not.
        if (nodeInfo.getClassName().toString().endsWith("TextView")
                || nodeInfo.getClassName().toString().endsWith("Button")
                || nodeInfo.getClassName().toString().endsWith("EditText")
                || nodeInfo.getClassName().toString().endsWith("WebView")) {
            Rect bounds = new Rect();
            // Bounds are in screen pixels, which matches the full-screen overlay's coordinates.
            nodeInfo.getBoundsInScreen(bounds);
            showOverlayAtNode(nodeInfo, bounds);
        }
    }

    public final void showOverlayAtNode(AccessibilityNodeInfo nodeInfo, Rect bounds) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The bubble is sized to the node, so the node's width and height are passed as the
        // overlay size when clamping it to the screen.
        int[] position = calculateOverlayPosition(bounds.width(), bounds.height(), bounds.left, bounds.top);
        params.setMargins(position[0], position[1], 0, 0);

        if (overlayLayout == null) {
            return;
        }

        // Inflating and adding views is moved to the main looper, while the position above was
        // computed on the worker thread.
        mainHandler.post(() -> drawViewOverNode(params, bounds, nodeInfo));
    }

    private void drawViewOverNode(FrameLayout.LayoutParams params, Rect bounds, AccessibilityNodeInfo nodeInfo) {
        try {
            // Inflated without a parent, so the params computed for this node are applied
            // explicitly before the view is added.
            View view = layoutInflater.inflate(R.layout.layout_draw_view, null);
            if (overlayLayout == null || view == null)
                return;

            view.setLayoutParams(params);
            overlayLayout.addView(view, params);

            if (AppUtils.layoutStyle == 0) {
                view.findViewById(R.id.mainRl).setBackgroundResource(R.drawable.round_layout);
            } else {
                view.findViewById(R.id.mainRl).setBackgroundResource(R.drawable.round_layout_new);
            }
            ProgressBar bar = view.findViewById(R.id.progressBar);
            TextView textView = view.findViewById(R.id.tvText);
            textView.setOnLongClickListener(v -> onTextLongClick(textView, v));
            view.setOnLongClickListener(v -> onViewLongClick(textView, v));
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            // Text width follows the node width minus 10 px; a node 300 px wide gives a 290 px
            // text area.
            layoutParams.width = bounds.width() - 10;
            Drawable ind = bar.getIndeterminateDrawable();
            AppUtils.tintDrawable(ind, Color.WHITE);

            bar.setVisibility(View.VISIBLE);
            // The web path builds a request from the node text and the language code found through
            // the floating language position; the other path hands the text to SubmitTask.
            if (AppUtils.isWebTranslate()) {
                String url = AppUtils.formatUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s",
                        nodeInfo.getText().toString(), AppUtils.languageCodes.get(Languages.names[languagePrefs.getFloatingLangPos()]), "auto");

                TranslationFetcher fetcher = new TranslationFetcher();
                fetcher.fetchTranslation(url, new TranslateCallback(BallAccessibilityService.this, bar, textView, nodeInfo));
            } else {
                SubmitTask submitTask = new SubmitTask(null, languagePrefs.getFloatingLangPos(), 0, 4);

                // Both paths report through applyTranslation, with the node's own text passed as
                // the fallback.
                submitTask.setListener(result -> applyTranslationFromNode(bar, textView, nodeInfo, result));

                submitTask.execute(nodeInfo.getText().toString());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("drawViewOverNode =-> " + e.getMessage()));
        }
    }

    /**
     * Long-pressing either the text or the bubble copies the trimmed bubble text; returning true
     * marks the long press as handled.
     */
    private boolean onTextLongClick(TextView textView, View v) {
        ClipboardHelper.getInstance(context).copyText(context, textView.getText().toString().trim());
        return true;
    }

    private boolean onViewLongClick(TextView textView, View v) {
        ClipboardHelper.getInstance(context).copyText(context, textView.getText().toString().trim());
        return true;
    }

    private void applyTranslationFromNode(ProgressBar bar, TextView textView, AccessibilityNodeInfo nodeInfo, String result) {
        // The node text is read when the result arrives and becomes the fallback shown if the
        // translation is empty.
        applyTranslation(bar, textView, result, nodeInfo.getText().toString());
    }

    private boolean onOverlayTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed; the overlay has already been torn down by
        // then.
        dismissOverlay();
        return false;
    }

    private void onOverlayClick(View view) {
        dismissOverlay();
    }

    // Handles commands posted to AppUtils.serviceCommands
    private void dispatchCommand(String command) {
        if (command.equals("getRootNode")) {
            showOverlay();
        } else if (command.equals("removeAllViewFromWindow")) {
            dismissOverlay();
        }
    }

    /**
     * Removes a fetch not yet started and quits the worker looper. A walk already running is ended
     * by the overlayLayout and thread checks in traverseNodes, not by this call.
     */
    public final void releaseHandlers() {
        try {
            if (handler != null) {
                handler.removeCallbacks(fetchRunnable);
            }
        } catch (Exception unused) {
        }

        try {
            if (handlerThread != null) {
                handlerThread.quit();
            }
        } catch (Exception unused) {
        }
    }

    // Keeps the overlay inside the screen bounds
    public final int[] calculateOverlayPosition(int overlayWidth, int overlayHeight, int nodeX, int nodeY) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            int finalX, finalY;
            // Example on a 1080 px wide screen: a node at x=900 that is 300 px wide gives 1200 >
            // 1080, so finalX = 780; a node at x=100 keeps finalX = 100.
            if (nodeX + overlayWidth > displayMetrics.widthPixels) {
                finalX = displayMetrics.widthPixels - overlayWidth;
            } else if (nodeX + overlayWidth <= displayMetrics.widthPixels) {
                finalX = nodeX;
            } else {
                finalX = Math.max(nodeX - overlayWidth / 2, 0);
            }

            // The bottom check adds a 20 px margin. Example on a 2000 px tall screen: nodeY 1890
            // with height 100 gives 2010 > 2000, so finalY = 1900.
            if (nodeY + overlayHeight + 20 > displayMetrics.heightPixels) {
                finalY = displayMetrics.heightPixels - overlayHeight;
            } else if (nodeY + overlayHeight <= displayMetrics.heightPixels) {
                finalY = nodeY;
            } else {
                finalY = Math.max(nodeY - overlayHeight / 2, 0);
            }

            // Shifts the bubble 10 px left unless it already sits within 10 px of the left edge;
            // 780 becomes 770.
            int offsetX = finalX > 10 ? finalX - 10 : finalX;
            int offsetY = AppUtils.adjustForStatusBar(finalY);
            return new int[]{offsetX, offsetY};
        } catch (Exception ex) {
            // If the display metrics cannot be read, the node's own position is used with the same
            // left shift and status bar adjustment.
            return new int[]{nodeX > 10 ? nodeX - 10 : nodeX, AppUtils.adjustForStatusBar(nodeY)};
        }
    }

    /**
     * Calling this with no overlay only re-runs releaseHandlers, which is why it can be invoked
     * freely from events, keys, touches and commands.
     */
    public void dismissOverlay() {
        releaseHandlers();
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            if (windowManager != null) {
                // Removing a view that is not attached to the window manager throws, so only an
                // added overlay is removed; it has its parent from addView on, before its first
                // layout.
                if (overlayLayout.getParent() != null) {
                    windowManager.removeViewImmediate(overlayLayout);
                }
            }
            // Clearing the field is what stops pending draws, the tree walk and late translation
            // results.
            overlayLayout = null;
        }
    }

    public final void applyTranslation(final ProgressBar bar, final TextView textView, final String translation, final String sourceText) {
        // Results that arrive after dismissal, or without a bubble to fill, are ignored.
        if (overlayLayout != null && textView != null && bar != null) {
            // An empty translation stands for failure: a toast is shown and the bubble falls back
            // to the original node text.
            if (translation.equals("")) {
                AppUtils.showToast(context, "No Internet Connection");
            }
            bar.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);

            // Only the text update is posted to the main looper; the visibility changes above run
            // on whichever thread delivered the result.
            mainHandler.post(() -> {
                if (!translation.equals(""))
                    textView.setText(translation);
                else
                    textView.setText(sourceText);
            });
        }
    }

    /**
     * Carries the bubble's views and node from the first web request. A result, a no-result or a
     * connection failure resolves the bubble, and a timeout starts the one retry.
     */
    private static class TranslateCallback implements TranslationListener {
        private final BallAccessibilityService service;
        private final ProgressBar bar;
        private final TextView view;
        private final AccessibilityNodeInfo info;

        TranslateCallback(BallAccessibilityService service, ProgressBar bar, TextView view, AccessibilityNodeInfo info) {
            this.service = service;
            this.bar = bar;
            this.view = view;
            this.info = info;
        }

        @Override
        public void onResult(String translated, String extra) {
            // The second value from the fetcher is not used.
            service.applyTranslation(bar, view, translated, info.getText().toString());
        }

        @Override
        public void onNoResult() {
            service.applyTranslation(bar, view, "", info.getText().toString());
        }

        // Retries once with the resolved URL
        @Override
        public void onTimeout() {
            String urlStr = AppUtils.formatUrl(AppUtils.convertUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s"),
                    info.getText().toString(), AppUtils.languageCodes.get(Languages.names[service.languagePrefs.getFloatingLangPos()]), "auto");
            TranslationFetcher fetcher = new TranslationFetcher();
            // The retry listener wraps this callback so that its outcome reaches the same bubble.
            fetcher.fetchTranslation(urlStr, new TranslateRetryCallback(TranslateCallback.this));
        }

        @Override
        public void onConnectionFailed() {
            service.applyTranslation(bar, view, "", info.getText().toString());
        }
    }

    /**
     * Every outcome of the retry ends the bubble, a timeout included, so each node makes at most
     * two web requests.
     */
    private static class TranslateRetryCallback implements TranslationListener {
        private final TranslateCallback callback;

        TranslateRetryCallback(TranslateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(String translated, String extra) {
            callback.service.applyTranslation(callback.bar, callback.view, translated, callback.info.getText().toString());
        }

        @Override
        public void onNoResult() {
            callback.service.applyTranslation(callback.bar, callback.view, "", callback.info.getText().toString());
        }

        @Override
        public void onTimeout() {
            callback.service.applyTranslation(callback.bar, callback.view, "", callback.info.getText().toString());
        }

        @Override
        public void onConnectionFailed() {
            callback.service.applyTranslation(callback.bar, callback.view, "", callback.info.getText().toString());
        }
    }
}
