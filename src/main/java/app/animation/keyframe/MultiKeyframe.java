/*
 * Keyframe that adds a list of waypoints and holds data only.
 */
package app.animation.keyframe;

import java.util.List;

/**
 * 多
 */
public class MultiKeyframe extends BaseKeyframe
{
  public List<Waypoint> waypoints;
}
