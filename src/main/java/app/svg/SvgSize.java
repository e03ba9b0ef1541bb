/*
 * Holds a document's width and height, taken from the viewBox or from the svg element's size
 * attributes.
 */
package app.svg;

public class SvgSize {

    public float width;
    public float height;

    public SvgSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
