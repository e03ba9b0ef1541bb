/*
 * Implements an on-screen numeric keypad that builds an integer answer from digit taps and grades
 * it for a mental-arithmetic lesson. initView inflates the layout and sends all twelve buttons to
 * onClick, which appends a digit, drops the last digit, or submits. Every change rewrites the
 * answer text of the fragment reached through the listener, so setListener must receive a
 * MentalLessonFragment.NumpadCallback before taps have any effect. Submitting compares the value
 * with the fragment's totalSum, colors the answer, reports to StudyActivity and schedules a
 * ProgressTask one second later.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.StudyActivity;

import lesson.BaseLessonFragment;
import lesson.MentalLessonFragment;
import lesson.ProgressTask;
import app.backend.StatsLogger;
import app.touch.TouchFeedback;
import app.text.builder.util.BuilderUtils;

public class NumpadView extends FrameLayout implements View.OnClickListener {
    public LayoutInflater inflater;
    public NumpadListener listener;
    /**
     * The number typed so far, built digit by digit from 0 and mirrored into the fragment's answer
     * text after each edit.
     */
    public int value = 0;
    /**
     * Set by the first digit and never cleared in this class, so OK is ignored until a digit has
     * been tapped and an untouched pad cannot submit 0.
     */
    public boolean valueEntered;

    public NumpadView(Context context, AttributeSet attr) {
        super(context, attr);
        this.initView(context);
    }

    public NumpadView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        this.initView(context);
    }

    /**
     * Appends one decimal digit to value and refreshes the shown answer; the refresh casts
     * listener, so it needs a NumpadCallback.
     */
    public void appendDigit(int digit) {
        // Digits are refused only once value already exceeds 1,000,000: at 999,999 a 9 still gives
        // 9,999,999, while at 1,000,001 further digits are ignored, which keeps value * 10 + digit
        // inside int range.
        if (this.value > 1000000) {
            return;
        }

        // Shifts left one decimal place, e.g. value 12 with digit 7 gives 127.
        this.value = this.value * 10 + digit;
        this.valueEntered = true;
        ((MentalLessonFragment.NumpadCallback) this.listener).fragment.answerText.setText(BuilderUtils.newBuilder("").append(((MentalLessonFragment.NumpadCallback) this.listener).fragment.numpad.getValue()).toString());
    }

    /**
     * Inflates the keypad layout into this frame and makes this view the click handler for the ten
     * digit keys, delete and OK, each also given press feedback.
     */
    public final void initView(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = this.inflater.inflate(R.layout.view_numpad, null);
        TextView header = root.findViewById(R.id.text_header);
        this.addView(root);
        // Children may draw outside their bounds, so press animations are not cut off at the
        // edges.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        View digit_0 = root.findViewById(R.id.number_0);
        View digit_1 = root.findViewById(R.id.number_1);
        View digit_2 = root.findViewById(R.id.number_2);
        View digit_3 = root.findViewById(R.id.number_3);
        View digit_4 = root.findViewById(R.id.number_4);
        View digit_5 = root.findViewById(R.id.number_5);
        View digit_6 = root.findViewById(R.id.number_6);
        View digit_7 = root.findViewById(R.id.number_7);
        View digit_8 = root.findViewById(R.id.number_8);
        View digit_9 = root.findViewById(R.id.number_9);
        View delete = root.findViewById(R.id.number_delete);
        View ok = root.findViewById(R.id.number_ok);
        TouchFeedback.attachPressFeedbackAll(digit_0, digit_1, digit_2, digit_3, digit_4, digit_5, digit_6, digit_7, digit_8, digit_9, delete, ok);
        digit_0.setOnClickListener(this);
        digit_1.setOnClickListener(this);
        digit_2.setOnClickListener(this);
        digit_3.setOnClickListener(this);
        digit_4.setOnClickListener(this);
        digit_5.setOnClickListener(this);
        digit_6.setOnClickListener(this);
        digit_7.setOnClickListener(this);
        digit_8.setOnClickListener(this);
        digit_9.setOnClickListener(this);
        delete.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    public NumpadListener getListener() {
        return this.listener;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no listener set, every key is ignored, since all branches below cast the listener
        // to reach the fragment.
        if (this.listener != null) {
            if (id == R.id.number_0) {
                this.appendDigit(0);
            }

            if (id == R.id.number_1) {
                this.appendDigit(1);
            }

            if (id == R.id.number_2) {
                this.appendDigit(2);
            }

            if (id == R.id.number_3) {
                this.appendDigit(3);
            }

            if (id == R.id.number_4) {
                this.appendDigit(4);
            }

            if (id == R.id.number_5) {
                this.appendDigit(5);
            }

            if (id == R.id.number_6) {
                this.appendDigit(6);
            }

            if (id == R.id.number_7) {
                this.appendDigit(7);
            }

            if (id == R.id.number_8) {
                this.appendDigit(8);
            }

            if (id == R.id.number_9) {
                this.appendDigit(9);
            }

            if (id == R.id.number_delete) {
                // Integer division drops the last digit, e.g. 127 becomes 12 and 0 stays 0;
                // valueEntered stays set, so OK can still submit the shortened value.
                this.value = this.value / 10;
                ((MentalLessonFragment.NumpadCallback) this.listener).fragment.answerText.setText(BuilderUtils.newBuilder("").append(((MentalLessonFragment.NumpadCallback) this.listener).fragment.numpad.getValue()).toString());
            }

            // OK counts only after at least one digit tap.
            if (id == R.id.number_ok && this.valueEntered) {
                NumpadListener currentListener = this.listener;
                int answer = this.value;
                MentalLessonFragment.NumpadCallback numpadCallback = (MentalLessonFragment.NumpadCallback) currentListener;
                MentalLessonFragment fragment = numpadCallback.fragment;
                // waiting blocks repeat submissions while a graded answer is pending; it is set
                // before grading and not cleared here.
                if (!fragment.waiting) {
                    fragment.waiting = true;
                    StatsLogger.instance.logTest(1);
                    // Both outcomes follow the same steps: a sound keyed "true" or "fail", a
                    // matching answer-text color, and onAnswer with the result on the fragment's
                    // progress listener, which must be a StudyActivity when present.
                    if (answer == numpadCallback.fragment.totalSum) {
                        numpadCallback.fragment.playWords(0L, "true");
                        numpadCallback.fragment.answerText.setTextColor(Color.parseColor("#2DFF1D"));
                        BaseLessonFragment.ProgressListener progressListener = numpadCallback.fragment.listener;
                        if (progressListener != null) {
                            ((StudyActivity) progressListener).onAnswer(true);
                        }
                    } else {
                        numpadCallback.fragment.playWords(0L, "fail");
                        numpadCallback.fragment.answerText.setTextColor(Color.parseColor("#FF5C88"));
                        BaseLessonFragment.ProgressListener progressListener = numpadCallback.fragment.listener;
                        if (progressListener != null) {
                            ((StudyActivity) progressListener).onAnswer(false);
                        }
                    }

                    // Whatever the outcome, a ProgressTask for this callback runs 1000 ms later,
                    // posted through the fragment's soundPlayer.
                    numpadCallback.fragment.soundPlayer.postDelayed(new ProgressTask(numpadCallback), 1000L);
                }
            }

        }
    }

    /**
     * The listener must be a MentalLessonFragment.NumpadCallback; other implementations fail at
     * the casts in onClick.
     */
    public void setListener(NumpadListener listener) {
        this.listener = listener;
    }

    /**
     * Has no methods; the view only casts it to MentalLessonFragment.NumpadCallback to reach the
     * lesson fragment.
     */
    public interface NumpadListener {

    }
}
