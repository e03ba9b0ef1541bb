/*
 * Adds no members to Group; toString reports Scene's own class name.
 */
package app.course.model.shape;

public class Scene extends Group {
}
