/*
 * Keyframe that adds boxed start and end values, which may be null, and an interpolator.
 */
package app.animation.keyframe;

import android.view.animation.Interpolator;

public class FloatKeyframe extends BaseKeyframe
{
  public Float startValue;
  public Float endValue;
  public Interpolator interpolator;
}
