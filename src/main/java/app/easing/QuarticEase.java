/*
 * Quartic curve t⁴; 0.5 maps to 0.0625 before Easing applies the mode.
 */
package app.easing;

public class QuarticEase extends  Easing {
    public QuarticEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        return (float) Math.pow(time, 4);
    }
}
