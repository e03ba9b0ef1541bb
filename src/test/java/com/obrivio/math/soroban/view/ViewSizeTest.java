/*
 * Measures two self-sizing views directly with exact MeasureSpecs, without any activity around
 * them.
 */
package com.obrivio.math.soroban.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The views that size themselves: the capped list and the column of problem numbers. */
@RunWith(RobolectricTestRunner.class)
public class ViewSizeTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * An EXACTLY spec forces the given size in pixels.
     */
    static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void cappedListKeepsTheParentsHeight() {
        MaxHeightRecyclerView list = new MaxHeightRecyclerView(context, null);
        list.maxHeight = 300;
        list.measure(exactly(200), exactly(100));
        // A parent height of 100 under the 300 cap is kept, while 500 is cut to 300.
        assertEquals(100, list.getMeasuredHeight());
        list.measure(exactly(200), exactly(500));
        assertEquals(300, list.getMeasuredHeight());
    }

    @Test
    public void numberListRowsAreAFifthTallAtMost() {
        NumberListView list = new NumberListView(context, null);
        list.measure(exactly(200), exactly(500));
        list.layout(0, 0, 200, 500);
        list.setProblems(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        list.updateSizes();
        // A 500 px tall list with seven problems puts row 1 at 100 px, one fifth of the height.
        assertEquals(100f, list.digitViews[1].getTranslationY(), 0);
        list.setProblems(Collections.emptyList());
        // An empty list must resize without throwing.
        list.updateSizes();
    }
}
