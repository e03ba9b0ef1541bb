/*
 * Runs a four-slide intro in a ViewPager before MainActivity, or goes straight there when the
 * tutorial flag in AppSettings is off. IntroPagerAdapter creates the slide fragments and stores
 * them in slideViews. The page listener uses them to fade and shift each slide background while
 * scrolling and to start its storyboard when selected. Each selected page also goes through
 * advanceToPage, which stops any pending sound and posts an IntroPlayRunnable for that page. At
 * the same time, a country request stores the user's country and, for vietnam, may first show a
 * profile avatar dialog.
 */
package com.obrivio.math.soroban.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrivio.math.soroban.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.listeners.IntroPlayRunnable;
import lesson.IntroSlideFragment;
import app.payment.dialog.PopupDialog;
import app.payment.dialog.ProfileAvatarDialog;
import app.backend.ApiRequest;
import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.AppUtils;
import app.backend.DelayedTask;
import app.backend.EventLogger;
import app.backend.SoundPlayer;
import app.backend.StringUtils;
import app.touch.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;

public class IntroActivity extends BaseActivity {

    public ViewPager pager;
    /**
     * Index of the selected slide, updated in onPageSelected and read by the auto-advance task.
     */
    public int currentPage;
    public PagerAdapter pagerAdapter;
    /**
     * Filled by IntroPagerAdapter.getItem, one entry per slide. An entry stays null until the
     * adapter creates that slide.
     */
    public IntroSlideFragment[] slideViews = new IntroSlideFragment[4];
    public DelayedTask autoAdvanceTimer;
    /**
     * Sound id that advanceToPage and onPause stop whenever it is not null.
     */
    public Integer pendingId;
    /**
     * Page most recently passed to advanceToPage.
     */
    public int selectedPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns right after skipToMain, so none of the views, the timer or the network request
        // below are set up.
        if (!AppSettings.INSTANCE.showTutorialAtStartUp){
            skipToMain();
            return;
        }

        themeKey = "bg_theme";
        setContentView(R.layout.activity_intro);

        pager = findViewById(R.id.pager);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        final Button nextButton = findViewById(R.id.button_next);
        TouchFeedback.attachPressFeedback(nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last slide the button finishes the intro. Disabling it first makes a
                // second tap return early, so skipToMain runs only once. The timer is cancelled so
                // it cannot move the pager during exit.
                if (pager.getCurrentItem() == 3){
                    if (!nextButton.isEnabled())
                        return;
                    nextButton.setEnabled(false);
                    playSounds("confirm");
                    autoAdvanceTimer.cancel();
                    skipToMain();
                }else{
                    // On the other slides it moves forward one slide with a smooth scroll, which
                    // triggers onPageSelected.
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int offsetPixels) {
                // The slide may not exist yet. v is the offset from 0 to 1 towards the next page,
                // so at v = 0.6 a 900 px wide background shifts 180 px and is drawn at alpha 0.4.
                if (slideViews[i] != null) {
                    IntroSlideFragment slideView = slideViews[i];
                    slideView.backgroundView.setTranslationX(slideView.backgroundView.getMeasuredWidth() * v / 3);
                    slideView.backgroundView.setAlpha(1 - Math.abs(v));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                advanceToPage(IntroActivity.this, i);
                // Starts the selected slide's first storyboard through the fragment that getItem
                // stored.
                slideViews[i].animationView.playFirstStoryboard();

                // The last slide turns the button into the green start button. All other slides
                // show the blue next button.
                if (pager.getCurrentItem() == 3){
                    nextButton.setText("Bắt đầu");
                    nextButton.setBackgroundResource(R.drawable.btn_green);
                }else{
                    nextButton.setText("Tiếp theo");
                    nextButton.setBackgroundResource(R.drawable.btn_blue);
                }
                // setBackgroundResource can replace the padding with the drawable's own, so
                // padding is set again after each change: 20 dp on the sides, 5 dp top, 15 dp
                // bottom.
                nextButton.setPadding((int) AppUtils.dpToPx(20, IntroActivity.this), (int) AppUtils.dpToPx(5, IntroActivity.this),
                        (int) AppUtils.dpToPx(20, IntroActivity.this), (int) AppUtils.dpToPx(15, IntroActivity.this));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nextButton.getLayoutParams();
                ViewGroup indicatorView = findViewById(R.id.indicator_view);
                // The indicator must have four image children, one per slide. Only the child for
                // page i gets icon_slide1.
                for (int j = 0; j < 4; j++) {
                    ImageView imgView = (ImageView) indicatorView.getChildAt(j);
                    imgView.setImageResource(j == i ? R.drawable.icon_slide1 : R.drawable.icon_slide2);
                }
            }
        });
        currentPage = 0;

        // Moves to the next slide after a pause
        autoAdvanceTimer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing on the last slide. Any exception from the pager is caught and
                    // ignored, so the task cannot crash the activity.
                    if (currentPage < 3)
                        pager.setCurrentItem(currentPage + 1, true);
                } catch (Exception e) {}
            }
        }, 10000);

        // The reply is read as a flat JSON object of strings. Nothing happens unless it has a
        // country key, and onError ignores failures.
        ApiRequest.request("country", new HashMap<String, String>(), new ApiRequest.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                HashMap<String, String> params = new Gson().fromJson(content, new TypeToken<HashMap<String, String>>() {
                }.getType());
                if (params.containsKey("country")) {
                    String country = params.get("country");
                    AppSettings.INSTANCE.setUserCountry(country);
                    EventLogger.instance.logEvent("country", country);
                    // For vietnam, a profile with id 1 first gets a non-cancelable avatar dialog,
                    // and page 0 playback restarts only after it closes. Other profiles restart it
                    // at once, and other countries are only stored and logged.
                    if (StringUtils.equals(country, "vietnam")){
                        if (AppStore.INSTANCE.profile.getId() == 1){
                            ProfileAvatarDialog dialog = new ProfileAvatarDialog();
                            dialog.setCancelable(false);
                            dialog.dismissListener = new PopupDialog.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    advanceToPage(IntroActivity.this, 0);
                                }
                            };
                            dialog.show(getSupportFragmentManager(), "new profile");
                        }else{
                            advanceToPage(IntroActivity.this, 0);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    /**
     * Starts MainActivity, sets the tutorial flag to false in memory and in preferences with a
     * synchronous commit, then closes the intro.
     */
    public void skipToMain() {
        startActivity(new Intent(IntroActivity.this, MainActivity.class));
        AppSettings settings = AppSettings.INSTANCE;
        settings.showTutorialAtStartUp = false;
        SharedPreferences.Editor editor = settings.getEditor();
        editor.putBoolean("show_tutorial_at_start_up", false);
        editor.commit();
        finish();
    }

    /**
     * Ignored while the activity is paused. Otherwise it stops the pending sound, records the
     * page, sets the player volume to 0 and posts an IntroPlayRunnable for the page on taskQueue
     * with a delay of 700.
     */
    public static void advanceToPage(IntroActivity activity, int page){
        if (activity.paused)
            return;
        if (activity.pendingId != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(activity.pendingId);
            SoundPlayer.instance.stopAll(ids);
        }
        activity.selectedPage = page;
        SoundPlayer.instance.setVolume(0.0F);
        activity.taskQueue.postDelayed(new IntroPlayRunnable(activity, page), 700L);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the pending sound so it does not keep playing while the intro is in the
        // background.
        if (pendingId != null){
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(pendingId);
            SoundPlayer.instance.stopAll(ids);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // On the first slide, back is handed to the dispatcher. On later slides it steps back one
        // slide.
        if (pager.getCurrentItem() == 0){
            getOnBackPressedDispatcher().onBackPressed();
        }else{
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    public class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            IntroSlideFragment slideFragment = new IntroSlideFragment();
            slideFragment.slideIndex = position;
            // Keeps the fragment so the page listener can reach its background and animation
            // views. FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position.
            slideViews[position] = slideFragment;
            return slideFragment;
        }
    }

}
