/*
 * Quadratic Bézier piece with one control point and one end point, read through toPoint from four
 * numbers at index v. SmoothQuadSegment extends it and reads its control point when reflecting.
 */
package app.svg;

/**
 * 片段x2
 */
public class QuadSegment extends PathSegment
{
    /**
     * 控制点
     */
    public Point2 control;
        
    /**
     *终点
     */
    public Point2 endPoint;
    
    public QuadSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
    
    
    @Override
    public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        // With fewer than four values from v, or any null argument, both points stay null.
        if (coordinates == null || (coordinates.length - v) < 4 || lastPoint == null || dimensions == null) return;
        
         // 解析控制点和目标点
        this.control = toPoint(coordinates[v + 0], coordinates[v + 1], lastPoint, dimensions);
        this.endPoint = toPoint(coordinates[v + 2], coordinates[v + 3], lastPoint, dimensions);
    }
    
}
