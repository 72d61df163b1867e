/*
 * Plays a full-screen demo clip on a SurfaceView and closes itself when the clip ends or the user
 * taps skip or close. Playback waits for the surface: surfaceCreated builds a player from one of
 * two raw clips chosen by AppUtils.layoutStyle, attaches it to the holder and starts it. onPause,
 * onResume and onDestroy then pause, restart and release whichever player the mediaPlayer field
 * holds. Whether the launching intent carries any extras decides if closing reports RESULT_OK to
 * the caller.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.common.AppUtils;

public class DemoVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Replaced by the player built in surfaceCreated; the lifecycle methods act on whichever
     * instance is current, and onDestroy nulls it after release.
     */
    public MediaPlayer mediaPlayer = null;
    public SurfaceView surfaceView = null;
    public TextView skipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_demo_video);
        surfaceView = findViewById(R.id.surfaceView);
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().addCallback(this);

        Bundle bundle = getIntent().getExtras();
        skipButton = findViewById(R.id.btnSkip);

        final ImageView close = findViewById(R.id.iv_close);
        Animation bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        // layoutStyle 0 selects the older styling; the same flag picks the video in
        // surfaceCreated.
        skipButton.setBackgroundResource((AppUtils.layoutStyle == 0 ? R.drawable.round_layout : R.drawable.round_layout_new));
        // Any extras at all take this branch. MainActivity's drawer entry sends one and ignores
        // the outcome, while its toggle flow sends none and so gets RESULT_OK back, for example
        // when the clip ends.
        if (bundle != null) {
            // The listener is still set while hidden because the completion listener calls
            // performClick, which runs the listener whatever the visibility.
            skipButton.setVisibility(View.GONE);
            skipButton.setOnClickListener(this::onSkipClicked);
            close.setOnClickListener(this::onCloseClicked);
        } else {
            skipButton.setOnClickListener(this::onSkipResult);
            close.setOnClickListener(this::onCloseResult);
            skipButton.startAnimation(bounceAnim);
        }
        close.startAnimation(bounceAnim);
    }

    private void onSkipClicked(View view) {
        finish();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onSkipResult(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void onCloseResult(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MediaPlayer calls throw in some states; swallowing them lets teardown finish without
        // crashing the activity.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mediaPlayer != null) {
                // Resumes the clip after onPause; a player in a state that cannot start throws,
                // and that is ignored.
                mediaPlayer.start();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            Surface surface = surfaceHolder.getSurface();
            // Free the previous player before replacing it
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = (AppUtils.layoutStyle == 0 ? MediaPlayer.create(this, R.raw.old_ui_demo) : MediaPlayer.create(this, R.raw.new_ui_demo));

            // Without both a player and a valid surface the view only shows colorPrimary; the
            // start below still runs whenever a player was created.
            if (mediaPlayer != null && surface != null && surface.isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            } else {
                surfaceView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Routes the end of the clip through the skip listener, so finishing and
                        // any RESULT_OK follow the same path as a tap.
                        skipButton.performClick();
                    }
                });
                // create returns a prepared player, so it starts here.
                mediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
