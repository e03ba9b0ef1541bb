/*
 * Exponential curve (e^(2t) − 1)/(e² − 1), scaled so 0 maps to 0 and 1 maps to 1.
 */
package app.easing;

public class ExponentialEase extends Easing {
    public ExponentialEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        final float end = 2;
        return (float) ((Math.exp(time * end) - 1) / (Math.exp(end) - 1));
    }
}
