package app.course.model.shape;

/**
 * No constructor sets label or caption, so both stay null until they are assigned.
 */
public class TextShape extends Shape {
    public String label;
    public String caption;
}
