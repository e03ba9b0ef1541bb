/*
 * Runs a soroban practice lesson. startRound loads a problem, sizes the number list and enables
 * the abacus after the "san sang" cue. Each bead change reaches the abacus listener, which
 * compares the change with remainingTerms, built by loadTerms from the sum before the current
 * term. A matching move removes one expected term. A wrong move resets the beads to the step's
 * starting sum and plays playSteps' spoken explanation. Reaching the step's prefix sum advances
 * stepIndex, and after the last step the total is announced and a LessonAdvancer is posted to
 * start the next round or end the lesson.
 */
package lesson;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backend.AppUtils;
import app.backend.ProblemGenerator;
import app.easing.BackEase;
import app.easing.Easing;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.view.NumberListView;
import com.obrivio.math.soroban.view.SorobanView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

/**
 * Practice lesson: displays a problem, listens to user's soroban input,
 * provides spoken Vietnamese feedback.
 */
public class PracticeLessonFragment extends BaseLessonFragment {

    // Total problems in this lesson
    public int problemCount;
    /**
     * Advanced by LessonAdvancer; startRound loads problemSets at this index.
     */
    public int problemIndex = 0;

    public List<List<Integer>> problemSets;

    // Currently active problem
    public List<Integer> currentProblem;

    // Soroban input
    public int lastValue;
    /**
     * Index of the term being entered. It equals prefixSums.size() once the round is done, which
     * playSteps, loadTerms and the re-enable check test.
     */
    public int stepIndex;

    // Cumulative sums for each problem step (e.g. [-3, -2, 1, 3])
    public List<Integer> prefixSums;
    /**
     * Bead-value changes still expected for the current term; each correct move removes one
     * occurrence.
     */
    public List<Integer> remainingTerms;

    // Views
    public TextView answerText;
    public SorobanView abacus;
    public NumberListView numberList;
    /**
     * Its measured width sets where the formula panel starts its slide-in.
     */
    public View rootView;
    public View formulaView;
    public TextView formulaText;

    /**
     * Faded out at the start of each round and faded in once the new problem is loaded.
     */
    public View numberContainer;

    // ---- Helpers ----

    /** Format a signed value with explicit + or - prefix. e.g. +5, -3 */
    public String formatSigned(int value) {
        // For example, 5 gives "+5" and -3 gives "-3". Zero takes the else branch and gives "-0".
        StringBuilder sb = new StringBuilder();
        if (value > 0) {
            sb.append("+");
        } else {
            sb.append("-");
            value = -value;
        }
        sb.append(value);
        return sb.toString();
    }

    /**
     * Spoken explanation of the current step after a wrong move.
     * Returns the time until the explanation is done.
     */
    public final long playSteps() {
        // After the last step there is nothing to explain, so a fixed 1000 ms is returned.
        if (stepIndex >= prefixSums.size())
            return 1000;

        // With prefixSums [3, 2, 7] and stepIndex 2, pSum is 2 and value is 5.
        int pSum = stepIndex == 0 ? 0 : prefixSums.get(stepIndex - 1);

        int value = currentProblem.get(stepIndex);
        try {
            long waitTime = 0;
            // Feedback messages spoken at the start
            String[] FAIL_SOUNDS = new String[] { "fail1", "fail2", "fail3" };
            // One randomly chosen failure clip leads every explanation. playWordsNow starts at
            // once, and later words are queued at the growing waitTime.
            String failMsg = AppUtils.randomElement(FAIL_SOUNDS);

            // The term is split into bead steps from pSum. detectFormula picks the formula they
            // use, and Noformula means plain bead moves.
            List<ProblemGenerator.Step> steps = ProblemGenerator.decompose(pSum, value);
            ProblemGenerator.FormulaType formula = ProblemGenerator.detectFormula(steps);
            if (formula == ProblemGenerator.FormulaType.Noformula) {
                // --- No-friends scenario ---
                int ev = Math.abs(value);
                // Single column: up to 4 moves lower beads, exactly 5 moves the upper bead, and 6
                // to 9 move both. For example, +7 says "gop 1 hat tren va 2 hat duoi vao".
                if (ev < 10) {
                    // Single-digit operation without friend logic
                    if (ev <= 4) {
                        return value > 0
                                ? playWordsNow(failMsg, "cong", ev + "", "con phai", "gay", ev + "", "hat duoi", "len")
                                : playWordsNow(failMsg, "tru", ev + "", "con phai", "gay", ev + "", "hat duoi", "cung",
                                        "xuong");
                    }

                    // Adding 5 moves the upper bead down ("xuong"), and subtracting 5 moves it up
                    // ("len").
                    if (ev == 5) {
                        if (value == 5) {
                            return playWordsNow(failMsg, "cong", "5", "con phai", "gay", "1", "hat tren", "xuong");
                        } else {
                            return playWordsNow(failMsg, "tru", "5", "con phai", "gay", "1", "hat tren", "len");
                        }
                    }
                    // 5 < ev < 10
                    return value > 0
                            ? playWordsNow(failMsg, "cong", "" + ev, "con phai", "gop", "1", "hat tren", "va",
                                    ev - 5 + "",
                                    "hat duoi", "vao")
                            : playWordsNow(failMsg, "tru", "" + ev, "con phai", "tach", "1", "hat tren", "va",
                                    ev - 5 + "",
                                    "hat duoi", "ra");
                }

                // ev >= 10: multi-digit without friends
                String list[] = new String[] { "cot don vi", "cot hang chuc", "cot hang tram", "cot hang nghin" };
                // digitsByColumn maps column index (0 = units) to each non-zero digit, and
                // nonZeroDigits counts them. For 305 that gives digitsByColumn {0:5, 2:3} and nonZeroDigits = 2.
                Map<Integer, Integer> digitsByColumn = new HashMap<>();
                int nonZeroDigits = 0;
                // For 305 the loop sees 5, 0, 3, and ends with digit = 3 and i = 3.
                int t = ev;
                int i = 0;
                // Ends up as the leading digit
                int digit = ev;
                while (t > 0) {
                    int x = t % 10;
                    if (x > 0) {
                        nonZeroDigits++;
                        digitsByColumn.put(i, x);
                    }
                    digit = t;
                    t /= 10;
                    i++;
                }
                // With one non-zero digit, such as 300, the loop ends with digit 3 and i 3, and
                // i-- gives column 2. The single-column rules above then apply to that column.
                if (nonZeroDigits == 1) {
                    // Single non-zero digit → shift to single column
                    waitTime += playWordsNow(failMsg);
                    // Each word call returns a duration that is added to waitTime, so the clips
                    // play back to back.
                    waitTime += playWord(value > 0 ? "cong" : "tru", waitTime);
                    waitTime += playWords(waitTime, ev + "");
                    i--; // back to the actual column index
                    if (digit < 5)
                        return waitTime + (value > 0
                                ? playWords(waitTime, "con phai", "gay", "" + digit, "hat duoi", "o", list[i], "len")
                                : playWords(waitTime, "con phai", "gay", "" + digit, "hat duoi", "o", list[i], "xuong"));
                    if (digit == 5)
                        return waitTime + (value > 0
                                ? playWords(waitTime, "con phai", "gay", "1", "hat tren", "o", list[i], "xuong")
                                : playWords(waitTime, "con phai", "gay", "1", "hat tren", "o", list[i], "len"));
                    return waitTime + (value > 0
                            ? playWords(waitTime, "con phai", "gop", "1", "hat tren", "va", (digit - 5) + "",
                                    "hat duoi", "o", list[i], "vao")
                            : playWords(waitTime, "con phai", "tach", "1", "hat tren", "va", (digit - 5) + "",
                                    "hat duoi", "o", list[i], "ra"));
                } else {
                    // Multiple non-zero digits — explain the operation per column
                    waitTime += playWordsNow(failMsg);
                    waitTime += playWords(waitTime, value > 0 ? "cong" : "tru");
                    waitTime += speakNumber(ev, waitTime);
                    waitTime += playWord("con phai", waitTime);
                    boolean isFirst = true; // flag for first step
                    // Columns are scanned from the highest down. For 305 this says "cong 300 o cot
                    // hang tram", then "va", then "cong 5 o cot don vi". Between two non-unit
                    // columns there is a 400 ms pause instead of "va".
                    for (int b = 10; b >= 0; b--) {
                        if (digitsByColumn.containsKey(b)) {
                            // Math.pow returns a double, so it is rounded before being multiplied
                            // by the digit.
                            long placeValue = digitsByColumn.get(b) * Math.round(Math.pow(10, b));

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                if (b > 0) {
                                    waitTime += 400; // short pause between columns
                                } else {
                                    waitTime += playWord("va", waitTime);
                                }
                            }
                            waitTime += playWords(waitTime, value > 0 ? "cong" : "tru");
                            waitTime += speakNumber((int) placeValue, waitTime);
                            waitTime += playWords(waitTime, "o", list[b]);
                        }
                    }
                    return waitTime;
                }

            } else {
                // --- Friends-of-five / friends-of-ten scenario ---
                // Slide formula panel in from the right edge
                BackEase inter = new BackEase(Easing.EasingMode.EaseOut);
                AnimationBuilder slideIn = ViewAnimator.animate(formulaView);
                // The panel starts offset by half the root width plus half its own width and eases
                // back to 0.
                slideIn.translationX(rootView.getMeasuredWidth() / 2 + formulaView.getMeasuredWidth() / 2, 0.0F);
                slideIn.alpha(1.0F);
                slideIn.interpolator(inter);
                slideIn.duration(500L);
                slideIn.start();
                waitTime += playWordsNow(failMsg, "con phai ap dung cong thuc");
                // explainedSteps counts steps using the chosen formula, so "va cong thuc" goes only between
                // them, never before the first.
                int explainedSteps = 0;
                for (int i = 0; i < steps.size(); i++) {
                    ProblemGenerator.Step step = steps.get(i);
                    // Only steps using the detected formula are spoken; other steps are skipped.
                    if (step.formula == formula) {
                        if (explainedSteps > 0) {
                            waitTime += playWords(waitTime, "va", "cong thuc");
                        }
                        // For same-formula steps: speak + UI update
                        if (formula == ProblemGenerator.FormulaType.LitleFriend) {

                            // One step with two parts. A step value of 4 with parts 5 and -1 would
                            // read "+4=+5-1".
                            String s = formatSigned(step.value) + "="
                                    + formatSigned(step.parts.get(0))
                                    + formatSigned(step.parts.get(1));
                            formulaText.setText(s);
                            waitTime += playWords(waitTime, "ban nho", step.value > 10 ? "mo rong" : "", s);
                            waitTime += playWords(waitTime, "second");
                        }
                        if (formula == ProblemGenerator.FormulaType.BigFriend) {

                            // Combines this step with the next one, so the text shows their sum
                            // followed by each value.
                            ProblemGenerator.Step step2 = steps.get(i + 1);
                            String s = formatSigned(step.value + step2.value) + "="
                                    + formatSigned(step.value)
                                    + formatSigned(step2.value);
                            formulaText.setText(s);
                            waitTime += playWords(waitTime, "ban lon", step.value > 10 ? "mo rong" : "", s);
                            waitTime += playWords(waitTime, "second");
                        }
                        if (formula == ProblemGenerator.FormulaType.Family) {

                            // This step's value plus the next step's two parts, so three terms
                            // follow the sum.
                            ProblemGenerator.Step step2 = steps.get(i + 1);
                            String s = formatSigned(step.value + step2.value) + "="
                                    + formatSigned(step.value)
                                    + formatSigned(step2.parts.get(0))
                                    + formatSigned(step2.parts.get(1));
                            formulaText.setText(s);
                            waitTime += playWords(waitTime, "ban than", step.value > 10 ? "mo rong" : "", s);
                            waitTime += playWords(waitTime, "second");
                        }
                        explainedSteps++;
                    }
                }
                return waitTime;
            }
        } catch (Exception e) {
            // Any failure returns 0, so the caller re-enables the abacus without waiting.
            e.printStackTrace();
            return 0;
        }
    }

    // ---- Data loading ----

    /**
     * Pre-compute the expected bead moves for the current step.
     */
    public static void loadTerms(PracticeLessonFragment instance) {
        // After the last step remainingTerms is left as it was. If decomposeValues throws, the
        // previous list also stays.
        if (instance.stepIndex < instance.prefixSums.size()) {
            int previousSum = instance.stepIndex == 0 ? 0 : instance.prefixSums.get(instance.stepIndex - 1);
            int term = instance.currentProblem.get(instance.stepIndex);
            try {
                // A fresh list is built on each call, so calling this after a wrong move restores
                // every expected move of the step.
                instance.remainingTerms = ProblemGenerator.decomposeValues(previousSum, term);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---- Round flow ----

    // Start the current problem
    public final void startRound() {
        // "san sang" plays after 500 ms. gap adds those 500 ms to its duration, so the setup below
        // runs once the cue ends.
        soundPlayer.postDelayed(new PlayWordTask(this, "san sang"), 500);
        long gap = getAudioDuration("san sang") + 500;

        // The start delay keeps the previous problem visible until the cue begins.
        numberContainer.animate().alpha(0).setDuration(200).setStartDelay(500).start();
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                answerText.animate().alpha(0).setDuration(200).start();
                // lastValue starts at 0 to match abacus.reset below. The abacus stays disabled
                // until the first number is spoken.
                lastValue = 0;
                abacus.setEnabled(false);

                currentProblem = problemSets.get(problemIndex);

                int sum = 0;
                prefixSums = new ArrayList<>();
                for (int val : currentProblem) {
                    sum += val;
                    prefixSums.add(sum);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberList.getLayoutParams();
                // At most five rows of 40 dp; 7 terms give 200 dp and 3 terms give 120 dp.
                int lines = Math.min(5, currentProblem.size());
                params.height = (int) AppUtils.dpToPx(lines * 40, numberList.getContext());
                numberList.setLayoutParams(params);

                numberList.setProblems(currentProblem);
                numberList.updateSizes();

                // A second updateSizes after 100 ms runs once the new layout height has been
                // applied.
                soundPlayer.postDelayed(new Runnable() {
                    public void run() {
                        numberList.updateSizes();

                    }
                }, 100);
                numberContainer.animate().alpha(1).setDuration(200).start();

                numberList.setSelectedIndex(0);
                stepIndex = 0;

                // The final sum is written while answerText is faded out, and it is only shown
                // when the round ends.
                answerText.setText(sum + "");
                abacus.reset();

                Handler handler = new Handler();
                List<Runnable> pending = new ArrayList<>();
                Runnable firstNumber = new Runnable() {
                    @Override
                    public void run() {
                        speakNumberNow(currentProblem.get(0));
                        abacus.setEnabled(true);
                    }
                };
                pending.add(firstNumber);
                // One second later the first term is spoken and input is enabled.
                handler.postDelayed(firstNumber, 1000);

                // Called last because it reads currentProblem, prefixSums and stepIndex, which are
                // all set above.
                loadTerms(PracticeLessonFragment.this);

            }
        }, gap);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // ---- Lifecycle ----
    @Override
    public void onFirstLayout() {
        // Input stays off during the intro; startRound enables it after the first number.
        abacus.setEnabled(false);
        long introDur = playWords(0, "intro_practice");
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRound();
            }
        }, introDur);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_lesson_test, container, false);

        rootView = view; // store for animation boundary calculations
        formulaView = view.findViewById(R.id.formula_view);
        formulaText = view.findViewById(R.id.formula_text);

        answerText = view.findViewById(R.id.text_answer);
        abacus = view.findViewById(R.id.soroban_view);
        numberList = view.findViewById(R.id.number_list_view);

        numberContainer = view.findViewById(R.id.number_container);

        // Hidden until startRound fades in the first problem.
        numberContainer.setAlpha(0);

        abacus.setListener(new SorobanView.OnValueChangeListener() {
            @Override
            public void onValueChanged(SorobanView sv, int rodIndex, int newValue) {
                // The change since the previous callback; moving from 3 to 8 gives 5.
                int delta = newValue - lastValue;
                lastValue = newValue;
                if (remainingTerms.contains(delta)) {
                    // The Integer cast calls remove(Object), which deletes the value; remove(int)
                    // would treat delta as an index.
                    remainingTerms.remove((Integer) delta);
                    // Formula card slides out to the left
                    AnimationBuilder slideOut = ViewAnimator.animate(formulaView);
                    // The formula card slides out to the left by half the abacus width plus half
                    // its own width while fading.
                    slideOut.property("translationX", 0.0F, -sv.getMeasuredWidth() / 2 - formulaView.getMeasuredWidth()
                            / 2);
                    slideOut.property("alpha", 0.0F);
                    BackEase easeIn = new BackEase(Easing.EasingMode.EaseIn);
                    slideOut.interpolator(easeIn);
                    slideOut.duration(500L);
                    slideOut.start();
                } else {
                    // Wrong move: the current term turns red and input is disabled.
                    playWords(0, "fail");
                    numberList.digitViews[numberList.selectedIndex].setTextColor(Color.parseColor("#FF5C88"));
                    // Disable input and calculate wait time before return
                    abacus.setEnabled(false);
                    // Restores the full list of expected moves for this step before the retry.
                    loadTerms(PracticeLessonFragment.this);
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 1000 ms the beads animate back to the sum before this step,
                            // and lastValue follows so the next delta is measured from there.
                            int constantStep = stepIndex == 0 ? 0 : prefixSums.get(stepIndex - 1);
                            // Reset the beads to the value before this step

                            abacus.setValueAnimated(constantStep, 150);
                            lastValue = constantStep;
                            // Input comes back only after the explanation's duration, and not
                            // once the move has ended the round: the next round enables it.
                            long playTime = playSteps();
                            soundPlayer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (stepIndex < prefixSums.size()) {
                                        abacus.setEnabled(true);
                                    }
                                }
                            }, playTime);
                        }
                    }, 1000);

                }
                // Move to the next item
                if (newValue == prefixSums.get(stepIndex)) {
                    stepIndex++;
                    numberList.setSelectedIndex(stepIndex);
                    if (stepIndex < currentProblem.size()) {
                        // The next term is spoken as "cong" or "tru" followed by its magnitude,
                        // and wordsDur delays the number until the word ends.
                        long wordsDur = playWords(0, currentProblem.get(stepIndex) > 0 ? "cong" : "tru");
                        speakNumber(Math.abs(currentProblem.get(stepIndex)), wordsDur);
                    }

                    loadTerms(PracticeLessonFragment.this);

                    // Auto-advance when all steps done
                    if (stepIndex >= prefixSums.size()) {

                        playWords(0, "true");
                        // totalTime adds up the clips so the advance waits for them all.
                        long totalTime = 500 + playWords(500, "bang");
                        totalTime += speakNumber(prefixSums.get(prefixSums.size() - 1), totalTime);

                        // Picks one of "true1" to "true6" at random.
                        String result = "true"
                                + (new Integer[] { 1, 2, 3, 4, 5, 6 })[AppUtils.random.nextInt(6)];
                        totalTime += playWord(result, 500 + totalTime);
                        abacus.setEnabled(false);

                        answerText.animate().alpha(1).setDuration(200).start();

                        // LessonAdvancer runs 1 s after the last clip and updates progress before
                        // moving on.
                        soundPlayer.postDelayed(new LessonAdvancer(PracticeLessonFragment.this), totalTime + 1000);
                    }
                }
            }
        });

        // Absorb touch events on the background
        View fakeBg = view.findViewById(R.id.fake_bg);
        // Returning true consumes every touch on the background so it does not pass through.
        fakeBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view1, MotionEvent motionEvent) {
                return true;
            }
        });

        // Resets the host's progress bar; the listener must be a StudyActivity.
        if (listener != null) {
            ((StudyActivity) listener).updateProgress(0);
        }
        return view;
    }

    @Override
    public void onContainerReady() {
    }

    @Override
    public void startLesson() {
        // Restarts from the first problem.
        problemIndex = 0;
        startRound();
    }

}
