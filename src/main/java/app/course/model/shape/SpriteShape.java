package app.course.model.shape;

/**
 * scale defaults to 0, not 1, unless something assigns it.
 */
public class SpriteShape extends Shape {
    public float scale;

    public String spriteName;
    public String spritePath;
}
