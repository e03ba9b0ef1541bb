/*
 * Shows lesson progress as a bar whose indicator width is a fraction of its constraint area, with
 * a row of dots marking completed steps. setCount inflates one of five layouts by step count and
 * caches the indicator, dots and stars, so it must run before setProgress, which reads
 * indicatorParams. setProgress animates the indicator from its current width to the target and
 * updates the dots only when the animation ends.
 */
package com.obrivio.math.soroban.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrivio.math.soroban.R;

public class ProgressView extends FrameLayout {
    /**
     * Number of steps; it picks the layout and divides the dot thresholds.
     */
    public int count;
    public ImageView[] dots;
    public View indicator;
    public float progress;
    public ConstraintLayout.LayoutParams indicatorParams;
    public LayoutInflater inflater;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;

    public int stepIndex = 0;

    public ProgressView(Context context, AttributeSet attr) {
        super(context, attr);
        this.initView();
    }

    public ProgressView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        this.initView();
    }

    public final void initView() {
        this.setClipChildren(false);
        this.setClipToPadding(false);
        // Six slots are held, matching dot_1 to dot_6 looked up in setCount.
        this.dots = new ImageView[6];
    }

    public float getProgress() {
        return this.progress;
    }

    /**
     * Counts 5, 4, 3 and 2 map to their own layouts, and any other value, including 0 or more than
     * 5, uses the single-step layout; each call inflates a root and adds it to this frame.
     */
    public void setCount(int count) {
        this.count = count;
        this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = this.inflater.inflate(count == 5 ? R.layout.view_progress_bar : (count == 4 ? R.layout.view_progress_bar_4 : (count == 3 ? R.layout.view_progress_bar_3 : (count == 2 ? R.layout.view_progress_bar_2 : R.layout.view_progress_bar_1))), null);
        this.indicator = root.findViewById(R.id.progress_indicator);
        this.indicatorParams = (ConstraintLayout.LayoutParams) this.indicator.getLayoutParams();
        this.dots[0] = root.findViewById(R.id.dot_1);
        this.dots[1] = root.findViewById(R.id.dot_2);
        this.dots[2] = root.findViewById(R.id.dot_3);
        this.dots[3] = root.findViewById(R.id.dot_4);
        this.dots[4] = root.findViewById(R.id.dot_5);
        this.dots[5] = root.findViewById(R.id.dot_6);
        this.star1 = root.findViewById(R.id.image_star_1);
        this.star2 = root.findViewById(R.id.image_star_2);
        this.star3 = root.findViewById(R.id.image_star_3);
        this.addView(root);
    }

    /**
     * progress takes the target at once, before the 600 ms animation finishes, so getProgress
     * reports the final value while the bar is still moving.
     */
    public void setProgress(final float target) {
        this.progress = target;
        // Starts from the indicator's current percent width, so repeated calls continue from
        // wherever the bar is.
        ValueAnimator animator = ValueAnimator.ofFloat(this.indicatorParams.matchConstraintPercentWidth, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (Float) valueAnimator.getAnimatedValue();
                // Writes each frame's fraction back into the constraint params and reapplies them
                // to resize the indicator.
                indicatorParams.matchConstraintPercentWidth = f;
                indicator.setLayoutParams(indicatorParams);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only dots 0 to 4 are updated here.
                for (int i = 0; i < 5; i++) {
                    // Dot i is checked when target reaches i/count, with 0.001 slack for float
                    // error; with count 4 and target 0.5, dots 0, 1 and 2 (thresholds 0, 0.25,
                    // 0.5) are checked and dots 3 and 4 are not.
                    dots[i].setImageResource(target + 0.001 >= ((float) i) / count ? R.drawable.process_check2 : R.drawable.process_check1);
                    // A dot is visible while i is at most count, e.g. with count 2 dots 0 to 2
                    // show and dots 3 and 4 are invisible.
                    dots[i].setVisibility(count >= i ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });

        animator.setDuration(600L);
        animator.start();
        this.invalidate();
    }
}
