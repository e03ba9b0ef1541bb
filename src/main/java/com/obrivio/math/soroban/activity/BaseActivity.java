/*
 * Base screen for the app's activities. It locks orientation on non-TV devices and owns a
 * DelayedTaskQueue that schedules sounds and releases the click lock. It plays a per-screen theme
 * sound on resume and stops it on pause. playSounds lays out a mix of sound ids and pause lengths
 * on that queue, and runIfPurchased gates content behind a premium check. Subclasses set themeKey,
 * override getTitleText, and call setupTitleBar after setContentView so the title views exist.
 */
package com.obrivio.math.soroban.activity;

import android.app.UiModeManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.AnimatedImageButton;

import app.backend.ApiRequest;
import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.DelayedTaskQueue;
import app.backend.SoundPlayer;
import app.backend.StringUtils;
import app.listeners.AddLoadedRunnable;
import app.listeners.ClearBusyRunnable;
import app.payment.dialog.NeedBuyDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Name of the sound played on resume when music is on; null plays nothing.
	 */
	public String themeKey;
	public DelayedTaskQueue taskQueue;
	public List<Integer> pendingSoundIds;
	public boolean paused;
	public boolean clickLocked;
	/**
	 * Id returned when the theme sound starts, used by onPause to stop that sound.
	 */
	public Integer soundId;

	/**
	 * Returns the total length of the sequence. Each item adds to a running offset, and each sound
	 * is posted at the offset reached so far. E.g. ("5", "500", "7") with a first clip of 800
	 * posts "5" at 0, adds 500 as a pause, and posts "7" at 1300.
	 */
	public long playSounds(String... sIds) {
		long duration = 0;
		for (String sId : sIds) {
			if (sId == null || sId.length() == 0) {
				continue;
			}

			final int id = StringUtils.parseIntOrZero(sId);
			// Names and small numbers are sounds, larger numbers are pauses
			if (id == 0 || id <= 11) {
				taskQueue.postDelayed(new AddLoadedRunnable(this, sId), duration);
				long customAudioDuration = 0;
				// The language folder is tried first and the bare asset name second; the second
				// lookup's result is added as it is.
				String audioPath = AppStore.INSTANCE.profile.getLanguage() + "/" + sId + ".mp3";
				customAudioDuration = SoundPlayer.instance.getDuration(audioPath);
				if (customAudioDuration <= 0) {
					// Can't find sound under custom dir
					// Try retrieve from assets dir
					customAudioDuration = SoundPlayer.instance.getDuration(sId + ".mp3");
				}
				duration += customAudioDuration;
			} else {
				duration += id;
			}
		}
		return duration;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Keyboard screens and TV devices keep their own orientation. On other devices phones are
		// locked to portrait and everything else follows the sensor.
		if (!(this instanceof KeyboardActivity)) {
			final UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
			boolean isTvDevice = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
			if (!isTvDevice) {
				if (getResources().getBoolean(R.bool.is_phone)) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}

		// Both are created here, so playSounds and debounceClick work only between onCreate and
		// onDestroy, which nulls the queue.
		pendingSoundIds = new ArrayList<Integer>();
		taskQueue = new DelayedTaskQueue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued sounds and unlock tasks are cancelled before the queue reference is dropped.
		taskQueue.cancelAll();
		taskQueue = null;

		SoundPlayer.instance.stopAll(pendingSoundIds);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the theme sound is stopped here; onResume starts it again and replaces soundId.
		if (soundId != null) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(soundId);
			SoundPlayer.instance.stopAll(ids);
		}
		this.paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (themeKey != null && AppSettings.INSTANCE.musicOn) {
			this.soundId = SoundPlayer.instance.playSound(themeKey);
		}
		this.paused = false;
	}

	/**
	 * Returns false on a first click and sets the lock, so the caller goes ahead. While
	 * clickLocked stays set it returns true, telling the caller to ignore the click. The unlock
	 * runnable is posted on taskQueue with delay 1000.
	 */
	public boolean debounceClick() {
		if (!clickLocked) {
			clickLocked = true;
			taskQueue.postDelayed(new ClearBusyRunnable(this), 1000);
			return false;
		} else {
			return true;
		}
	}

	public void postDelayedSeconds(Runnable runnable, double seconds) {
		// Seconds are truncated to whole milliseconds, e.g. 1.25 becomes 1250. The new Handler
		// uses the calling thread's looper, and these posts are not cancelled in onDestroy.
		new Handler().postDelayed(runnable, (int) (seconds * 1000));
	}

	public void runIfPurchased(Runnable runnable, int requiredLevel) {
		// Levels 4 and below always run. Higher levels need premium; otherwise the buy dialog is
		// shown and the runnable never runs.
		if (ApiRequest.isPremium() || requiredLevel <= 4) {
			runnable.run();
		} else {
			// Show purchase screen
			NeedBuyDialog buyDialog = new NeedBuyDialog();
			buyDialog.show(getSupportFragmentManager(), "buy dialog");
		}
	}

	@Override
	public void setTitle(CharSequence text) {
		super.setTitle(text);
		View titleLayout = findViewById(R.id.title_layout);
		// A screen without a title bar still gets the window title set by super.
		if (titleLayout == null) return;

		TextView titleText = titleLayout.findViewById(R.id.txt_title);
		titleText.setText(text);
	}

	public void setupTitleBar() {
		View titleLayout = findViewById(R.id.title_layout);
		if (titleLayout == null) return;

		AnimatedImageButton backBtn = titleLayout.findViewById(R.id.btn_back);

		// The back button and the back area both finish the activity.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		titleLayout.findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView titleText = titleLayout.findViewById(R.id.txt_title);

		titleText.setText(getTitleText());
	}

	public String getTitleText() {
		return "tiêu đề";
	}

	public View inflateView(int resource, ViewGroup viewGroup) {
		// attachToRoot is false, so the parent supplies only layout params and the caller must add
		// the view itself.
		return LayoutInflater.from(this).inflate(resource, viewGroup, false);
	}
}
