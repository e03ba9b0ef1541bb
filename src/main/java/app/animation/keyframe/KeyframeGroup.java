/*
 * Named, typed list of keyframes that holds data only, with no behavior.
 */
package app.animation.keyframe;

import java.util.List;

public class KeyframeGroup
{
  public String name;
  public int type;
  public List<BaseKeyframe> keyframes;
}
