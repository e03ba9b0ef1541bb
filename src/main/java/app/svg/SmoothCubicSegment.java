/*
 * Cubic segment that is given only its second control point and end point; its first control point
 * is derived from the segment before it. It reuses CubicSegment's fields, so the path builder
 * draws it with cubicTo.
 */
package app.svg;

/**
 * 片段x3
 */
public class SmoothCubicSegment extends CubicSegment
{
    public SmoothCubicSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }
    
        
        @Override
        public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
        {
            // CubicSegment.parse runs first and fills all three points when six values remain.
            // Whenever this method gets past its own check, everything that call set is replaced
            // below.
            super.parse(coordinates, v, prevSegment, lastPoint, dimensions);
            if (coordinates == null || (coordinates.length - v) < 4 || lastPoint == null || dimensions == null) return;
            
            this.control2 = toPoint(coordinates[v + 0], coordinates[v + 1], lastPoint, dimensions);
            this.endPoint = toPoint(coordinates[v + 2], coordinates[v + 3], lastPoint, dimensions);
            
            // 设置因为控制点依赖于前一个（立方）点，所以要做一些数学计算
            if (prevSegment != null && !(prevSegment instanceof CubicSegment)) prevSegment = null; // 控制点只能求某些类型的以前片段
            // Any cubic supplies control2 for the reflection, smooth ones included since they are
            // CubicSegments. Any other segment type falls back to the start point.
            if (prevSegment != null)
            {
                Point2 prevControl = ((CubicSegment)prevSegment).control2; //以前的控制点2
                // Mirrors the previous control point through the start point. For example,
                // lastPoint (0.5, 0.5) and previous control2 (0.4, 0.3) give (0.6, 0.7).
                this.control1 = new Point2(lastPoint.x * 2 - prevControl.x, lastPoint.y * 2 - prevControl.y); //控制点反射到前一个
            }
            else
            {
                // Takes a copy rather than the shared lastPoint, because the builder moves that
                // object after this segment is made.
                this.control1 = new Point2(lastPoint);
            }
        }
}
