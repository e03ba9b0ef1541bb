/*
 * Builds view animations that move and scale one view onto another's position and size, and finds
 * descendant views by class. morphTo records each source/target pair in two static maps, gets the
 * offset between the two views' centres from computeOffset, and takes the smaller of the width and
 * height ratios so the moved view fits inside the target. findChildrenOfType walks the view tree
 * and collects a group's direct matches before it recurses into the child groups.
 */
package app.backend;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class ViewMorph {

    /**
     * Maps each source view to its latest target; reverseMap maps targets back to their sources.
     */
    public static HashMap<View, View> forwardMap = new HashMap<View, View>();
    public static HashMap<View, View> reverseMap = new HashMap<View, View>();

    /**
     * Builds an animation that moves and scales {@code from} onto {@code to}.
     */
    public static AnimationBuilder morphTo(View from, View to) {
        // Removes the old reverse entry only if it still points at this source, so another view's
        // mapping to the same target is kept.
        if (forwardMap.containsKey(from)) {
            View dest = forwardMap.get(from);
            if (reverseMap.containsKey(dest) && reverseMap.get(dest) == from) {
                reverseMap.remove(dest);
            }
        }
        forwardMap.put(from, to);
        reverseMap.put(to, from);

        Point offset = computeOffset(from, to);

        // Ratio of the scaled heights; for example, a target 200 high and a source 100 high, both
        // at scale 1, give 2.0.
        float scaleY = to.getScaleY() * to.getMeasuredHeight() / (from.getScaleY() * from.getMeasuredHeight());
        float scaleX = to.getScaleX() * to.getMeasuredWidth() / (from.getScaleX() * from.getMeasuredWidth());

        // The smaller ratio keeps the aspect ratio and fits the target: a width ratio of 1.5 and a
        // height ratio of 2 give 1.5.
        float scale = Math.min(scaleY, scaleX);
        AnimationBuilder anim = ViewAnimator.animate(from);
        // Subtracting the offset moves the source's centre onto the target's centre.
        anim.property("translationX", from.getTranslationX() - offset.x);
        anim.property("translationY", from.getTranslationY() - offset.y);
        // Both axes get the same end value, relative to the source's current X scale.
        float[] scaled = {from.getScaleX() * scale};
        anim.property("scaleX", scaled);
        anim.property("scaleY", scaled);
        anim.duration(500L);
        return anim;
    }

    /**
     * The offset between the two centres in window coordinates: the difference of the left edges
     * plus half the difference of the scaled widths. For example, a source at x 100 with width 50
     * and a target at x 300 with width 150, at scale 1, give 100 - 300 + (25 - 75) = -250.
     */
    public static Point computeOffset(View from, View to) {
        int[] point = new int[2];
        from.getLocationInWindow(point);
        int[] destPoint = new int[2];
        to.getLocationInWindow(destPoint);

        int x = point[0] - destPoint[0];
        x += (int) (from.getMeasuredWidth() * from.getScaleX() / 2 - to.getMeasuredWidth() * to.getScaleX() / 2);

        int y = point[1] - destPoint[1];
        y = y + (int) (from.getMeasuredHeight() * from.getScaleY() / 2 - to.getMeasuredHeight() * to.getScaleY() / 2);
        return new Point(x, y);
    }

    /**
     * Returns the direct children that match first, then each child group's matches in child
     * order. Every child it visits is logged under the tag VisualTree. The unchecked cast is
     * guarded by isAssignableFrom.
     */
    public static <T> List<T> findChildrenOfType(ViewGroup viewGroup, Class<T> aClass) {
        List<T> results = new ArrayList();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (aClass.isAssignableFrom(v.getClass())) {
                results.add((T) v);
            }
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            Log.i("VisualTree", v.toString());
            if (v instanceof ViewGroup) {
                results.addAll(findChildrenOfType((ViewGroup) v, aClass));
            }
        }

        return results;
    }
}
