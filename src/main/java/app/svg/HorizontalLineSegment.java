/*
 * Line segment that moves only along x and keeps the start point's y.
 */
package app.svg;

public class HorizontalLineSegment extends LineSegment
{
    public HorizontalLineSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
    
       @Override
        public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
        {
        // LineSegment.parse runs first and sets endPoint from two values at v. The lines below
        // replace that value, so only one number is needed.
        super.parse(coordinates, v, prevSegment, lastPoint, dimensions);
        if (coordinates == null || (coordinates.length - v) < 1 || lastPoint == null || dimensions == null) return;
        
             float x = coordinates[v + 0];
             // Example: with width 200, a value of 50 gives 0.25. In relative mode lastPoint.x is
             // added, so starting from 0.1 the segment ends at 0.35.
             if (dimensions.width != 0)
             {
                 x /= dimensions.width;
             }
             if (!absolute)
             {
                 x += lastPoint.x;
             }
        
             // The y value is copied out of the shared lastPoint, so later changes to that object
             // don't shift this end point.
             this.endPoint = new Point2(x, lastPoint.y);
        }
}
