/*
 * Sine curve 1 − sin((1 − t)·π/2): 0 maps to 0 and 1 maps to 1.
 */
package app.easing;

public class SineEase extends Easing {
    public SineEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        return (float) (1.0 - Math.sin((1 - time) * Math.PI / 2));
    }
}
