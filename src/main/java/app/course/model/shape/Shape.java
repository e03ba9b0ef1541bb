/*
 * Base shape with size, opacity, background, tag, anchor point and transform bounds as public
 * fields, left null or 0 until assigned; toString names the runtime class.
 */
package app.course.model.shape;

import android.graphics.PointF;

import app.animation.bounds.ShapeBounds;

public class Shape {
    public String background;
    public String tag;
    public float width;
    public float height;
    public float opacity;

    public PointF anchor;
    public ShapeBounds transform;

    @Override
    public String toString() {
        // Prints width before height, so 3 by 5 gives "... [3.0,5.0]".
        return String.format("%s [%s,%s]", getClass().getCanonicalName(), width, height);
    }
}
