package app.course.model.shape;

/**
 * fontSize defaults to 0, not 1, unless something assigns it.
 */
public class SpriteShape extends Shape {
    public float fontSize;

    public String text;
    public String foreground;
}
