/*
 * A Waypoint at time 0 that holds a FloatKeyframe's start value and keeps the keyframe. Unlike the
 * end waypoint, it copies no interpolator.
 */
package app.touch;

import app.animation.keyframe.FloatKeyframe;
import app.animation.keyframe.Waypoint;

import com.obrivio.math.soroban.view.XamlAnimationView;

public class XamlStartAnimation extends Waypoint {

    public final FloatKeyframe animation;

    public XamlStartAnimation(XamlAnimationView view, FloatKeyframe animation) {
        this.animation = animation;
        time = 0;
        value = animation.startValue;
    }
}
