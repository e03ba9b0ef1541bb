/*
 * A touch listener that hands every event to TouchFeedback.animatePress along with its fixed scale
 * and sound flag.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

public final class ScaleTouchListener implements View.OnTouchListener {

    public final float scale;
    public final boolean playSound;

    public ScaleTouchListener(float scale, boolean playSound) {
        this.scale = scale;
        this.playSound = playSound;
    }

    /**
     * Returns false so the event is not consumed and the view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TouchFeedback.animatePress(v, event, scale, playSound);
        return false;
    }
}
