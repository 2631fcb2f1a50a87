/*
 * Scans a barcode through the camera preview and hands the decoded text back to the activity that
 * started it. initLayout prepares the camera manager, viewfinder and cancel button. Then onResume
 * either opens the camera at once, if the preview surface still exists, or waits for
 * surfaceCreated to do it. initCamera opens the driver and creates a CaptureHandler with the
 * current formats and character set. handleDecode beeps and/or vibrates, returns the text with
 * RESULT_OK and finishes. onPause quits and drops the handler and stops the preview, so the next
 * resume builds a fresh handler.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.view.ViewfinderView;
import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;
import app.player.scan.camera.CameraManager;
import app.player.scan.decode.CaptureHandler;
import app.player.scan.decode.InactivityTimer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Null while paused: created lazily by initCamera and quit and cleared in onPause.
	 */
	public CaptureHandler captureHandler;
	public ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
	 * camera can be opened immediately.
	 */
	public boolean hasSurface;
	/**
	 * Passed unchanged to each new CaptureHandler; the shown code only ever assigns null to this
	 * and characterSet, in onResume.
	 */
	public Vector<BarcodeFormat> decodeFormats;
	public String characterSet;
	public InactivityTimer inactivityTimer;
	/**
	 * Exists only when playBeep was set and setup succeeded; released and cleared in onDestroy.
	 */
	public MediaPlayer mediaPlayer;
	public boolean playBeep;
	public boolean vibrate;
	public Button cancelButton;

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void initLayout(Bundle bundle) {
		setContentView(R.layout.core);

		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		TextView textView = (TextView) findViewById(R.id.txtResult);

		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setText(FunSDK.TS("Cancle"));
		cancelButton.setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	public void handleDecode(Result rawResult, Bitmap bitmap) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		// The decoded text goes back through the "core_result" extra; the bitmap argument is not
		// used.
		Intent intent = new Intent();
		intent.putExtra("core_result", rawResult.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	public final void initBeepSound() {
		// Because onResume calls this on every resume, the null check builds the player at most
		// once until onDestroy releases it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Plays the beep at one tenth of full volume on both channels.
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed setup leaves mediaPlayer null, so playBeepSoundAndVibrate simply skips
				// the sound.
				mediaPlayer = null;
			}
		}
	}

	public final void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.getInstance().openDriver(holder);
		} catch (IOException | RuntimeException e) {
			// When the driver cannot be opened, no CaptureHandler is created.
			return;
		}
		// An existing handler is kept, so a second call does not create a second one.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	public final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	public final void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A fixed 200 ms vibration.
			vibrator.vibrate(200L);
		}
	}

	@Override
	public void onViewClick(int v) {
	}

	@Override
	public void onClick(View view) {
		// Finishing without setResult returns RESULT_CANCELED to the caller.
		if (view.getId() == R.id.cancel_btn) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Quitting and nulling the handler lets initCamera create a new one on the next resume.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.getInstance().stopPreview();
	}

	@Override
	public void onResume() {
		super.onResume();

		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view))
				.getHolder();

		// If the surface survived the pause, the camera opens now; otherwise registering the
		// callback defers it to surfaceCreated.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		// Only beep when the ringer is in normal mode
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// Vibration is re-enabled on every resume, whatever the ringer mode.
		vibrate = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the callback stays registered, so a recreated surface reaches
		// surfaceCreated again.
		hasSurface = false;
	}

}
