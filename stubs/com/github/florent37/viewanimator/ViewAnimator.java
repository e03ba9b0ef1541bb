// Stand-in replacement for the ViewAnimator library (com.github.florent37.viewanimator), which the registry
// does not serve: only the members the app calls, written from its callers, animating with android.animation.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/** One step of an animation chain: the builders' animators played together, then the next step. */
public class ViewAnimator {
    private final List<AnimationBuilder> animationList = new ArrayList<>();
    long duration = 3000;
    long startDelay;
    Interpolator interpolator;
    int repeatCount;
    AnimationListener.Stop stopListener;
    private ViewAnimator prev;
    private ViewAnimator next;

    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addAnimationBuilder(views);
    }

    private AnimationBuilder addAnimationBuilder(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        animationList.add(builder);
        return builder;
    }

    AnimationBuilder thenAnimate(View... views) {
        next = new ViewAnimator();
        next.prev = this;
        return next.addAnimationBuilder(views);
    }

    /** Starts the chain from its first step, whichever step it is called on. */
    ViewAnimator start() {
        if (prev != null) {
            prev.start();
        } else {
            startStep();
        }
        return this;
    }

    private void startStep() {
        List<Animator> animators = new ArrayList<>();
        View waitView = null;
        for (AnimationBuilder builder : animationList) {
            for (ObjectAnimator animator : builder.animators) {
                animator.setRepeatCount(repeatCount);
                animators.add(animator);
            }
            if (builder.waitForHeight && builder.views.length > 0) {
                waitView = builder.views[0];
            }
        }
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
                if (next != null) {
                    next.startStep();
                }
            }
        });
        if (waitView == null) {
            set.start();
            return;
        }
        final View view = waitView;
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                set.start();
                return true;
            }
        });
    }
}
