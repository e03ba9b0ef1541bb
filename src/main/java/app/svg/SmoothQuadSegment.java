/*
 * Quadratic segment that is given only its end point; its control point is mirrored from a
 * preceding quadratic or else equals the start point. The path builder draws it through the
 * QuadSegment branch.
 */
package app.svg;

/**
 * 片段x2
 */
public class SmoothQuadSegment extends QuadSegment
{
    public SmoothQuadSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
        
    @Override
    public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        // QuadSegment.parse runs first and fills both points when four values remain. If this
        // method gets past its own check, both are replaced below.
        super.parse(coordinates, v, prevSegment, lastPoint, dimensions);
        if (coordinates == null || (coordinates.length - v) < 2 || lastPoint == null || dimensions == null) return;
        
        this.endPoint = toPoint(coordinates[v + 0], coordinates[v + 1], lastPoint, dimensions);
            
        // 设置因为控制点依赖于前一个（二次）点，所以要做一些数学计算
        if (prevSegment != null && !(prevSegment instanceof QuadSegment)) prevSegment = null; // 控制点只能求某些类型的以前片段
        // A SmoothQuadSegment is a QuadSegment too, so a run of these keeps reflecting each
        // previous control point.
        if (prevSegment != null)
        {
            Point2 prevControl = ((QuadSegment)prevSegment).control; // 之前的控制点
            // Mirrors the previous control point through the start point. For example, lastPoint
            // (0.5, 0.5) and previous control (0.4, 0.3) give (0.6, 0.7).
            this.control = new Point2(lastPoint.x * 2 - prevControl.x, lastPoint.y * 2 - prevControl.y); //控制点反射到前一个
        }
        else
        {
            // Takes a copy because the builder mutates lastPoint once this segment exists.
            this.control = new Point2(lastPoint);
        }
    }
}
