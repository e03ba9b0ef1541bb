/*
 * Checks the cubic ease's curve in each easing mode by changing the public mode field on one
 * instance between the asserts.
 */
package app.easing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EasingTest {
    @Test
    public void modesShapeTheCurve() {
        CubicEase ease = new CubicEase(Easing.EasingMode.EaseIn);
        // The expected values fit cubic curves: EaseIn gives 0.75³ = 0.421875, EaseOut gives 1 −
        // 0.25³ = 0.984375, and EaseInOut gives 4·0.25³ = 0.0625 at 0.25 and mirrors it to 0.9375
        // at 0.75.
        assertEquals(0.421875f, ease.getInterpolation(0.75f), 1e-6f);
        ease.mode = Easing.EasingMode.EaseOut;
        assertEquals(0.984375f, ease.getInterpolation(0.75f), 1e-6f);
        ease.mode = Easing.EasingMode.EaseInOut;
        assertEquals(0.0625f, ease.getInterpolation(0.25f), 1e-6f);
        assertEquals(0.9375f, ease.getInterpolation(0.75f), 1e-6f);
    }
}
