/*
 * Quintic curve t⁵; 0.5 maps to 0.03125 before mode handling.
 */
package app.easing;

public class QuinticEase extends Easing{
    public QuinticEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        return (float) Math.pow(time, 5);
    }
}
