/*
 * Shows the end-of-lesson result popup with the test and mental scores, the stars, and buttons
 * that send the study screen back to practice, the test or the intro, or close it. When stars are
 * shown, it reads the lesson's stored star count from Realm and animates only the newly earned
 * stars on the dialog's scheduler. It then chains StarRevealRunnable, DiamondFlyRunnable,
 * ItemFlyListener and DiamondRewardListener to award one diamond per new star, and
 * RevealCupRunnable and FinishRewardRunnable to show a chapter cup. Each link keeps a reference to
 * the previous one to reach the dialog and its views. Each path ends in showButtons, which fades
 * the buttons in and lets the dialog be cancelled. Callers set the public fields before the view
 * is created.
 */
package app.payment.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.ShopActivity;
import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.model.RealmLesson;
import com.obrivio.math.soroban.view.StarEffectView;
import com.obrivio.math.soroban.view.XamlAnimationView;

import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.AppUtils;
import app.backend.SoundPlayer;
import app.backend.ViewMorph;
import app.course.model.lesson.Chapter;
import app.course.model.lesson.Formula;
import app.course.model.lesson.Lesson;
import app.course.model.lesson.Slide;
import app.easing.BackEase;
import app.easing.Easing;
import app.touch.TouchFeedback;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

public class LessonCompleteDialog extends PopupDialog implements View.OnClickListener {

    public Button btnClose;
    public Button btnTest;
    public Button btnLearn;
    public Button btnImprove;
    public TextView diamondsText;
    public int testScore;
    public int testQuestionCount;
    public int mentalScore;
    public int mentalQuestionCount;
    public View overlayView;
    public View diamondView;
    /**
     * Star count stored for this lesson before this run, read from Realm in onCreateView; new
     * stars are those from this index up to starCount.
     */
    public int earnedStars;
    public boolean improveMode;
    /**
     * When false, the star row and the whole reward sequence are skipped and the buttons appear at
     * once.
     */
    public boolean hasStars;
    /**
     * Stars reached in this run, from 0 to 3, matching the three star views.
     */
    public int starCount;
    public Lesson lesson;
    /**
     * When true, the popup_complete sound is skipped and the star animation starts that much
     * sooner.
     */
    public boolean popupShown;
    /**
     * Sound id of the background theme, or null until its delayed start has run; used to stop it
     * on shop entry and on destroy.
     */
    public Integer themeId;
    public View shopImage;
    public boolean canImprove;

    public LessonCompleteDialog() {
    }

    public static final int DEFAULT_MODE = 0;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only these four scores go into the bundle, under the same keys onCreateView reads back;
        // every other field keeps whatever the instance holds.
        savedInstanceState.putInt("testScore", testScore);
        savedInstanceState.putInt("testQuestionCount", testQuestionCount);
        savedInstanceState.putInt("mentalScore", mentalScore);
        savedInstanceState.putInt("mentalQuestionCount", mentalQuestionCount);
        super.onSaveInstanceState(savedInstanceState);
    }

    @SuppressWarnings("all")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            testScore = savedInstanceState.getInt("testScore");
            testQuestionCount = savedInstanceState.getInt("testQuestionCount");
            mentalScore = savedInstanceState.getInt("mentalScore");
            mentalQuestionCount = savedInstanceState.getInt("mentalQuestionCount");
        }

        // Stays non-cancelable until showButtons runs, so a back press cannot cut the reward
        // animation short.
        setCancelable(false);

        final View root = inflater.inflate(R.layout.dialog_lesson_complete, container, false);
        diamondView = root.findViewById(R.id.view_diamond);
        overlayView = root.findViewById(R.id.overlay_view);
        View topContainer = root.findViewById(R.id.top_container);
        shopImage = root.findViewById(R.id.image_shop);
        // The whole top bar acts as the shop button.
        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignores repeated taps until the lock is released a second later
                PopupDialog dialog = LessonCompleteDialog.this;
                boolean locked = true;
                if (!dialog.busy) {
                    dialog.busy = true;
                    dialog.scheduler.postDelayed(new ResetBusyRunnable(dialog), 1000);
                    locked = false;
                }
                if (!locked) {
                    startActivity(new Intent(root.getContext(), ShopActivity.class));
                    if (themeId != null) {
                        ArrayList<Integer> ids = new ArrayList<>();
                        ids.add(themeId);
                        SoundPlayer.instance.stopAll(ids);
                    }
                }
            }
        });

        diamondsText = (TextView) root.findViewById(R.id.text_diamonds);
        // Shows the balance before this run's reward; DiamondRewardListener updates the same view
        // as each diamond lands.
        diamondsText.setText("" + AppSettings.INSTANCE.diamonds);

        View starContainer = root.findViewById(R.id.view_star_container);
        if (!hasStars) {
            starContainer.setVisibility(View.GONE);
        }

        final View diamondImage = root.findViewById(R.id.image_diamond);

        btnImprove = (Button) root.findViewById(R.id.btn_improve);
        btnImprove.setVisibility(testScore < testQuestionCount ? View.VISIBLE : View.INVISIBLE);
        btnTest = (Button) root.findViewById(R.id.btn_test);
        btnLearn = (Button) root.findViewById(R.id.btn_learn);
        btnClose = (Button) root.findViewById(R.id.btn_close);

        // Buttons start transparent and are faded in by showButtons once the animations finish.
        btnClose.setAlpha(0);
        btnTest.setAlpha(0);
        btnLearn.setAlpha(0);
        btnImprove.setAlpha(0);

        TouchFeedback.attachPressFeedbackAll(btnImprove, btnTest, btnLearn, btnClose);

        setupClickListeners(root);

        btnImprove.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnLearn.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        playSounds("lesson_complete");

        TextView testScoreText = (TextView) root.findViewById(R.id.test_score_text);
        TextView mentalScoreText = (TextView) root.findViewById(R.id.mental_score_text);

        testScoreText.setText(testScore + "/" + testQuestionCount);
        mentalScoreText.setText(mentalScore + "/" + mentalQuestionCount);

        View testScoreView = root.findViewById(R.id.test_score_view);
        View mentalScoreView = root.findViewById(R.id.mental_score_view);
        testScoreView.setVisibility(testQuestionCount == 0 ? View.GONE : View.VISIBLE);
        mentalScoreView.setVisibility(mentalQuestionCount == 0 ? View.GONE : View.VISIBLE);

        // The improve button needs a test, a score below the question count, and canImprove; for
        // example, 7/10 with canImprove shows it, while 10/10 or 0 questions hides it.
        if (testQuestionCount > 0 && testQuestionCount > testScore && canImprove) {
            btnImprove.setVisibility(View.VISIBLE);
        }
        else {
            btnImprove.setVisibility(View.GONE);
        }

        // Retaking makes sense only if there was at least one test or mental question.
        if (testQuestionCount == 0 && mentalQuestionCount == 0) {
            btnTest.setVisibility(View.GONE);
        }
        else {
            btnTest.setVisibility(View.VISIBLE);
        }

        // Without stars there is no reward sequence; if there were also no questions, the close
        // path runs right away, but the view is still built and returned.
        if (!hasStars) {
            if ((testQuestionCount + mentalQuestionCount) == 0) {
                onClick(btnClose);
            }
            btnTest.setText("Làm lại");
            btnLearn.setVisibility(View.GONE);
            showButtons();
            return root;
        }

        AppStore store = AppStore.INSTANCE;

        // Precondition: a RealmLesson row must exist for this profile and lesson, because the
        // first match is cast and read without a null check.
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RealmQuery query = realm.where(RealmLesson.class);
        query.equalTo("profileId", store.profile.getId());
        query.equalTo("lessonId", lesson.id);
        earnedStars = ((RealmLesson) query.findFirst()).getScore();

        final XamlAnimationView star1 = (XamlAnimationView) root.findViewById(R.id.xaml_view_star_1);
        final XamlAnimationView star2 = (XamlAnimationView) root.findViewById(R.id.xaml_view_star_2);
        final XamlAnimationView star3 = (XamlAnimationView) root.findViewById(R.id.xaml_view_star_3);

        star1.loadXaml("animations/star/star.xaml");
        star2.loadXaml("animations/star/star.xaml");
        star3.loadXaml("animations/star/star.xaml");

        final XamlAnimationView[] starViews = {star1, star2, star3};

        final StarEffectView effectView1 = (StarEffectView) root.findViewById(R.id.star_effect_view_1);
        final StarEffectView effectView2 = (StarEffectView) root.findViewById(R.id.star_effect_view_2);
        final StarEffectView effectView3 = (StarEffectView) root.findViewById(R.id.star_effect_view_3);

        final StarEffectView[] starEffects = {effectView1, effectView2, effectView3};

        final ImageView topStar1 = (ImageView) starContainer.findViewById(R.id.image_top_star_1);
        final ImageView topStar2 = (ImageView) starContainer.findViewById(R.id.image_top_star_2);
        final ImageView topStar3 = (ImageView) starContainer.findViewById(R.id.image_top_star_3);

        final ImageView[] topStars = {topStar1, topStar2, topStar3};

        for (int i = 0; i < topStars.length; i++) {
            // Shows the lower of the stored and current counts; for example, with earnedStars 1
            // and starCount 3, only the first top star is visible at the start.
            topStars[i].setVisibility(Math.min(earnedStars, starCount) > i ? View.VISIBLE : View.INVISIBLE);
        }

        if (starCount > 0) {
            // Picks one of four completion sounds at random; the returned value is used as a
            // delay, so the theme starts 500 ms after it.
            long delay = playSound("lesson_complete" + new Integer[]{1, 2, 3, 4}[AppUtils.random.nextInt(4)], 500);
            scheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    themeId = SoundPlayer.instance.playSound("bg_theme3");
                }
            }, delay + 500);

            // The star animations start 2500 ms in, pushed back by the popup sound's returned
            // duration when that sound plays.
            long startAt = 2500;
            if (!popupShown) {
                startAt += playSound("popup_complete", 2500);
            }

            // only the stars above the previously stored count are animated
            final int starCount = this.starCount;
            for (int i = earnedStars; i < starCount; i++) {
                final int index = i;
                // Each new star is 700 ms after the previous one; for example, with earnedStars 1,
                // starCount 3 and popupShown true, stars two and three fire at 3200 and 3900 ms,
                // and the reveal follows at 4900 ms.
                startAt += 200 + 500;
                scheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playSounds("star");
                        starViews[index].playFirstStoryboard();
                        starEffects[index].setVisibility(View.VISIBLE);
                    }
                }, startAt);
            }

            if (starCount > earnedStars) {
                // Passes the number of new stars, which is also the number of diamonds to award.
                scheduler.postDelayed(new StarRevealRunnable(this, starCount - earnedStars, diamondImage), startAt + 1000);
            }
            else {
                showButtons();
            }

            // earnedStars was read before this call, so the timings above and the cup check in
            // RevealCupRunnable still use the previous score.
            store.updateLessonScore(lesson, this.starCount);
        }
        else {
            // With zero stars there is no star or diamond sequence, so the buttons appear at once.
            playSounds("lesson_failed");
            showButtons();
        }


        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling pending callbacks keeps the chained reward steps from touching views after
        // the dialog is gone.
        if (scheduler != null) {
            scheduler.cancelAll();
        }

        SoundPlayer player = SoundPlayer.instance;
        // Stops the sounds tracked by the base dialog, then the theme, which is held separately.
        player.stopAll(soundIds);
        if (themeId != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(themeId);
            player.stopAll(ids);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // With no listener set, a button only dismisses the dialog.
        if (listener != null) {
            // the study screen's listener is the only one; it drives its activity directly
            StudyActivity.StudyCompleteListener handler = (StudyActivity.StudyCompleteListener) listener;
            StudyActivity activity = handler.activity;
            // Every button first marks the lesson as finished and clears improve mode; the improve
            // branch then sets it back on.
            activity.lessonFinished = true;
            activity.improveMode = false;
            if (id == R.id.btn_close) {
                activity.finish();
            }
            if (id == R.id.btn_improve) {
                activity.improveMode = true;
                activity.showPractice();
            }
            if (id == R.id.btn_test) {
                // The step index is rebuilt by counting the sections that come before the test:
                // intro, demo, and practice (either the single practice or a non-empty practices
                // array).
                activity.currentStep = 0;
                List<Slide> slides = activity.currentLesson.intro;
                if (slides != null && slides.size() > 0) {
                    activity.currentStep++;
                }
                List<Slide> practiceSlides = activity.currentLesson.demo;
                if (practiceSlides != null && practiceSlides.size() > 0) {
                    activity.currentStep++;
                }
                Lesson studyLesson = activity.currentLesson;
                if (studyLesson.practice == null) {
                    Formula[] formulas = studyLesson.practices;
                    if (formulas != null && formulas.length > 0) {
                        activity.currentStep++;
                    }
                }
                else {
                    activity.currentStep++;
                }
                // Adding 0f forces float division; for example, steps 2 of 5 set the bar to 0.4
                // rather than 0.
                activity.progressView.setProgress((activity.currentStep + 0f) / activity.totalSteps);
                activity.mentalCorrect = 0;
                activity.testCorrect = 0;
                activity.answerCount = 0;
                // Scores and the answer count are cleared before the test restarts, so the next
                // result dialog gets fresh numbers.
                activity.resetProgress();
                activity.showTest();
            }
            if (id == R.id.btn_learn) {
                activity.currentStep = 0;
                activity.resetProgress();
                activity.progressView.setProgress(0f);
                activity.showIntro();
            }
        }

        // Runs for every button, whichever branch ran above.
        dismissSafely();
    }

    /**
     * Starts the diamond phase: it dims the overlay to 0.8 alpha and schedules one fly per new
     * star, 2300 ms apart, starting at 500 ms; for example, a count of 2 flies at 500 and 2800 ms,
     * with the cup step at 5100 ms.
     */
    private static class StarRevealRunnable implements Runnable {
        private final LessonCompleteDialog dialog;
        private final int count;
        private final View diamondImage;

        public StarRevealRunnable(LessonCompleteDialog dialog, int count, View diamondImage) {
            this.dialog = dialog;
            this.count = count;
            this.diamondImage = diamondImage;
        }

        @Override
        public void run() {
            final View itemDiamond = dialog.diamondView.findViewById(R.id.item_diamond);
            final View itemCup = dialog.diamondView.findViewById(R.id.item_cup);
            ImageView iconCup = (ImageView) dialog.diamondView.findViewById(R.id.icon_cup);
            AnimationBuilder overlayAnimation = ViewAnimator.animate(dialog.overlayView);
            overlayAnimation.property("alpha", 0.8f);
            overlayAnimation.duration(400);
            overlayAnimation.start();
            long startAt = 500;

            for (int i = 0; i < count; i++) {
                // The same diamond view is reused for every flight; one flight (500 pop, 1000
                // delay, 700 morph = 2200 ms) ends before the next starts 2300 ms later.
                dialog.scheduler.postDelayed(new DiamondFlyRunnable(this, itemDiamond), startAt);
                startAt += 2300;
            }

            dialog.scheduler.postDelayed(new RevealCupRunnable(this, itemDiamond, iconCup, itemCup), startAt);
        }
    }

    /**
     * One diamond's flight: it plays a sound, pops the diamond in with an overshoot, then hands
     * off to ItemFlyListener.
     */
    private static class DiamondFlyRunnable implements Runnable {
        private final StarRevealRunnable reveal;
        private final View diamond;

        public DiamondFlyRunnable(StarRevealRunnable reveal, View diamond) {
            this.reveal = reveal;
            this.diamond = diamond;
        }

        @Override
        public void run() {
            reveal.dialog.playSounds("diamond");
            // Resets the view, which the previous flight left moved onto the counter icon and
            // faded out.
            diamond.setTranslationX(0);
            diamond.setTranslationY(0);
            diamond.setScaleX(0f);
            diamond.setScaleY(0f);
            diamond.setAlpha(1f);
            AnimationBuilder popIn = ViewAnimator.animate(diamond);
            float[] scale = {1f};
            popIn.property("scaleX", scale);
            popIn.property("scaleY", scale);
            popIn.interpolator(new BackEase(Easing.EasingMode.EaseOut));
            popIn.duration(500);
            popIn.onStop(new ItemFlyListener(this));
            popIn.start();
        }
    }

    /**
     * After the pop-in ends, moves the diamond onto the counter icon and fades it out as it
     * arrives.
     */
    private static class ItemFlyListener implements AnimationListener.Stop {
        private final DiamondFlyRunnable fly;

        public ItemFlyListener(DiamondFlyRunnable fly) {
            this.fly = fly;
        }

        @Override
        public void onStop() {
            // The fade starts at 1600 ms and ends at 1700 ms, the same moment the 1000 ms delay
            // plus 700 ms morph completes.
            AnimationBuilder fadeOut = ViewAnimator.animate(fly.diamond);
            fadeOut.property("alpha", 0f);
            fadeOut.startDelay(1600);
            fadeOut.duration(100);
            fadeOut.start();
            fly.reveal.dialog.playSound("select", 1500);
            // Targets the diamond icon passed from onCreateView; the diamond is credited only when
            // this morph stops.
            AnimationBuilder morph = ViewMorph.morphTo(fly.diamond, fly.reveal.diamondImage);
            morph.startDelay(1000);
            morph.interpolator(new BackEase(Easing.EasingMode.EaseIn));
            morph.duration(700);
            morph.onStop(new DiamondRewardListener(this));
            morph.start();
        }
    }

    /**
     * Credits one diamond when a flight lands; it saves the count and refreshes the on-screen
     * balance.
     */
    private static class DiamondRewardListener implements AnimationListener.Stop {
        private final ItemFlyListener itemFly;

        public DiamondRewardListener(ItemFlyListener itemFly) {
            this.itemFly = itemFly;
        }

        @Override
        public void onStop() {
            AppSettings settings = AppSettings.INSTANCE;
            int diamonds = ++settings.diamonds;
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putInt("diamonds", diamonds);
            // commit writes synchronously, so the new total is stored before the text updates.
            editor.commit();
            itemFly.fly.reveal.dialog.diamondsText.setText("" + settings.diamonds);
        }
    }

    /**
     * Final reward step: it hides the diamond item and either shows a chapter cup or goes straight
     * to the buttons.
     */
    private static class RevealCupRunnable implements Runnable {
        private final StarRevealRunnable reveal;
        private final View itemDiamond;
        private final ImageView iconCup;
        private final View itemCup;

        public RevealCupRunnable(StarRevealRunnable reveal, View itemDiamond, ImageView iconCup, View itemCup) {
            this.reveal = reveal;
            this.itemDiamond = itemDiamond;
            this.iconCup = iconCup;
            this.itemCup = itemCup;
        }

        @Override
        public void run() {
            AnimationBuilder hideDiamond = ViewAnimator.animate(itemDiamond);
            hideDiamond.property("alpha", 0f);
            hideDiamond.duration(100);
            hideDiamond.start();

            // A cup is possible only when the lesson had no stored stars before this run.
            if (reveal.dialog.earnedStars == 0) {
                AppStore store = AppStore.INSTANCE;
                int index = store.indexOfLesson(reveal.dialog.lesson);
                Chapter chapter = store.groupOfLesson(index);
                int chapterIndex = 0;
                // Finds the chapter by reference; if it is not found, the index stays 0.
                for (int i = 0; i < store.lessonGroups.length; i++) {
                    if (store.lessonGroups[i] == chapter) {
                        chapterIndex = i;
                    }
                }
                // a cup is awarded when this lesson is the last one of its chapter
                Lesson lastLesson = chapter.lessons.get(chapter.lessons.size() - 1);
                if (lastLesson == reveal.dialog.lesson) {
                    // Indexed by chapter position, so chapterIndex must be below 8.
                    final int[] cups = {R.drawable.cup1, R.drawable.cup2, R.drawable.cup3, R.drawable.cup4, R.drawable.cup5, R.drawable.cup6, R.drawable.cup7, R.drawable.cup8};

                    reveal.dialog.playSounds("cup");
                    iconCup.setImageResource(cups[chapterIndex]);
                    AnimationBuilder showCup = ViewAnimator.animate(itemCup);
                    float[] scale = {1f};
                    showCup.property("scaleX", scale);
                    showCup.property("scaleY", scale);
                    showCup.interpolator(new BackEase(Easing.EasingMode.EaseOut));
                    showCup.duration(500);
                    showCup.start();
                    // The cup stays up for 3000 ms before FinishRewardRunnable takes it down.
                    reveal.dialog.scheduler.postDelayed(new FinishRewardRunnable(this), 3000);
                }
                else {
                    // A shown tutorial schedules its own overlay fade, so the normal fade is
                    // skipped here.
                    if (reveal.dialog.showShopTutorial()) {
                        reveal.dialog.showButtons();
                        return;
                    }
                    AnimationBuilder hideOverlay = ViewAnimator.animate(reveal.dialog.overlayView);
                    hideOverlay.property("alpha", 0f);
                    hideOverlay.startDelay(1000);
                    hideOverlay.duration(400);
                    hideOverlay.start();
                    reveal.dialog.showButtons();
                }
            }
            else {
                if (reveal.dialog.showShopTutorial()) {
                    reveal.dialog.showButtons();
                    return;
                }

                AnimationBuilder hideOverlay = ViewAnimator.animate(reveal.dialog.overlayView);
                hideOverlay.property("alpha", 0f);
                hideOverlay.startDelay(1000);
                hideOverlay.duration(400);
                hideOverlay.start();
                reveal.dialog.showButtons();
            }
        }
    }

    /**
     * Takes the cup down, fades the overlay unless the shop tutorial took over, and shows the
     * buttons.
     */
    private static class FinishRewardRunnable implements Runnable {
        private final RevealCupRunnable cupReveal;

        public FinishRewardRunnable(RevealCupRunnable cupReveal) {
            this.cupReveal = cupReveal;
        }

        @Override
        public void run() {
            if (!cupReveal.reveal.dialog.showShopTutorial()) {
                AnimationBuilder hideOverlay = ViewAnimator.animate(cupReveal.reveal.dialog.overlayView);
                hideOverlay.property("alpha", 0f);
                hideOverlay.startDelay(0);
                hideOverlay.duration(500);
                hideOverlay.start();
            }

            // Shrinks the cup back to 0, the reverse of its pop-in.
            AnimationBuilder hideCup = ViewAnimator.animate(cupReveal.itemCup);
            float[] scale = {0f};
            hideCup.property("scaleX", scale);
            hideCup.property("scaleY", scale);
            hideCup.startDelay(0);
            hideCup.interpolator(new BackEase(Easing.EasingMode.EaseIn));
            hideCup.duration(500);
            hideCup.start();
            cupReveal.reveal.dialog.showButtons();
        }
    }

    /**
     * Last step on every path; buttons hidden by visibility stay hidden, since only alpha changes.
     */
    public void showButtons() {
        AnimationBuilder closeAnimation = ViewAnimator.animate(btnClose);
        closeAnimation.property("alpha", 1f);
        closeAnimation.duration(300);
        closeAnimation.start();
        AnimationBuilder improveAnimation = ViewAnimator.animate(btnImprove);
        improveAnimation.property("alpha", 1f);
        improveAnimation.duration(300);
        improveAnimation.start();
        AnimationBuilder learnAnimation = ViewAnimator.animate(btnLearn);
        learnAnimation.property("alpha", 1f);
        learnAnimation.duration(300);
        learnAnimation.start();
        AnimationBuilder testAnimation = ViewAnimator.animate(btnTest);
        testAnimation.property("alpha", 1f);
        testAnimation.duration(300);
        testAnimation.start();
        btnClose.setEnabled(true);
        btnImprove.setEnabled(true);
        btnLearn.setEnabled(true);
        btnTest.setEnabled(true);
        // Lets the dialog be cancelled only after the sequence ends, reversing the
        // setCancelable(false) in onCreateView.
        setCancelable(true);
    }

    /**
     * Returns true when it starts the shop hint; callers then skip their own overlay fade, because
     * this one clears the overlay after 5000 ms.
     */
    public boolean showShopTutorial() {
        AppSettings settings = AppSettings.INSTANCE;
        // Shown at most once, once the balance reaches 12 diamonds.
        if (settings.diamonds < 12 || settings.guideTopShop) {
            return false;
        }

        AnimationBuilder shopAnimation = ViewAnimator.animate(shopImage);
        // The shop icon wobbles between +21 and -21 degrees while scaling to 1.2, for 1500 ms per
        // cycle over 100 repeats.
        shopAnimation.property("rotation", 0, 21, 0, -21, 0, 21, 0, -21, 0, 21, 0, -21, 0, 21, 0, -21, 0);
        float[] scale = {1, 1, 1.2f, 1.2f, 1.2f, 1.2f, 1, 1};
        shopAnimation.property("scaleX", scale);
        shopAnimation.property("scaleY", scale);
        shopAnimation.interpolator(new LinearInterpolator());
        shopAnimation.duration(1500);
        shopAnimation.repeatCount(100);
        shopAnimation.start();

        AnimationBuilder overlayAnimation = ViewAnimator.animate(overlayView);
        overlayAnimation.property("alpha", 0f);
        overlayAnimation.startDelay(5000);
        overlayAnimation.duration(400);
        overlayAnimation.start();

        settings.guideTopShop = true;
        SharedPreferences.Editor editor = settings.getEditor();
        // The stored key has the profile id appended, so each profile sees the hint once.
        editor.putBoolean("guide_top_shop " + settings.currentProfileId, true);
        editor.commit();
        return true;
    }

    /**
     * onClick casts this to the study screen's listener, so it must be that type or null.
     */
    public LessonCompleteListener listener;

    public interface LessonCompleteListener {
    }

}
