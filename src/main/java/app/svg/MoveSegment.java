/*
 * Starts a subpath at one point read from two numbers at index v. The path builder only starts
 * drawing at segments of this type.
 */
package app.svg;

/**
 * 移动
 */
public class MoveSegment extends PathSegment
{
    /**
    *终点
    */
    public Point2 endPoint;
    
    public MoveSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
    
    @Override
    public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        if (coordinates == null || (coordinates.length - v)  < 2 || lastPoint == null || dimensions == null) return;
            
        // Relative moves add the current position. For example, 10, 20 on a 100 by 100 viewport,
        // starting from (0.5, 0.5), gives (0.6, 0.7).
        this.endPoint = toPoint(coordinates[v + 0], coordinates[v + 1], lastPoint, dimensions);
    }
}
