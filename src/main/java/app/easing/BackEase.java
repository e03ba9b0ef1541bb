/*
 * Back easing: t³ minus t·amplitude·sin(πt), which first dips below zero; a negative amplitude is
 * clamped to 0, leaving a plain cubic.
 */
package app.easing;

public class BackEase extends Easing {
    public float amplitude = 0.4f;

    public BackEase() {

    }

    public BackEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float timeFraction) {
        float amplitude = Math.max(0, this.amplitude);

        return (float) (Math.pow(timeFraction, 3) - timeFraction * amplitude * Math.sin(Math.PI * timeFraction));
    }
}
