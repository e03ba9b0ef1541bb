package app.svg;

/**
 * 片段定义
 */
public abstract class PathSegment
{
    //为 true 时坐标为绝对坐标（大写命令），否则相对于上一个点
    public boolean absolute;
    
        public PathSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
        {
            this.absolute = absolute;

            // parse runs inside this constructor, before subclass field initializers, so giving a
            // subclass field an initializer would overwrite what parse set.
            parse(coordinates, v, prevSegment, lastPoint, dimensions);
        }
    
        public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
        {
        }
    
    
    //转为点
    public Point2 toPoint(float x, float y, Point2 lastPoint, SvgSize dimensions)
    {
        // Divides by the viewport size when non-zero, then adds lastPoint when absolute is false,
        // e.g. x 50 with width 200 gives 0.25.
        if (dimensions.width != 0)
        {
            x /= dimensions.width;
        }
        if (dimensions.height != 0)
        {
            y /= dimensions.height;
        }

        if (!absolute)
        {
            x += lastPoint.x;
            y += lastPoint.y;
        }
        
        return new Point2(x, y);
    }
    
}
