/*
 * Hosts one mini-game. The game id, and for one game a number, come from the launching intent and
 * are packed into a SlideElement. A GameFragment built from that element replaces the step_layout
 * container. The activity blocks touches over the game area while the game is not being played,
 * and it animates the bottom bar and game area on reset, next, or when the game finishes. Known
 * game ids are mapped to display titles, and the reset and next buttons share BaseActivity's click
 * lock.
 */
package com.obrivio.math.soroban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obrivio.math.soroban.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import app.backend.AppUtils;
import app.backend.StringUtils;
import app.course.model.GameState;
import app.course.model.lesson.SlideElement;
import app.game.GameFragment;

import java.util.ArrayList;

public class GameActivity extends BaseActivity implements View.OnClickListener {

	public GameFragment gameFragment;
	public SlideElement gameData;

	public View stepLayout;
	public View bottomView;

	/**
	 * Slides the bottom view down by 90dp and scales the game area back to full size, both after a
	 * 500 ms delay over 400 ms.
	 */
	public void animateLayoutsIn() {
		AnimationBuilder bottomAnimBuilder = ViewAnimator.animate(bottomView);
		bottomAnimBuilder.property("translationY", AppUtils.dpToPx(90f, this));
		bottomAnimBuilder.duration(400);
		bottomAnimBuilder.startDelay(500);
		bottomAnimBuilder.start();

		AnimationBuilder stepLayoutAnimBuilder = ViewAnimator.animate(stepLayout);
		float[] scale = {1f};
		stepLayoutAnimBuilder.property("scaleX", scale);
		stepLayoutAnimBuilder.property("scaleY", scale);
		stepLayoutAnimBuilder.startDelay(500);
		stepLayoutAnimBuilder.duration(400);
		stepLayoutAnimBuilder.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// Outside of play, only touches above the game area get through
			boolean canTouch = (gameFragment == null || gameFragment.state == GameState.Playing) ||
					(stepLayout.getTop() > ev.getY());
			// When the fragment is in any state but Playing, a touch at or below stepLayout's top
			// is consumed here and never reaches the views.
			return canTouch && super.dispatchTouchEvent(ev);
		} catch (Exception ex) {
			// Any exception while checking or dispatching drops the event.
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);
		stepLayout = findViewById(R.id.step_layout);

		setupTitleBar();
		bottomView = findViewById(R.id.bottom_view);

		// id is the game id
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		// gameData is created only if absent, then takes the intent's id, which is null when the
		// extra is missing.
		if (gameData == null) {
			gameData = new SlideElement();
		}
		gameData.game = id;
		// Only this game reads the "number" extra, which defaults to 1.
		if (StringUtils.equals(id, "tap-viet-so")) {
			gameData.values = new ArrayList<>();
			gameData.values.add(intent.getIntExtra("number", 1));
		}

		// Add fragment
		gameFragment = GameFragment.create(gameData);
		// On finish the bottom view returns to translationY 0 and the game area shrinks to 0.9
		// scale around a top-center pivot.
		gameFragment.finishListener = new GameFragment.FinishListener() {
			@Override
			public void onFinished(GameFragment gameInstance) {
				finish();

				AnimationBuilder bottomAnimBuilder = ViewAnimator.animate(bottomView);
				bottomAnimBuilder.property("translationY", 0f);
				bottomAnimBuilder.duration(400);
				bottomAnimBuilder.start();

				// Pivot at the top center
				AnimationBuilder stepLayoutAnimBuilder = ViewAnimator.animate(stepLayout);
				// The width is halved in integer math before widening, e.g. a width of 301 gives a
				// pivot of 150.
				float centerX = stepLayout.getMeasuredWidth() / 2;
				for (View target : stepLayoutAnimBuilder.getViews()) {
					target.setPivotX(centerX);
				}
				float centerY = 0;
				for (View target : stepLayoutAnimBuilder.getViews()) {
					target.setPivotY(centerY);
				}

				float[] scale = {0.9f};
				stepLayoutAnimBuilder.property("scaleX", scale);
				stepLayoutAnimBuilder.property("scaleY", scale);
				stepLayoutAnimBuilder.duration(400);
				stepLayoutAnimBuilder.start();
			}
		};

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.step_layout, gameFragment);
		transaction.commit();

		findViewById(R.id.btn_reset).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

		// set title
		String title = gameData.game;

		// Known ids map to display titles, and both number-writing ids share one title. Any other
		// id, null included, is passed to setTitle unchanged and replaces the default title from
		// getTitleText.
		if (StringUtils.equals(title, "doc-ten-bo-phan")) {
			title = "Đọc tên bộ phận";
		} else if (StringUtils.equals(title, "keo-tha-bo-phan")) {
			title = "Kéo thả bộ phận";
		} else if (StringUtils.equals(title, "chon-dung-so")) {
			title = "Chọn đúng số";
		} else if (StringUtils.equals(title, "chon-dung-the")) {
			title = "Chọn đúng thẻ";
		} else if (StringUtils.equals(title, "day-so-0-9")) {
			title = "Dãy số 0-9";
		} else if (StringUtils.equals(title, "day-so-tang-dan")) {
			title = "Dãy số tăng dần";
		} else if (StringUtils.equals(title, "lat-cap-the")) {
			title = "Lật cặp thẻ";
		} else if (StringUtils.equals(title, "nhom-so")) {
			title = "Nhóm số";
		} else if (StringUtils.equals(title, "phep-toan")) {
			title = "Phép toán";
		} else if (StringUtils.equals(title, "gat-so")) {
			title = "Gạt số";
		} else if (StringUtils.equals(title, "flashcards")) {
			title = "Flashcards";
		} else if (StringUtils.equals(title, "thao-tac-tay")) {
			title = "Thao tác tay";
		}
		else if (StringUtils.equals(title, "tap-viet-so") || StringUtils.equals(title, "tap-viet-so-list")) {
			title = "Tập viết số";
		} else if (StringUtils.equals(title, "dem-so")) {
			title = "Đếm số";
		} else if (StringUtils.equals(title, "chon-so")) {
			title = "Chọn số";
		}

		setTitle(title);
	}

	@Override
	public String getTitleText() {
		return "Trò chơi";
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Reset and next share one click lock, so a next tap made while the lock from a reset is
		// still set is ignored.
		if (id == R.id.btn_reset) {
			if (debounceClick()) {
				return;
			}

			animateLayoutsIn();
		}

		if (id == R.id.btn_next) {
			if (debounceClick()) {
				return;
			}

			animateLayoutsIn();
			// Next replays the entry animation and then closes the screen.
			finish();
		}
	}
}
