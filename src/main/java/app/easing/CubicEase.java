/*
 * Cubic curve t³, shaped by Easing's mode in getInterpolation.
 */
package app.easing;

public class CubicEase extends Easing {
    public CubicEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        return (float) Math.pow(time, 3);
    }
}
