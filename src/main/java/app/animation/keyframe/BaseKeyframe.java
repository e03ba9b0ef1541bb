/*
 * Public fields naming a keyframe and holding its start time, end time and weight.
 */
package app.animation.keyframe;

public class BaseKeyframe
{
  public String name;
  public String label;
  public float startTime;
  public float endTime;
  public float weight;
}
