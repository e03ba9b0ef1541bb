package app.animation.bounds;

/**
 * 形状边界
 */
public class ShapeBounds
{
  /**
   * Plain holder. Every field starts at 0 until a caller sets it.
   */
  public float x; // X
  public float y; // Y
  public float width; // 宽度
  public float height; // 高度
  public float rotation;//旋转
}
