/*
 * A Waypoint placed at the end of a FloatKeyframe. It copies the keyframe's end time, end value
 * and interpolator, and keeps the keyframe itself.
 */
package app.touch;

import app.animation.keyframe.FloatKeyframe;
import app.animation.keyframe.Waypoint;

import com.obrivio.math.soroban.view.XamlAnimationView;

public class XamlEndAnimation extends Waypoint {

    public final FloatKeyframe animation;

    public XamlEndAnimation(XamlAnimationView view, FloatKeyframe animation) {
        this.animation = animation;
        time = animation.endTime;
        value = animation.endValue;
        interpolator = animation.interpolator;
    }
}
