/*
 * Plays a mental-arithmetic sequence, then collects the answer on a numpad. startSequence computes
 * running sums of the current problem and hides the numpad. It schedules each number on
 * soundPlayer to be shown and spoken at growing delays, and then says "bang" and slides the numpad
 * back up. onFirstLayout plays an intro before the first sequence, and startLesson restarts at the
 * first problem. NumpadCallback gives the numpad's listener a reference to this fragment.
 */
package lesson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backend.AppUtils;
import app.backend.ProblemGenerator;
import app.easing.BackEase;
import app.easing.Easing;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.view.NumpadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Mental calculation lesson: displays a sequence of problems,
 * narrates each number, then lets the user answer with a numpad.
 */
public class MentalLessonFragment extends BaseLessonFragment {
    public static final int DEFAULT_VALUE = 0;

    // Delay per number in ms; 0 means 1500
    public int stepDelay;

    public List<List<Integer>> problemSets;

    public int problemIndex;
    // Pre-computed data for the current problem
    public List<Integer> currentProblem;
    /**
     * Running total after each term, so the terms [3, -1, 5] give [3, 2, 7], and totalSum takes
     * the last entry.
     */
    public List<Integer> partialSums;
    public int totalSum;

    public boolean waiting;
    /**
     * While set, each scheduled step says "move" instead of its action and number.
     */
    public boolean paused;
    public int problemCount;

    // Views
    public TextView answerText;
    public TextView questionText;
    public NumpadView numpad;

    /** The numpad's listener: NumpadView checks the answer through it against this fragment. */
    public static class NumpadCallback implements NumpadView.NumpadListener {
        public final MentalLessonFragment fragment;

        public NumpadCallback(MentalLessonFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Needs problemSets, problemIndex and the views to be set up; problemIndex chooses which
     * problem is played.
     */
    public final void startSequence() {
        // The code treats the returned value as the cue's duration, so the number schedule starts
        // after "san sang".
        long waitTime = playWords(0, "san sang");
        new Random();
        int runTotal = 0;
        currentProblem = problemSets.get(problemIndex);
        partialSums = new ArrayList<>();
        for (int v : currentProblem) {
            runTotal += v;
            partialSums.add(runTotal);
        }
        totalSum = runTotal;

        // Reset state
        waiting = false;

        // Pushes the numpad down by 150 dp plus its content height and fades it out over 1 s while
        // the numbers play.
        numpad.animate().translationY(AppUtils.dpToPx(150, numpad.getContext())
                + numpad.findViewById(R.id.content_view).getMeasuredHeight())
                .alpha(0).setDuration(1000).start();
        // A stepDelay of 0 falls back to 1500 ms, and any value below 500 is raised to 500.
        int stepTime = stepDelay != 0 ? stepDelay : 1500;
        if (stepTime < 500)
            stepTime = 500;

        // Play the numbers step by step: speak action, then speak number
        waitTime += 1000;
        for (int i = 0; i < currentProblem.size(); i++) {
            final int index = i;
            // pSum is the total before this term; together with the term it gives the bead moves
            // that decide how long this number stays on screen.
            final int pSum = i == 0 ? 0 : partialSums.get(i - 1);
            // If decomposeValues throws, numSteps stays 0. The delay added after each number is
            // (numSteps - 1) * stepTime / 3 + stepTime in integer math: 3 steps at 1500 give 2500
            // ms, and 0 steps give 1000 ms.
            int numSteps = 0;
            try {
                List<Integer> steps = ProblemGenerator.decomposeValues(pSum, currentProblem.get(index));
                numSteps = steps.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each step is posted at its own offset from now, so all steps are queued up front and
            // none waits on another.
            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int number = currentProblem.get(index);
                    // Clear, then show the number
                    questionText.setText("");
                    // Clearing the text and refilling it 150 ms later makes two equal numbers in a
                    // row visibly change.
                    soundPlayer.postDelayed(new Runnable() {
                        public void run() {
                            questionText.setText(number + "");

                        }
                    }, 150);
                    // Speak: action word FIRST, then number
                    if (paused) {
                        playWords(0, "move");
                    } else if (index == 0) {
                        // First operation only: just say the number
                        speakNumberQuick(number, 0);
                    } else if (number > 0) {
                        // Subsequent: "cộng" then number
                        playQuickWords(0, "cong");
                        // The 300 ms offset lets the action word play before the number.
                        speakNumberQuick(number, 300);
                    } else {
                        // Subsequent: "trừ" then abs(number)
                        playQuickWords(0, "tru");
                        // "tru" already carries the sign, so only the magnitude is spoken.
                        speakNumberQuick(-number, 300);
                    }
                }
            }, waitTime);

            // Longer numbers get more time
            waitTime += (numSteps - 1) * stepTime / 3 + stepTime;
        }
        // Result
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 1000 ms after the last number's slot, then reveals the numpad for the
                // answer.
                playWords(0, "bang");
                // Show numpad
                numpad.animate()
                        .alpha(1).translationY(0)
                        .setInterpolator(new BackEase(Easing.EasingMode.EaseOut))
                        .setDuration(800)
                        .start();
                questionText.setText("");
            }
        }, waitTime + 1000);
        // These resets happen at once, before any scheduled step runs, so the previous answer is
        // gone when the sequence begins.
        answerText.setText("");
        answerText.setTextColor(0xFFFFFFFF);
        numpad.value = 0;
        numpad.valueEntered = false;
    }

    @Override
    public void onContainerReady() {

    }

    @Override
    public void startLesson() {
        problemIndex = 0;
        startSequence();
    }

    @Override
    public void onFirstLayout() {
        // Repeats the hide with duration 0 now that content_view has been measured. In
        // onCreateView it is not yet measured, so that offset covers only the 150 dp.
        numpad.animate().translationY(AppUtils.dpToPx(150, numpad.getContext())
                + numpad.findViewById(R.id.content_view).getMeasuredHeight()).
                alpha(0).setDuration(0).start();
        problemIndex = 0;
        // The first sequence is posted to start when the intro clip ends.
        long introDur = playWords(0, "intro_mental");
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSequence();
            }
        }, introDur);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_lesson_mental, container, false);
        answerText = view.findViewById(R.id.text_answer);
        questionText = view.findViewById(R.id.text_question);
        numpad = view.findViewById(R.id.numpad_view);

        answerText.setText("");
        questionText.setText("");
        numpad.setAlpha(0);
        numpad.animate().translationY(AppUtils.dpToPx(150, numpad.getContext())
                + numpad.findViewById(R.id.content_view).getMeasuredHeight()).alpha(0)
                .setDuration(0).start();

        // The numpad reaches this fragment through NumpadCallback.
        numpad.setListener(new NumpadCallback(this));

        // Resets the host's progress bar; the listener must be a StudyActivity or the cast fails.
        if (listener != null) {
            ((StudyActivity) listener).updateProgress(0);
        }
        return view;
    }

}
