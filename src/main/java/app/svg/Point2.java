/*
 * Mutable 2D point with public coordinates. The path builder shares one instance as the running
 * position and copies it wherever it needs a snapshot.
 */
package app.svg;

/**
 *简单的2D点
 */
public class Point2
{
    public float x, y;

    public Point2()
    {
        this.x = 0;
        this.y = 0;
    }

    public Point2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public Point2(Point2 point)
    {
        this.x = point.x;
        this.y = point.y;
    }

    public void set(Point2 point)
    {
        // A null argument leaves the point unchanged, so a segment whose end point was never
        // parsed does not move the current position.
        if (point == null) return;

        x = point.x;
        y = point.y;
    }
}
