/*
 * Runs one lesson as a chain of stages (intro, demo, practice, test, mental), each shown as a
 * fragment in the step layout, and skips any stage the lesson lacks. Each show method that shows a
 * stage raises currentStep, replaces the fragment and records currentStage, and showCurrentStep
 * uses that stage name to move to the next one. Fragments report back through ProgressListener:
 * onAnswer counts correct test and mental answers, and updateProgress moves the bar and awards
 * stars. The lesson comes either from the store by the intent's lessonIndex or from a single JSON
 * formula. showLessonComplete then updates the profile level, logs the score, and either opens the
 * next lesson in place or shows a summary dialog.
 */
package com.obrivio.math.soroban.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.model.logs.RealmLogEvent;
import com.obrivio.math.soroban.view.ProgressView;

import app.backend.AppStore;
import app.backend.AppUtils;
import app.backend.JsonHelper;
import app.backend.LogEventTask;
import app.backend.ProblemGenerator;
import app.backend.ProfileIncrementTransaction;
import app.backend.SoundPlayer;
import app.backend.StatsLogger;
import app.backend.StringUtils;
import app.easing.BackEase;
import app.easing.Easing;
import lesson.LessonFragment;
import lesson.BaseLessonFragment;
import lesson.LessonTestFragment;
import lesson.MentalLessonFragment;
import lesson.PracticeLessonFragment;
import app.payment.dialog.LessonCompleteDialog;
import app.payment.dialog.MessageDialog;
import app.payment.dialog.PopupDialog;
import app.payment.dialog.SoundPickerDialog;
import app.game.GameFragment;
import app.course.model.GameState;
import app.course.model.lesson.Formula;
import app.course.model.lesson.Lesson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class StudyActivity extends BaseActivity implements BaseLessonFragment.ProgressListener, View.OnClickListener {
    /**
     * Set by loadLesson, either from the store's list or as a new Lesson that wraps one formula
     * from the intent.
     */
    public Lesson currentLesson;
    public View stepLayout;
    public View bottomView;
    public ProgressView progressView;
    /**
     * Number of stages the lesson has, counted in loadLesson. Each stage counts once even when it
     * has both a single and a list form. updateProgress divides by it.
     */
    public int totalSteps;
    /**
     * Counts the stages shown so far. Only a stage that is actually shown raises it, so it stays
     * within totalSteps.
     */
    public int currentStep;
    public BaseLessonFragment currentFragment;
    /**
     * Name of the stage last shown: "intro", "demo", "practice", "test", "mental" or "improve".
     * showCurrentStep reads it to choose the next stage.
     */
    public String currentStage;
    /**
     * Question totals summed in openLesson. They are the denominators for the star share and the
     * logged score.
     */
    public int testTotal;
    public int mentalTotal;
    /**
     * When true, the practice stage replays the recorded answers and the lesson then ends, instead
     * of running the normal chain.
     */
    public boolean improveMode;
    public int testCorrect;
    public int mentalCorrect;
    /**
     * Counts every answer reported by any fragment. loadLesson sets it back to zero.
     */
    public int answerCount;
    /**
     * Filled elsewhere during a test stage and cleared when a test stage starts. The summary
     * dialog allows improving only when it is not empty.
     */
    public List<NumberPair> answers = new ArrayList<>();
    /**
     * If this is still false when the summary dialog is dismissed, the activity finishes.
     */
    public boolean lessonFinished = false;
    /**
     * Stars awarded so far, from 0 to 3. updateProgress only raises it and resetProgress sets it
     * to zero.
     */
    public int starsEarned = 0;

    /**
     * A pair of numbers from one answer. In improve mode, a first value of 0 is left out of the
     * rebuilt problem.
     */
    public class NumberPair {
        public NumberPair(int x, int y) {
            first = x;
            second = y;
        }
        public int first;
        public int second;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NumberPair) {
                NumberPair p = (NumberPair) obj;
                return first == p.first && second == p.second;
            }

            return false;
        }
    }

    /**
     * The summary dialog's listener. Its buttons drive this activity through it.
     */
    public static class StudyCompleteListener implements LessonCompleteDialog.LessonCompleteListener {
        public final StudyActivity activity;

        public StudyCompleteListener(StudyActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Lowers sound volume to 20% while the dialog is open, and onResult restores it. Confirming
     * goes through showLessonComplete(true), so an exit still settles stars, the level and the
     * score like a normal finish.
     */
    public void showExitDialog() {
        SoundPlayer.instance.setVolume(0.20f);
        playSounds("popup_exit");
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.title = "Thoát bài học";
        messageDialog.description = "Con có chắc muốn thoát bài học không?";
        messageDialog.setLogoResource(R.drawable.icon_alert);
        messageDialog.closeLabel = "Học tiếp";
        messageDialog.confirmLabel = "Thoát";
        messageDialog.showConfirm = true;
        messageDialog.listener = new MessageDialog.MessageDialogListener() {
            @Override
            public void onResult(int result) {
                SoundPlayer.instance.setVolume(1f);
            }

            @Override
            public void onConfirm() {
                // The index is -1 for a lesson built from intent JSON, so no exit event is logged
                // for it.
                int lessonIndex = AppStore.INSTANCE.indexOfLesson(currentLesson);
                if (lessonIndex >= 0) {
                    StatsLogger logger = StatsLogger.instance;
                    String value = "" + lessonIndex;
                    RealmLogEvent event = new RealmLogEvent();
                    event.setName("exitLesson");
                    event.setValue(value);
                    event.setCreatedAt(new Date());
                    event.setProfileId(AppStore.INSTANCE.profile.getId());
                    AppStore.INSTANCE.runWhenReady(new LogEventTask(logger, event));
                }
                StudyActivity.this.taskQueue.cancelAll();
                getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                currentFragment = null;
                // With exit true, a noScore lesson finishes instead of opening the next lesson.
                showLessonComplete(true);
            }
        };
        messageDialog.show(getSupportFragmentManager(), "Xác nhận thoát");
    }

    /**
     * For a store lesson with at least one star, it signals LevelCompleted if the profile is
     * already at the last lesson. Otherwise it increments the profile in a Realm transaction and
     * signals CurrentLesson. It logs the score as correct over total, e.g. 7 of 10 gives 0.7, or
     * -1 when the lesson has no scored questions.
     */
    public final void showLessonComplete(boolean exit) {
        StatsLogger logger = StatsLogger.instance;
        boolean hasStars = true;
        int lessonIndex = AppStore.INSTANCE.indexOfLesson(currentLesson);
        if (lessonIndex >= 0) {
            if (starsEarned >= 1) {
                AppStore store = AppStore.INSTANCE;
                if (store.profile.getLevel() >= store.lessons.size() - 1) {
                    store.notifyState(AppStore.StateEvent.LevelCompleted);
                } else {
                    io.realm.Realm.getDefaultInstance().executeTransaction(new ProfileIncrementTransaction(store));
                    store.notifyState(AppStore.StateEvent.CurrentLesson);
                }
                int correct = testCorrect + mentalCorrect;
                int total = testTotal + mentalTotal;
                if (total > 0) {
                    logger.logLesson(currentLesson, ((float) correct / total));
                } else {
                    logger.logLesson(currentLesson, -1);
                }
            }

        } else {
            // A lesson from intent JSON has no store index, so its summary is shown without stars.
            hasStars = false;
        }
        // A noScore lesson skips the dialog. It finishes on exit, for a JSON lesson, or after the
        // last lesson. Otherwise it resets stars and the bar and reloads with the next index, e.g.
        // index 4 of 10 lessons reopens as index 5.
        if (currentLesson.noScore) {
            if (exit || lessonIndex < 0 || lessonIndex + 1 >= AppStore.INSTANCE.lessons.size()) {
                finish();
                return;
            }
            resetProgress();
            currentStep = 0;
            progressView.setProgress(0);
            getIntent().putExtra("lessonIndex", lessonIndex + 1);
            openLesson();
            return;
        }
        // Cleared before showing the dialog, so a plain dismiss closes the activity.
        lessonFinished = false;
        LessonCompleteDialog lessonCompleteDialog = new LessonCompleteDialog();
        lessonCompleteDialog.testQuestionCount = testTotal;
        lessonCompleteDialog.testScore = testCorrect;
        lessonCompleteDialog.mentalQuestionCount = mentalTotal;
        lessonCompleteDialog.mentalScore = mentalCorrect;
        lessonCompleteDialog.improveMode = improveMode;
        lessonCompleteDialog.hasStars = hasStars;
        lessonCompleteDialog.lesson = currentLesson;
        lessonCompleteDialog.starCount = starsEarned;
        lessonCompleteDialog.canImprove = answers != null && answers.size() > 0;
        lessonCompleteDialog.show(getSupportFragmentManager(), "lesson complete");
        lessonCompleteDialog.listener = new StudyCompleteListener(this);

        lessonCompleteDialog.dismissListener = new PopupDialog.DismissListener() {
            @Override
            public void onDismiss() {
                if (!lessonFinished) {
                    finish();
                }
            }
        };
    }

    /**
     * progress is the fraction of the current stage done. Outside improve mode it is mapped onto
     * the whole lesson: with 4 steps, step 2 and progress 0.5 give (2-1+0.5)/4 = 0.375.
     */
    public void updateProgress(float progress) {
        if (improveMode) {
            progressView.setProgress(progress);
        } else {
            progressView.setProgress(((float) currentStep - 1 + progress) / totalSteps);
        }
        // Reads the value back from the view and caps it at 1, so a star count from progress alone
        // cannot go above 3.
        progress = progressView.getProgress();
        if (progress > 1) {
            progress = 1;
        }
        int testScore = testTotal + mentalTotal;
        int starCount = 0;
        if (testScore != 0) {
            // Stars by share of correct answers: below 70%, 80%, 90% and above
            int correctAnswerCount = testCorrect + mentalCorrect;
            // Integer cross-multiplication avoids division. For 17 correct of 20, 1700 is not
            // below 1600 but is below 1800, which gives 2 stars.
            if (correctAnswerCount * 100 < testScore * 70) {
                starCount = 0;
            } else if (correctAnswerCount * 100 < testScore * 80) {
                starCount = 1;
            } else if (correctAnswerCount * 100 < testScore * 90) {
                starCount = 2;
            } else {
                starCount = 3;
            }
        } else {
            // With no scored questions, stars follow progress: 0.5 gives Math.round(1.5) = 2.
            starCount = Math.round(progress * 3);
        }
        if (starCount > 3) {
            starCount = 3;
        }
        // Stars are added one at a time and never taken away. Each new star is placed at the
        // current progress as its horizontal bias and pops in with a 400 ms back-ease overshoot.
        while (starCount > starsEarned) {
            starsEarned++;
            ProgressView view = progressView;
            int index = view.stepIndex + 1;
            view.stepIndex = index;
            // stepIndex selects which star view to show. Only indexes 1 to 3 have a view.
            if (index <= 3 && index >= 1) {
                ImageView[] stars = {view.star1, view.star2, view.star3};
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) stars[index - 1].getLayoutParams();
                layoutParams.horizontalBias = view.getProgress();
                stars[view.stepIndex - 1].setLayoutParams(layoutParams);
                ViewPropertyAnimator animator = stars[view.stepIndex - 1].animate().scaleX(1f).scaleY(1f).alpha(1f);
                BackEase ease = new BackEase(Easing.EasingMode.EaseOut);
                ease.amplitude = 0.4f;
                animator.setInterpolator(ease).setDuration(400).start();
            }
        }
    }

    /**
     * First fills the bar to the end of the finished stage, then opens the stage after
     * currentStage. Each show method passes on to the next one when its content is absent, so this
     * lands on the next stage that exists or on the summary. An "improve" or "mental" stage ends
     * the lesson.
     */
    public void showCurrentStep() {
        if (improveMode) {
            progressView.setProgress(1);
        } else {
            progressView.setProgress((float) currentStep / totalSteps);
        }
        if (StringUtils.equals(currentStage, "intro")) {
            showDemo();
        } else if (StringUtils.equals(currentStage, "demo")) {
            showPractice();
        } else if (StringUtils.equals(currentStage, "practice")) {
            showTest();
        } else if (StringUtils.equals(currentStage, "test")) {
            showMentalStep();
        } else if (StringUtils.equals(currentStage, "mental") || StringUtils.equals(currentStage, "improve")) {
            showLessonComplete(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);

        // Views must be bound before openLesson, because loadLesson sizes progressView.
        stepLayout = findViewById(R.id.step_layout);
        setupTitleBar();
        View titleLayout = findViewById(R.id.title_layout);
        View btnBack = titleLayout.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        bottomView = findViewById(R.id.bottom_view);
        progressView = findViewById(R.id.progress_view);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        openLesson();
        // Checked after the lesson is opened, so any volume prompt appears over the first stage.
        SoundPickerDialog.showIfLowVolume(this);
    }

    /**
     * Loads the lesson the intent names and counts its scored questions, also for a lesson loaded
     * in place.
     */
    public void openLesson() {
        loadLesson();
        // Single and list forms are both added in. For example, a mental formula of 5 questions
        // plus mentals of 3 and 4 gives 12.
        mentalTotal = 0;
        if (currentLesson.mental != null) {
            mentalTotal += currentLesson.mental.question;
        }
        if (currentLesson.mentals != null) {
            for (Formula pr : currentLesson.mentals) {
                mentalTotal += pr.question;
            }
        }
        testTotal = 0;
        if (currentLesson.test != null) {
            testTotal += currentLesson.test.question;
        }
        if (currentLesson.tests != null) {
            for (Formula pr : currentLesson.tests) {
                testTotal += pr.question;
            }
        }
    }

    /**
     * A non-negative lessonIndex selects a store lesson. Its stages are counted, its score is set
     * to 0, and the profile level is set to that index once the store is ready. Otherwise the
     * "data" JSON is parsed as one Formula and wrapped as a one-stage lesson. The "method" extra
     * chooses test or mental, and anything else means practice.
     */
    public void loadLesson() {
        answerCount = 0;
        int lessonIndex = getIntent().getIntExtra("lessonIndex", -1);
        AppStore store = AppStore.INSTANCE;
        if (lessonIndex >= 0) {
            currentLesson = store.lessons.get(lessonIndex);
            totalSteps = 0;
            if (currentLesson.intro != null && currentLesson.intro.size() > 0) {
                totalSteps++;
            }
            if (currentLesson.demo != null && currentLesson.demo.size() > 0) {
                totalSteps++;
            }
            // The single formula is checked first, so a stage counts once whether it has one form
            // or both.
            if (currentLesson.practice != null) {
                totalSteps++;
            } else if (currentLesson.practices != null && currentLesson.practices.length > 0) {
                totalSteps++;
            }
            if (currentLesson.test != null) {
                totalSteps++;
            } else if (currentLesson.tests != null && currentLesson.tests.length > 0) {
                totalSteps++;
            }
            if (currentLesson.mental != null) {
                totalSteps++;
            } else if (currentLesson.mentals != null && currentLesson.mentals.length > 0) {
                totalSteps++;
            }
            store.updateLessonScore(currentLesson, 0);
            store.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    store.profile.setLevel(lessonIndex);
                }
            });
        } else {
            String json = getIntent().getStringExtra("data");
            Formula problem = JsonHelper.getInstance().fromJson(json, Formula.class);
            if (problem != null) {
                totalSteps = 1;
                currentLesson = new Lesson();
                String method = getIntent().getStringExtra("method");
                if (StringUtils.equals(method, "test")) {
                    currentLesson.test = problem;
                } else if (StringUtils.equals(method, "mental")) {
                    currentLesson.mental = problem;
                } else {
                    currentLesson.practice = problem;
                }
            }
        }


        // Clears the old segments before sizing the view for this lesson, since openLesson may run
        // again to load the next lesson in place.
        progressView.removeAllViews();
        progressView.setCount(totalSteps);
        playSounds("start");
        // Entering at the intro starts the skip-forward chain, so the first stage the lesson has
        // is the one shown.
        showIntro();
    }

    /**
     * When there are no intro sections, it passes straight to showDemo without counting a step.
     */
    public void showIntro() {
        if (currentLesson.intro == null || currentLesson.intro.size() == 0) {
            showDemo();
            return;
        }

        currentStep++;
        setTitle("Giới thiệu");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        LessonFragment lessonFragment = new LessonFragment();
        currentFragment = lessonFragment;
        lessonFragment.listener = this;
        lessonFragment.sections = currentLesson.intro;
        fragmentTransaction.replace(R.id.step_layout, lessonFragment);
        fragmentTransaction.commitAllowingStateLoss();
        currentStage = "intro";
    }

    /**
     * Same pattern as showIntro: it shows the demo sections or falls through to practice.
     */
    public final void showDemo() {
        if (currentLesson.demo == null || currentLesson.demo.size() == 0) {
            showPractice();
            return;
        }

        currentStep++;
        setTitle("Ví dụ");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        LessonFragment lessonFragment = new LessonFragment();
        currentFragment = lessonFragment;
        lessonFragment.listener = this;
        lessonFragment.sections = currentLesson.demo;
        fragmentTransaction.replace(R.id.step_layout, lessonFragment);
        fragmentTransaction.commitAllowingStateLoss();
        currentStage = "demo";
    }

    /**
     * In improve mode it builds one problem per recorded answer and does not raise currentStep.
     * The "improve" stage then leads straight to the summary.
     */
    public final void showPractice() {
        if (improveMode) {
            List<List<Integer>> problems = new ArrayList<>();
            if (answers == null) {
                answers = new ArrayList<>();
            }
            for (NumberPair pair : answers) {
                List<Integer> problem = new ArrayList<>();
                // A zero first value is dropped, so (0, 7) becomes [7] and (3, 7) becomes [3, 7].
                if (pair.first != 0) {
                    problem.add(pair.first);
                }
                problem.add(pair.second);
                problems.add(problem);
            }

            setTitle("Thực hành");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            PracticeLessonFragment lessonFragment = new PracticeLessonFragment();
            Formula formula = new Formula();
            formula.question = problems.size();
            lessonFragment.problemCount = formula.question;
            try {
                lessonFragment.problemSets = ProblemGenerator.generateBatches(formula);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lessonFragment.problemSets = problems;
            currentFragment = lessonFragment;
            lessonFragment.listener = this;
            fragmentTransaction.replace(R.id.step_layout, lessonFragment);
            fragmentTransaction.commitAllowingStateLoss();
            currentStage = "improve";
            return;
        }
        // Falls through to the test when there is neither a single practice formula nor a
        // non-empty list.
        if (currentLesson.practice == null && (currentLesson.practices == null || currentLesson.practices.length == 0)) {
            showTest();
            return;
        }

        currentStep++;
        setTitle("Thực hành");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PracticeLessonFragment testNumberFragment = new PracticeLessonFragment();
        // A single practice formula takes precedence over the list.
        if (currentLesson.practice != null) {
            testNumberFragment.problemCount = currentLesson.practice.question;
            try {
                testNumberFragment.problemSets = ProblemGenerator.generateBatches(currentLesson.practice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentLesson.practices != null) {
            testNumberFragment.problemCount = 0;
            testNumberFragment.problemSets = new ArrayList<>();
            for (Formula pr : currentLesson.practices) {
                try {
                    // A formula that throws adds neither sets nor count, so problemCount matches
                    // the sets actually gathered.
                    List<List<Integer>> problems = ProblemGenerator.generateBatches(pr);
                    testNumberFragment.problemSets.addAll(problems);
                    testNumberFragment.problemCount += pr.question;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        currentFragment = testNumberFragment;
        testNumberFragment.listener = this;
        fragmentTransaction.replace(R.id.step_layout, testNumberFragment);
        fragmentTransaction.commitAllowingStateLoss();
        currentStage = "practice";
    }

    public final void showTest() {
        if (currentLesson.test == null && (currentLesson.tests == null || currentLesson.tests.length == 0)) {
            showMentalStep();
            return;
        }
        // Recorded answers and correct count start fresh for each test stage, so a repeated test
        // does not carry old results.
        if (answers != null) {
            answers.clear();
        } else {
            answers = new ArrayList<>();
        }
        testCorrect = 0;
        currentStep++;
        setTitle("Kiểm tra");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        LessonTestFragment testFragment = new LessonTestFragment();
        if (currentLesson.test != null) {
            testFragment.roundCount = currentLesson.test.question;
            try {
                // roundCount comes from the formula even when generation throws and rounds stays
                // unset.
                testFragment.rounds = ProblemGenerator.generateBatches(currentLesson.test);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentLesson.tests != null) {
            testFragment.roundCount = 0;
            testFragment.rounds = new ArrayList<>();
            for (Formula pr : currentLesson.tests) {
                try {
                    List<List<Integer>> problems = ProblemGenerator.generateBatches(pr);
                    testFragment.rounds.addAll(problems);
                    testFragment.roundCount += pr.question;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        currentFragment = testFragment;
        testFragment.listener = this;
        fragmentTransaction.replace(R.id.step_layout, testFragment);
        fragmentTransaction.commitAllowingStateLoss();
        currentStage = "test";
    }

    public final void showMentalStep() {
        if (currentLesson.mental == null && (currentLesson.mentals == null || currentLesson.mentals.length == 0)) {
            showLessonComplete(false);
            return;
        }
        // Correct mental answers are counted from zero for this stage.
        mentalCorrect = 0;
        currentStep++;
        setTitle("Ảo tính");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MentalLessonFragment mentalNumberFragment = new MentalLessonFragment();
        if (currentLesson.mental != null) {
            Formula formula = currentLesson.mental;
            // A negative speed means the mental steps start paused
            mentalNumberFragment.paused = formula.mentalSpeed < 0;
            mentalNumberFragment.stepDelay = Math.abs(formula.mentalSpeed);
            mentalNumberFragment.problemCount = formula.question;

            try {
                mentalNumberFragment.problemSets = ProblemGenerator.generateBatches(formula);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentLesson.mentals != null) {
            mentalNumberFragment.problemCount = 0;
            mentalNumberFragment.problemSets = new ArrayList<>();
            for (Formula formula : currentLesson.mentals) {
                // Keeps the largest mentalSpeed across the list. The sign of that value then
                // decides paused and its magnitude the delay, e.g. speeds 2 and 3 give a delay of
                // 3.
                mentalNumberFragment.stepDelay = Math.max(mentalNumberFragment.stepDelay, formula.mentalSpeed);
                try {
                    List<List<Integer>> problems = ProblemGenerator.generateBatches(formula);
                    mentalNumberFragment.problemSets.addAll(problems);
                    mentalNumberFragment.problemCount += formula.question;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mentalNumberFragment.paused = mentalNumberFragment.stepDelay < 0;
            mentalNumberFragment.stepDelay = Math.abs(mentalNumberFragment.stepDelay);
        }
        currentFragment = mentalNumberFragment;
        mentalNumberFragment.listener = this;
        fragmentTransaction.replace(R.id.step_layout, mentalNumberFragment);
        fragmentTransaction.commitAllowingStateLoss();
        currentStage = "mental";
    }

    /**
     * Shrinks the stars to near-zero scale and alpha over 100 ms, and sets stepIndex back to match
     * starsEarned, so updateProgress awards again from the first star.
     */
    public final void resetProgress() {
        starsEarned = 0;
        progressView.stepIndex = 0;
        progressView.star1.animate().scaleX(0.01f).scaleY(0.01f).alpha(0.01f)
                .setDuration(100).start();
        progressView.star2.animate().scaleX(0.01f).scaleY(0.01f).alpha(0.01f)
                .setDuration(100).start();
        progressView.star3.animate().scaleX(0.01f).scaleY(0.01f).alpha(0.01f)
                .setDuration(100).start();
    }

    /**
     * Every answer raises answerCount. A correct answer is credited to the test or mental total
     * depending on the current fragment's type, and practice answers are credited to neither.
     */
    @Override
    public void onAnswer(boolean correct) {
        answerCount++;
        if (currentFragment instanceof LessonTestFragment) {
            if (correct) {
                testCorrect++;
            }
        } else if (currentFragment instanceof MentalLessonFragment) {
            if (correct) {
                mentalCorrect++;
            }
        }
    }

    // Slides the bottom bar in and shrinks the step layout from its top centre
    public void showBottomView() {
        // A translationY of 0 is the bar's resting place. hideBottomView pushes it 90 dp down.
        AnimationBuilder bottomAnimation = ViewAnimator.animate(bottomView);
        bottomAnimation.property("translationY", 0.0F);
        BackEase ease = new BackEase(Easing.EasingMode.EaseOut);
        bottomAnimation.interpolator(ease);
        bottomAnimation.duration(600L);
        bottomAnimation.start();
        AnimationBuilder stepAnimation = ViewAnimator.animate(stepLayout);
        // Pivot at the horizontal centre and the top, so scaling to 90% pulls the layout toward
        // its top edge.
        float pivotX = stepLayout.getMeasuredWidth() / 2;
        for (View view : stepAnimation.getViews()) {
            view.setPivotX(pivotX);
        }
        for (View view : stepAnimation.getViews()) {
            view.setPivotY(0.0F);
        }
        float[] scale = {0.9F};
        stepAnimation.property("scaleX", scale);
        stepAnimation.property("scaleY", scale);
        stepAnimation.duration(400L);
        stepAnimation.start();
    }

    // Slides the bottom bar out and scales the step layout back to full size
    public void hideBottomView() {
        AnimationBuilder bottomAnimation = ViewAnimator.animate(bottomView);
        bottomAnimation.property("translationY", AppUtils.dpToPx(90, this));
        BackEase ease = new BackEase(Easing.EasingMode.EaseIn);
        bottomAnimation.interpolator(ease);
        bottomAnimation.duration(600L);
        // Both animations wait 500 ms, so the bar and the layout move back together after the
        // delay.
        bottomAnimation.startDelay(500L);
        bottomAnimation.start();
        AnimationBuilder stepAnimation = ViewAnimator.animate(stepLayout);
        float[] scale = {1.0F};
        stepAnimation.property("scaleX", scale);
        stepAnimation.property("scaleY", scale);
        stepAnimation.startDelay(500L);
        stepAnimation.duration(400L);
        stepAnimation.start();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * While a LessonFragment's game is not Playing, touches inside the step layout, except its
     * bottom 80 dp, are dropped. For example, with the layout at 100 to 900 px and 80 dp = 240 px,
     * touches at y 100 to 660 are dropped. Any exception also drops the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (currentFragment instanceof LessonFragment) {
                GameFragment gameFragment = ((LessonFragment) currentFragment).gameFragment;
                if (gameFragment != null && gameFragment.state != GameState.Playing) {
                    int stepTop = stepLayout.getTop();
                    int stepBottom = stepLayout.getBottom();
                    if (stepTop > ev.getY() || stepBottom - AppUtils.dpToPx(80, this) < ev.getY()) {
                        return super.dispatchTouchEvent(ev);
                    }
                    return false;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Each button is ignored when debounceClick reports a click too soon after the last one. Reset
     * restarts the current stage and Next moves to the fragment's next item, and both hide the
     * bottom bar.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reset) {
            if (debounceClick()) {
                return;
            }
            currentFragment.startLesson();
            hideBottomView();
        }

        if (id == R.id.btn_next) {
            if (debounceClick()) {
                return;
            }
            currentFragment.showNext();
            hideBottomView();
        }
    }
}
