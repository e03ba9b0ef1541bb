/*
 * Base Interpolator whose mode turns a subclass's ease curve into ease-in, ease-out or ease-in-out
 * output. The base ease throws, so only subclasses that override it can interpolate; mode defaults
 * to EaseIn.
 */
package app.easing;

import android.view.animation.Interpolator;

public class Easing implements Interpolator {
    public EasingMode mode = EasingMode.EaseIn;

    // Overridden by each easing curve
    public float ease(float timeFraction) {
        throw new NullPointerException();
    }

    public Easing() {

    }

    public enum EasingMode {
        EaseIn,
        EaseInOut,
        EaseOut
    }

    public Easing(EasingMode mode) {
        this.mode = mode;
    }

    @Override
    public float getInterpolation(float timeFraction) {
        if (mode == EasingMode.EaseIn)
            return ease(timeFraction);

        if (mode == EasingMode.EaseOut)
            return 1 - ease(1 - timeFraction);
        // EaseInOut, or any other mode, splits the curve in two halves: with a t² ease, 0.25 gives
        // 0.125 and 0.75 gives 0.875.
        if (timeFraction < 0.5f)
            return 0.5f * ease(2 * timeFraction);
        return 0.5f + 0.5f * (1 - ease(2 * (1 - timeFraction)));
    }
}
