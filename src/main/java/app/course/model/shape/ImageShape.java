/*
 * Shape subclass adding two strings, fill and data.
 */
package app.course.model.shape;

public class ImageShape extends Shape {
    public String fill;
    public String data;
}
