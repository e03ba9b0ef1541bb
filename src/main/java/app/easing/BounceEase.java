/*
 * Bounce easing built from a geometric series of shrinking arcs; bounciness is fixed at 0 here, so
 * bounces always becomes 1.001.
 */
package app.easing;

public class BounceEase extends Easing {
    public BounceEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float timeFraction) {
        final double bounciness = Math.max(0, 0);
        // Values at or below 1 are raised to 1.001 because log(1) and 1 − 1 are both zero, and
        // both appear as divisors below.
        double bounces = (bounciness <= 1.0 ? 1.001 : bounciness);
        final double ab = Math.pow(bounces, bounciness);
        final double bn = 1.0 - bounces;
        final double e = ab * 0.5 + (1.0 - ab) / bn;
        final double h = e * timeFraction;
        final double n = Math.floor(Math.log(-h * bn + 1.0) / Math.log(bounces));
        final double p = (1.0 - Math.pow(bounces, n)) / (bn * e);
        final double q = (1.0 - Math.pow(bounces, n + 1.0)) / (bn * e);
        final double t = (p + q) * 0.50;
        final double o = timeFraction - t;
        final double r = t - p;

        return (float) ((o + r) * ((o - r) * -(Math.pow((1.0 / bounces), bounciness - n) / (r * r))));
    }
}
