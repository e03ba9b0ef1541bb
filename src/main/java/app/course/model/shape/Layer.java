/*
 * Pairs a root shape with a list of keyframe groups.
 */
package app.course.model.shape;

import app.animation.keyframe.KeyframeGroup;

import java.util.List;

public class Layer {
    public Shape root;
    public List<KeyframeGroup> children;
}
