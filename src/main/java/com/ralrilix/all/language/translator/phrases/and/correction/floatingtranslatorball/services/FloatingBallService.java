/*
 * Runs a draggable overlay made of a small ball window and an expanded panel with a language
 * spinner. The two are shown one at a time through the WindowManager and share one LayoutParams,
 * so the panel opens where the ball was and the ball comes back where the panel was left. onCreate
 * posts the service notification, adds the ball, wires the spinner to a saved position and starts
 * the ball's fade. Touch handlers move the shared params with the finger, and on release
 * snapToEdge animates x to the nearer side. Clicks swap ball and panel, or stop the service.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.MainActivity;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.MainActivityNew;

import app.common.AppUtils;
import app.common.Preferences;
import app.db.languages.Languages;
import app.translate.ui.LanguageSpinnerAdapter;

public class FloatingBallService extends Service implements View.OnClickListener {
    public Context context;
    public WindowManager windowManager;
    /**
     * One params object serves both windows. Gravity is TOP|START, so x and y are the top-left
     * offset, and every drag, snap and swap reads and writes it.
     */
    public WindowManager.LayoutParams layoutParams;
    public View mFloatView, ExpandedView;
    /**
     * anAlpha dims the ball and animateMove is the latest snap. Each is replaced when restarted,
     * and the cancel helpers check both for null.
     */
    public ValueAnimator anAlpha, animateMove;
    /**
     * Window and finger positions are captured on ACTION_DOWN, and each MOVE adds the finger's raw
     * travel to the window's start.
     */
    public int initialLayoutX = 0;
    public int initialLayoutY = 0;
    public float initialTouchX = 0;
    public float initialTouchY = 0;
    public Preferences preferences;
    /**
     * Finger travel of the ball from DOWN to UP, used to tell a drag from a tap.
     */
    public int x_diff=0, y_diff=0;
    public TimeInterpolator interpolator;

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null gives binding clients no interface; the service is driven by starts and
        // by its own views.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        context = FloatingBallService.this;
        // On O and later startForeground needs the notification. Below O it is only posted, with
        // the same id 53412 that cancelNotification removes. Any failure is sent to Crashlytics
        // and creation goes on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(53412, createNotification());
            } else {
                NotificationManagerCompat.from(FloatingBallService.this).notify(53412, createNotification());
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("FloatingService onCreate Crash-> " + e.getMessage()));
        }
        preferences = Preferences.getInstance(context);
        // A tension of 1.25 makes each snap pass the edge slightly and settle back.
        interpolator = new OvershootInterpolator(1.25f);
        // Both layouts are inflated with no parent, so their position and size come only from
        // layoutParams when added.
        mFloatView = LayoutInflater.from(context).inflate(R.layout.layout_floating_widget, null);
        ExpandedView = LayoutInflater.from(this).inflate(R.layout.layout_expand_widget, null);

        layoutParams = AppUtils.createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = 0;
        // The ball first appears at the left edge, 200 px from the top.
        layoutParams.y = 200;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // With no WindowManager nothing is added and no listener is set, so the service keeps
        // running without views.
        if (windowManager != null) {
            windowManager.addView(mFloatView, layoutParams);

            Spinner tolang = ExpandedView.findViewById(R.id.spLang);
            // background drawable
            if (AppUtils.layoutStyle == 0) {
                ExpandedView.findViewById(R.id.btnTranslate).setBackgroundResource(R.drawable.round_layout);
                AppUtils.tintDrawable(tolang.getBackground(), ContextCompat.getColor(context, R.color.colorPrimaryDark));
            } else {
                ExpandedView.findViewById(R.id.btnTranslate).setBackgroundResource(R.drawable.round_layout_new);
                AppUtils.tintDrawable(tolang.getBackground(), ContextCompat.getColor(context, R.color.colorbg_new));

            }

            // adapter
            tolang.setAdapter(new LanguageSpinnerAdapter(context, Languages.names, Languages.ids));
            // Every selection stores its position, including the one fired by setSelection below,
            // so the choice persists after the service is recreated.
            tolang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    preferences.setFloatingLangPos(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            tolang.setSelection(preferences.getFloatingLangPos());

            // click listener
            mFloatView.findViewById(R.id.iv_closed).setOnClickListener(this);
            ExpandedView.findViewById(R.id.iv_exp_close).setOnClickListener(this);
            ExpandedView.findViewById(R.id.btnTranslate).setOnClickListener(this);

            // click listener
            mFloatView.setOnClickListener(view -> onBallClick(view));

            // touch listeners
            mFloatView.setOnTouchListener((view, motionEvent) -> onBallTouch(view, motionEvent));
            // The panel is dragged and snapped but never faded.
            ExpandedView.setOnTouchListener((v, event) -> onExpandedTouch(v, event));
            // The ball starts opaque and dims after its first delay.
            startFadeAnimation();
        }
    }

    private boolean onExpandedTouch(View v, MotionEvent event) {

        // A null window token means the panel is not on screen, so events arriving after a swap do
        // nothing.
        if (ExpandedView != null && windowManager != null && ExpandedView.getWindowToken() != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A snap still running would keep moving the panel away from the finger.
                    cancelMoveAnimation();
                    initialLayoutX = layoutParams.x;
                    initialLayoutY = layoutParams.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    snapToEdge(ExpandedView, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // reposition the window
                    layoutParams.x = initialLayoutX + (int) (event.getRawX() - initialTouchX);
                    layoutParams.y = initialLayoutY + (int) (event.getRawY() - initialTouchY);
                    updateViewPosition(ExpandedView);
                    break;
            }
        }
        return false;
    }

    /**
     * Moves the ball with the finger and snaps it on release. The return value decides whether the
     * ball's click listener fires.
     */
    private boolean onBallTouch(View view, MotionEvent event) {

        if (mFloatView != null && windowManager != null && mFloatView.getWindowToken() != null) {
            // Any touch stops a running snap and brings the ball back to full opacity. The fade
            // restarts only after the snap animation ends.
            cancelMoveAnimation();
            cancelFadeAnimation();
            mFloatView.setAlpha(1f);
            logAction("removeAllViewFromWindow");

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    initialLayoutX = layoutParams.x;
                    initialLayoutY = layoutParams.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // x_diff and y_diff are the whole travel since DOWN, not the last step.
                    x_diff = (int) (event.getRawX() - initialTouchX);
                    y_diff = (int) (event.getRawY() - initialTouchY);
                    // Snapping with fade true dims the ball again only after the snap ends.
                    snapToEdge(mFloatView, true);
                    // a drag in any direction consumes the touch so no click follows
                    return Math.abs(x_diff) >= 10 || Math.abs(y_diff) >= 10;
                case MotionEvent.ACTION_MOVE:
                    // reposition the window
                    layoutParams.x = initialLayoutX + (int) (event.getRawX() - initialTouchX);
                    layoutParams.y = initialLayoutY + (int) (event.getRawY() - initialTouchY);
                    updateViewPosition(mFloatView);
                    break;
            }
        }

        return false;
    }

    /**
     * Replaces the ball with the panel at the same params position. Without overlay permission it
     * only requests it. The panel is added before the ball is removed, so if addView throws the
     * error is dropped and the ball stays.
     */
    private void onBallClick(View v) {

        // show the expanded view
        try {
            if (!AppUtils.hasOverlayPermission(context)) {
                AppUtils.requestOverlayPermission(context);
                return;
            }
            // Only when the panel is not already showing, so repeated taps cannot add it twice.
            if (ExpandedView.getWindowToken() == null) {
                windowManager.addView(ExpandedView, layoutParams);
                removeViewSafely(mFloatView);
            }
        }
        catch (Exception e){}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, and onCreate then
        // rebuilds the views.
        return START_STICKY;
    }

    /**
     * btnTranslate and iv_exp_close both put the ball back in place of the panel. iv_closed shuts
     * the service down. Every path first needs overlay permission.
     */
    @Override
    public void onClick(View view) {
        try {
            if (!AppUtils.hasOverlayPermission(context)) {
                AppUtils.requestOverlayPermission(context);
                return;
            }

            int id = view.getId();
            if (id == R.id.btnTranslate) {
                // A ball with no window token means the panel is showing; otherwise there is
                // nothing to swap.
                if (mFloatView.getWindowToken() == null) {

                    // The fade is cancelled and alpha reset first, so the ball reappears opaque
                    // before a new fade begins after its delay.
                    cancelFadeAnimation();
                    mFloatView.setAlpha(1f);

                    windowManager.addView(mFloatView, layoutParams);
                    removeViewSafely(ExpandedView);
                    startFadeAnimation();

                    logAction("getRootNode");
                }
            } else if (id == R.id.iv_closed) {
                logAction("removeAllViewFromWindow");
                // The saved flag is cleared before stopSelf, and 1 is posted to
                // AppUtils.floatingState. onDestroy then takes the windows down.
                preferences.setFloatingServiceOn(false);
                stopSelf();
                AppUtils.floatingState.postValue(1);

            } else if (id == R.id.iv_exp_close) {
                if (mFloatView.getWindowToken() == null) {

                    cancelFadeAnimation();
                    mFloatView.setAlpha(1f);

                    windowManager.addView(mFloatView, layoutParams);
                    removeViewSafely(ExpandedView);
                    startFadeAnimation();

                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // On O and later this leaves the foreground state; below O it cancels id 53412.
        cancelNotification();
        // Animators are cancelled before the views are removed, so their update listeners stop
        // first. The snap goes first, because its end starts a fade.
        cancelMoveAnimation();
        cancelFadeAnimation();
        removeViewSafely(mFloatView);
        removeViewSafely(ExpandedView);
        super.onDestroy();
    }

    /**
     * The ball holds full opacity for 1000 ms, then drops to 0.2 over 800 ms, so it dims 1.8 s
     * after it was last handled. An older fade is cancelled first, so two animators never set
     * alpha at once.
     */
    public final void startFadeAnimation() {
        if (anAlpha != null) {
            anAlpha.cancel();
        }
        anAlpha = ValueAnimator.ofFloat(1f, 0.2f);
        anAlpha.addUpdateListener(animation -> onFadeUpdate(animation));
        anAlpha.setDuration(800L);
        anAlpha.setStartDelay(1000L);
        anAlpha.start();
    }

    public final void cancelFadeAnimation() {
        // isStarted is already true during the start delay, so a fade still waiting is cancelled
        // too.
        if (anAlpha != null && anAlpha.isStarted()) {
            anAlpha.cancel();
        }
    }

    public final void cancelMoveAnimation() {
        if (animateMove != null && animateMove.isRunning()) {
            animateMove.cancel();
        }
    }

    private void onFadeUpdate(ValueAnimator animation) {
        mFloatView.setAlpha((float) animation.getAnimatedValue());
    }

    /**
     * Snap frames write into the shared params and push them. If the view has been removed,
     * updateViewPosition skips the frame.
     */
    private void onXUpdate(View view, ValueAnimator animation) {
        layoutParams.x = (int) animation.getAnimatedValue();
        updateViewPosition(view);
    }

    private void onYUpdate(View view, ValueAnimator animation) {
        layoutParams.y = (int) animation.getAnimatedValue();
        updateViewPosition(view);
    }

    public final void snapToEdge(View view, boolean fade) {
        int[] xy = computeSnapPosition(view, layoutParams.x, layoutParams.y);
        animateSnap(view, layoutParams.x, layoutParams.y, xy[0], xy[1], fade);
    }

    /**
     * Only one axis animates. computeSnapPosition keeps y, so when x is already at the edge, y
     * animates from currentY to itself. Otherwise y jumps at once and x slides.
     */
    public final void animateSnap(View view, int currentX, int currentY, int destinationX, int destinationY, boolean fade) {
        if (destinationX == currentX) {
            animateMove = ValueAnimator.ofInt(currentY, destinationY);
            animateMove.addUpdateListener((animation -> onYUpdate(view, animation)));
        } else {
            // Set with no update of its own; the first x frame's updateViewLayout carries it.
            layoutParams.y = destinationY;
            animateMove = ValueAnimator.ofInt(currentX, destinationX);
            animateMove.addUpdateListener((animation -> onXUpdate(view, animation)));
        }

        // 450 ms with the overshoot interpolator, so x briefly passes the edge.
        animateMove.setDuration(450L);
        animateMove.setInterpolator(interpolator);
        animateMove.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after cancel, so a cancelled ball snap
                // still starts a fade. That is why onBallTouch and onDestroy cancel the snap
                // before the fade.
                if (fade) startFadeAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animateMove.start();
    }

    /**
     * The side is chosen by the centre of the snapped view, the ball or the wider panel. On a 1080 px
     * screen with a 120 px ball: x=400 gives centre 460 < 540, so x becomes 0. x=500 gives centre
     * 560, so x becomes 1080-120 = 960.
     */
    public final int[] computeSnapPosition(View view, int currentX, int currentY) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        // With no windowManager the metrics stay empty and widthPixels is 0.
        final int screenWidth = metrics.widthPixels;
        int buttonWidth = view.getWidth();
        currentX += buttonWidth / 2;
        int nearestXWall = currentX < screenWidth / 2 ? 0 : screenWidth - buttonWidth;
        // y passes through unchanged, so snapping is purely horizontal.
        return new int[]{nearestXWall, currentY};
    }

    public final void updateViewPosition(View view) {
        // WindowManager rejects updates for a view that is not attached, so frames for a removed
        // window are skipped.
        if (view != null && windowManager != null && view.isShown() && view.getWindowToken() != null)
            windowManager.updateViewLayout(view, layoutParams);
    }

    public final void removeViewSafely(View view) {
        try {
            // Uses the same guards as updateViewPosition and swallows any exception, so removing a
            // view that is not on screen does nothing.
            if (view != null && windowManager != null && view.isShown() && view.getWindowToken() != null)
                windowManager.removeView(view);
        } catch (Exception e) {
        }
    }

    public final void logAction(String msg) {
        try {
            // Pushes msg to AppUtils.serviceCommands; any error is dropped.
            AppUtils.serviceCommands.setValue(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the ongoing service notification on a channel whose id and name are both the app
     * name, with its sound removed. Tapping it opens MainActivity or MainActivityNew, chosen by
     * layoutStyle, in a fresh cleared task. Errors while creating the channel are ignored.
     */
    public final Notification createNotification() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        getString(R.string.app_name),
                        getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT
                );
                serviceChannel.setSound(null, null);
                NotificationManagerCompat.from(FloatingBallService.this).createNotificationChannel(serviceChannel);
            }
        } catch (Exception e) {
        }

        Intent notificationIntent;
        if (AppUtils.layoutStyle == 0)
            notificationIntent = new Intent(FloatingBallService.this, MainActivity.class);
        else
            notificationIntent = new Intent(FloatingBallService.this, MainActivityNew.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, and
        // FLAG_IMMUTABLE keeps its intent fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(FloatingBallService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(FloatingBallService.this, FloatingBallService.this.getString(R.string.app_name))
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_trans_notifi)
                .setContentIntent(pendingIntent)
                .setContentText(getString(R.string.floating_translator_ball))
                .build();
    }

    public final void cancelNotification() {
        try {
            // stopForeground(true) also removes the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopForeground(true);
            else NotificationManagerCompat.from(FloatingBallService.this).cancel(53412);
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("FloatingService cancelNotification Crash-> " + e.getMessage()));
        }
    }



}
