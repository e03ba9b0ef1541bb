/*
 * Straight segment to one end point, parsed through toPoint from two numbers at index v. The
 * horizontal and vertical segments extend it and replace endPoint after calling its parse.
 */
package app.svg;

/**
 * 直线
 */
public class LineSegment extends PathSegment
{
    /**
    *终点
     */
    public Point2 endPoint;
    
    public LineSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
    
    @Override
    public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        // With fewer than two values from v, or any null argument, endPoint stays null.
        if (coordinates == null || (coordinates.length - v)  < 2 || lastPoint == null || dimensions == null) return;
            
        // 解析目标点
        this.endPoint = toPoint(coordinates[v + 0], coordinates[v + 1], lastPoint, dimensions);
    }
}
