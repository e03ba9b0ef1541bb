/*
 * Marks the close of a subpath. Its parse override is empty, so it keeps no points and uses only
 * the absolute flag that the base constructor sets.
 */
package app.svg;

/**
 *（关闭）路径
 */
public class ClosePathSegment extends PathSegment
{
    public ClosePathSegment(boolean absolute, float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
        super(absolute, coordinates, v, prevSegment, lastPoint, dimensions);
    }

    @Override
    public void parse(float[] coordinates, int v, PathSegment prevSegment, Point2 lastPoint, SvgSize dimensions)
    {
    }
}
