/*
 * Image button that, while enabled, passes each touch event to TouchFeedback.animatePress with
 * 1.0f and the soundEffect flag, then runs the normal button handling. Sound is on by default and
 * setSoundEffect switches it.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import app.touch.TouchFeedback;

public class AnimatedImageButton extends AppCompatImageButton {
    private final String TAG = getClass().getCanonicalName();

    public AnimatedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean soundEffect = true;

    public void init() {
        if (isInEditMode()) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            TouchFeedback.animatePress(this, event, 1.0f, soundEffect);
        }

        // This runs whether or not the button is enabled, so clicks are handled with or without
        // the feedback.
        return super.onTouchEvent(event);
    }

    public void setSoundEffect(boolean soundEffect) {
        this.soundEffect = soundEffect;
    }
}
