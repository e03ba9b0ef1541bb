/*
 * Holds one cubic Bézier piece as two control points and an end point, each built by toPoint from
 * six consecutive numbers starting at index v. The base constructor calls parse, so these fields
 * are filled during construction. They have no initializers, so nothing resets those values after
 * the super call returns.
 */
package app.svg;

/**
 * 片段x3
 */
public class CubicSegment extends PathSegment
{
    /**
     *控制点1
     */
    public Point2 control1;
    
    /**
     * 控制点2
     */
    public Point2 control2;
        
    /**
    * 终点
    */
    public Point2 endPoint;
        
    public CubicSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
    
        @Override
        public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
        {
            // With fewer than six values from v, or any null argument, all three points stay null.
            if (coordinates == null || (coordinates.length - v) < 6 || lastPoint == null || dimensions == null) return;
            
            // 解析控制点和目标点
            this.control1 = toPoint(coordinates[v + 0], coordinates[v + 1], lastPoint, dimensions);
            this.control2 = toPoint(coordinates[v + 2], coordinates[v + 3], lastPoint, dimensions);
            this.endPoint = toPoint(coordinates[v + 4], coordinates[v + 5], lastPoint, dimensions);
        }
}
