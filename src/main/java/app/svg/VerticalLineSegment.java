/*
 * Line segment that moves only along y and keeps the start point's x.
 */
package app.svg;

public class VerticalLineSegment extends LineSegment
{
    public VerticalLineSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
    
       @Override
        public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
        {
        // LineSegment.parse runs first and sets endPoint from two values at v. That value is
        // replaced below, so one number is enough.
        super.parse(coordinates, v, prevSegment, lastPoint, dimensions);
        if (coordinates == null || (coordinates.length - v) < 1 || lastPoint == null || dimensions == null) return;
        
             float y = coordinates[v + 0];
             // Example: with height 100, a value of 30 gives 0.3. In relative mode lastPoint.y is
             // added, so starting from 0.2 the segment ends at 0.5.
             if (dimensions.height != 0)
             {
                 y /= dimensions.height;
             }
             if (!absolute)
             {
                 y += lastPoint.y;
             }
        

             // The x value is copied out of the shared lastPoint, so later changes to that object
             // leave this end point alone.
             this.endPoint = new Point2(lastPoint.x, y); 
        }
}
