/*
 * A FrameLayout base that holds one listener, through which subclasses report whether each user
 * action was right and when their task is done.
 */
package com.obrivio.math.soroban.view.introview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IntroView extends FrameLayout {

    /**
     * Null until setIntroViewListener is called, so callers check it before use.
     */
    public IntroViewListener listener;

    public IntroView(Context context) {
        super(context);
    }

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIntroViewListener(IntroViewListener l) {
        listener = l;
    }

    public interface IntroViewListener {
        void onFinished();

        void onResult(boolean isCorrect);
    }
}
