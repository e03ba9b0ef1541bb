/*
 * Quadratic curve t²; for example, 0.5 maps to 0.25 before mode handling.
 */
package app.easing;

public class QuadraticEase extends Easing {
    public QuadraticEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        return (float) Math.pow(time, 2);
    }
}
