package app.course.model.shape;

import android.graphics.PointF;

import app.animation.bounds.ShapeBounds;

public class Shape {
    public String name;
    public String tag;
    public float x;
    public float y;
    public float rotation;

    public PointF anchor;
    public ShapeBounds fill;

    @Override
    public String toString() {
        // Prints x before y, so x=3 and y=5 give "... [3.0,5.0]".
        return String.format("%s [%s,%s]", getClass().getCanonicalName(), x, y);
    }
}
