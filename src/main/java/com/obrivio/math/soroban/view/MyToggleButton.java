/*
 * Toggle button that plays a press animation on touch while enabled and sets touchActive for about
 * 100 ms after each touch event; both constructors attach a checked-change listener.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import app.touch.ToggleCheckedListener;
import app.touch.TouchFeedback;

public class MyToggleButton extends ToggleButton {

    /**
     * Set by every touch event and cleared by a task posted 100 ms later; each event posts its own
     * reset.
     */
    public boolean touchActive = false;

    public MyToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupListener();
    }

    public MyToggleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.touchActive = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyToggleButton.this.touchActive = false;
            }
        }, 100);
        if (this.isEnabled()) {
            TouchFeedback.animatePress(this, ev, 1, true);
        }
        return super.onTouchEvent(ev);
    }

    public void setupListener() {
        this.setOnCheckedChangeListener(new ToggleCheckedListener(this));
    }
}
