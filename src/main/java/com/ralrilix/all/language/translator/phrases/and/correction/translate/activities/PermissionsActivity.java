/*
 * Walks the user through granting two permissions, drawing over other apps and then an
 * accessibility service, while a demo video loops on a surface. One action button steps through
 * them. onResume reads the current grant state, ticks the matching check boxes and relabels the
 * button. The click handler requests the first missing permission, or closes the screen once both
 * are granted. The media player is shared across lifecycle callbacks: it is replaced in
 * surfaceCreated, paused in onPause, restarted in onResume and released in onDestroy.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.translate.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.PolicyActivity;

import app.base.BaseActivity;
import app.common.AppUtils;

public class PermissionsActivity extends BaseActivity implements SurfaceHolder.Callback {
	public CheckBox checkBoxOverlay;
	public Button actionButton;
	public SurfaceView videoSurface = null;
	public MediaPlayer mediaPlayer = null;

	public CheckBox checkBoxFloatingBall;

	/**
	 * The result is not inspected here; when the settings screen returns, onResume runs again and
	 * re-reads the grant to update the check box and button label.
	 */
	public final ActivityResultLauncher<Intent> floatingBallPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					result -> {
					});

	private static void onFloatingBallRowClicked(View view) {
	}

	public final ActivityResultLauncher<Intent> overlayPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					result -> {
					});

	private static void onOverlayRowClicked(View view) {
	}

	@Override
	public void onBackPressed() {
		// Disable the back press functionality
		// Do nothing

	}

	/**
	 * The overlay permission is checked first, and accessibility is only requested once overlay is
	 * granted, matching the label order in onResume. For example, with overlay granted and
	 * accessibility off, the button reads "Permit Floating Ball" and this launches the
	 * accessibility request.
	 */
	private void onPermitClicked(View view) {
		if (!AppUtils.hasOverlayPermission(activity)) {
			AppUtils.requestOverlayPermission(activity, overlayPermissionLauncher);
		}else if(!AppUtils.isAccessibilityEnabled(activity)){

			AppUtils.requestAccessibilityPermission(activity, floatingBallPermissionLauncher);
		}
		else {
			finish();
		}
	}

	private void onDenyClicked(View view) {
		finish();
	}

	/**
	 * Hides both consent buttons so the action button becomes the only way forward; the two
	 * buttons are passed in because they are locals of onCreate.
	 */
	private void onAllowClicked(Button denyButton, Button allowButton, View view) {
		denyButton.setVisibility(View.GONE);
		allowButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.VISIBLE);
	}

	private void onPolicyClicked(View view) {
		showDataPolicyDialog();
	}

	/**
	 * The dialog is cancelable, and tapping the privacy text opens PolicyActivity on top of it.
	 * The window background is made transparent so only the inflated layout's own background
	 * shows.
	 */
	public final void showDataPolicyDialog() {
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.data_policy_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);


		dialogView.findViewById(R.id.tvPrivacy).setOnClickListener(v -> {
			//privacy policy
			startActivity(new Intent(activity, PolicyActivity.class));


		});


		builder.setView(dialogView);
		builder.setCancelable(true);
		Dialog dialog = builder.create();
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_permissions);

		checkBoxOverlay = findViewById(R.id.checkboxOverlay);
		checkBoxFloatingBall = findViewById(R.id.checkBoxFloatingBall);


		actionButton = findViewById(R.id.button);
		videoSurface = findViewById(R.id.surfaceView);
		// This player only exists until the surface appears, when surfaceCreated releases it and
		// builds one bound to the demo video.
		mediaPlayer = new MediaPlayer();
		videoSurface.getHolder().addCallback(this);
		// Until Allow is tapped the action button keeps the visibility set in the layout;
		// onAllowClicked reveals it.
		actionButton.setOnClickListener(this::onPermitClicked);

		Button allowButton = findViewById(R.id.buttonAllow);

		Button denyButton = findViewById(R.id.buttonDeny);
		View lytCheck2 = findViewById(R.id.lytCheck2);

		lytCheck2.setOnClickListener(PermissionsActivity::onFloatingBallRowClicked);

		denyButton.setOnClickListener(this::onDenyClicked);


		allowButton.setOnClickListener(view -> onAllowClicked(denyButton, allowButton, view));


		findViewById(R.id.lytCheck1).setOnClickListener(PermissionsActivity::onOverlayRowClicked);
		findViewById(R.id.data_policy).setOnClickListener(this::onPolicyClicked);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops playback if running, then releases the player and nulls the field so later
		// callbacks skip it; any exception from the player is swallowed.
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();

				mediaPlayer.release();
				mediaPlayer = null;
			}

		} catch (Exception x) {
		}
	}

	@Override
	public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Pauses only while playing; onResume starts it again.
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				mediaPlayer.pause();

		} catch (Exception x) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (mediaPlayer != null)
				mediaPlayer.start();
		} catch (Exception x) {
		}

		// The label names the first missing permission, so it stays in step with onPermitClicked;
		// when both are granted both boxes are ticked and the button reads "Done".
		if (!AppUtils.hasOverlayPermission(activity)) {
			actionButton.setText("Permit Draw Over Other Apps");
		} else {
			checkBoxOverlay.setChecked(true);
			if (!AppUtils.isAccessibilityEnabled(activity)) {
				actionButton.setText("Permit Floating Ball");
			}else {
				checkBoxFloatingBall.setChecked(true);

				actionButton.setText("Done");
			}

		}


	}

	@Override
	public void surfaceCreated(@NonNull SurfaceHolder holder) {
		try {

			Surface surface = holder.getSurface();
			// Free the previous player before replacing it
			if (mediaPlayer != null)
				mediaPlayer.release();
			// MediaPlayer.create returns an already prepared player, or null if creation fails.
			mediaPlayer = MediaPlayer.create(this, R.raw.new_ui_demo);

			// The video is only attached to a valid surface; otherwise the surface is filled with
			// the primary color instead of showing the video.
			if (mediaPlayer != null && surface != null && surface.isValid()) {
				mediaPlayer.setLooping(true);
				mediaPlayer.setDisplay(holder);
			} else videoSurface.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			// create returns a prepared player, so it starts here.
			if (mediaPlayer != null)
				mediaPlayer.start();

		} catch (Exception x) {
		}


	}
}
