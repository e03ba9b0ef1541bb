/*
 * Shape adding two string lists: the choices offered and the answers.
 */
package app.course.model.shape;

import java.util.List;

public class ChoiceShape extends Shape {
    public List<String> choices;
    public List<String> answers;
}
