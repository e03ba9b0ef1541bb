package app.course.model.shape;

/**
 * No constructor sets source or stretch, so both stay null until they are assigned.
 */
public class TextShape extends Shape {
    public String source;
    public String stretch;
}
