/*
 * Quarter-circle curve 1 − √(1 − t²); clamping t to [0, 1] keeps the root's argument non-negative.
 */
package app.easing;

public class CircleEase extends Easing {
    public CircleEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        time = Math.max(0, Math.min(1, time));
        return (float) (1 - Math.sqrt(1 - (time * time)));
    }
}
