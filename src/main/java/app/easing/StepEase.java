/*
 * ease is t⁰, which Math.pow makes 1 for every input, including 0.
 */
package app.easing;

public class StepEase extends Easing {
    public StepEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        return (float) Math.pow(time, 0);
    }
}
