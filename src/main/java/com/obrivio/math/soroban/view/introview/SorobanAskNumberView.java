/*
 * Asks the user to set a number on an embedded soroban and checks each bead move against a list of
 * expected moves. askNumber resets the soroban to zero, fades the view in and fills the list from
 * decomposeValues(0, n). Each value change from the soroban then arrives in onValueChanged, which
 * consumes one matching move and reports right or wrong to the listener until the list is empty.
 */
package com.obrivio.math.soroban.view.introview;

import android.content.Context;
import android.util.AttributeSet;

import com.obrivio.math.soroban.view.SorobanView;

import app.backend.ProblemGenerator;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.List;

public class SorobanAskNumberView extends IntroView implements SorobanView.OnValueChangeListener {

    public List<Integer> expected;
    public SorobanView sorobanView;
    public boolean finished;

    public void askNumber(int n){
        finished = false;
        sorobanView.setValueAnimated(0, 0);
        // fade in over 300 ms
        AnimationBuilder fadeIn = ViewAnimator.animate(this);
        fadeIn.property("alpha", 1.0F);
        fadeIn.duration(300L);
        fadeIn.start();
        try {
            expected = ProblemGenerator.decomposeValues(0, n);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public SorobanAskNumberView(Context context){
        super(context);
        initView(context);
    }

    public SorobanAskNumberView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public SorobanAskNumberView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onValueChanged(SorobanView view, int oldValue, int newValue) {
        // The move is the difference of the two values; for example, going from 3 to 8 gives 5,
        // which must still be in the expected list.
        int moveValue = newValue - oldValue;
        if (finished) {
            return;
        }

        if (!expected.contains(moveValue)) {
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }

        // The cast makes remove drop one element equal to the move rather than the element at that
        // index.
        expected.remove((Integer) moveValue);
        if (listener != null) {
            listener.onResult(true);
            if (expected.size() == 0) {
                listener.onFinished();
                finished = true;
            }
        }
    }

    public void initView(Context context){
        sorobanView = new SorobanView(context);
        sorobanView.setListener(this);
        addView(sorobanView);
        // Starts invisible; askNumber fades it in.
        setAlpha(0);
    }
}
