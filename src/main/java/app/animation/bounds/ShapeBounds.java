/*
 * Plain mutable holder for scale, translation and rotation values, with no behavior.
 */
package app.animation.bounds;

/**
 * 形状边界
 */
public class ShapeBounds
{
  public float scaleX;
  public float scaleY;
  public float translateX;
  public float translateY;
  public float rotation;//旋转
}
