/*
 * Gives views a press animation. The attach methods install a ScaleTouchListener with base scale 1
 * and sound, which routes each touch to animatePress. animatePress shrinks the view to 90% of its
 * base scale on press and plays the button sound. On release or cancel it grows the view back, and
 * each step runs over 800 ms with a sine-expo ease-out.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.backend.SoundPlayer;

import app.easing.Easing;
import app.easing.SineExpoEase;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class TouchFeedback {

    /**
     * setOnTouchListener replaces any listener the view already had, and a null view is ignored.
     */
    public static void attachPressFeedback(View view) {
        if (view != null) {
            view.setOnTouchListener(new ScaleTouchListener(1.0F, true));
        }
    }

    public static void attachPressFeedbackAll(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnTouchListener(new ScaleTouchListener(1.0F, true));
            }
        }
    }

    public static void animatePress(View target, MotionEvent event, float baseScale, boolean playSound) {
        int action = event.getAction();
        // Any other action, such as a move, returns without touching the view.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return;
        }

        // With baseScale 1, a press animates from 1.0 to 0.9; a release or cancel jumps to 0.9 and
        // animates back to 1.0.
        float downScale = baseScale * 0.9F;
        float releaseScale = baseScale;

        // press shrinks from the base scale, release grows back from the pressed scale
        float startValue = downScale;
        float targetValue = releaseScale;
        if (action == MotionEvent.ACTION_DOWN) {
            if (playSound) {
                SoundPlayer.instance.playSound("button");
            }
            startValue = releaseScale;
            targetValue = downScale;
        }

        // Setting the start scale first makes a release begin from the pressed size even if the
        // press animation had not finished.
        target.setScaleX(startValue);
        target.setScaleY(startValue);
        AnimationBuilder builder = ViewAnimator.animate(target);
        // One value array serves both axes, so the view scales uniformly.
        float[] values = {targetValue};
        builder.property("scaleX", values);
        builder.property("scaleY", values);
        SineExpoEase easing = new SineExpoEase(Easing.EasingMode.EaseOut);
        builder.interpolator(easing);
        builder.duration(800L);
        builder.start();
    }
}
