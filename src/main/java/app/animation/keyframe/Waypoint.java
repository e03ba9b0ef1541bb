/*
 * Plain record of one value at one time, with its interpolator.
 */
package app.animation.keyframe;

import android.view.animation.Interpolator;

public class Waypoint
{
  public float value;
  public float time;
  public Interpolator interpolator;
}
