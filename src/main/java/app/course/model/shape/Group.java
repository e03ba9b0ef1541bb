/*
 * Shape holding child shapes; its toString fails when shapes is null.
 */
package app.course.model.shape;

import java.util.List;

public class Group extends Shape {
    public List<Shape> shapes;

    @Override
    public String toString() {
        return String.format("%d %s", shapes.size(), super.toString());
    }
}
