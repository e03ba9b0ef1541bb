/*
 * Tests XamlAnimationView on its own. A missing asset leaves it empty, with zero duration, and
 * playing the first storyboard still runs without error. createView turns an image source with
 * UniformToFill stretch into a cropping ImageView, and a sized scene of paths into a frame whose
 * scaled width its child takes.
 */
package com.obrivio.math.soroban.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.course.model.shape.ImageShape;
import app.course.model.shape.Scene;
import app.course.model.shape.TextShape;

@RunWith(RobolectricTestRunner.class)
public class XamlAnimationViewTest {
    final Context context = RuntimeEnvironment.getApplication();
    final XamlAnimationView view = new XamlAnimationView(context);

    @Test
    public void aMissingAssetLeavesTheViewEmpty() {
        view.loadXaml("animations/missing.xaml");
        assertEquals(0, view.getChildCount());
        assertEquals(0, view.getDuration());
        view.playFirstStoryboard();
    }

    @Test
    public void shapesTakeTheirAuthoredLook() {
        // createView is given an empty map of named views.
        view.namedViews = new HashMap<>();
        TextShape image = new TextShape();
        image.stretch = "UniformToFill";
        image.source = "Assets/star/star.png";
        // UniformToFill maps to CENTER_CROP.
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) view.createView(context, image)).getScaleType());

        // Plain paths in a sized grid, built before the first layout, share one view that fills the grid.
        ImageShape path = new ImageShape();
        path.data = "M200,20L250,150L390,150Z";
        path.fill = "#FFFFD600";
        Scene grid = new Scene();
        grid.width = 200;
        grid.height = 100;
        grid.shapes = new ArrayList<>(Collections.singletonList(path));
        ViewGroup frame = (ViewGroup) view.createView(context, grid);
        // Scaling by 2 makes the 200 px grid 400 px wide, the width the shared path view must
        // take.
        view.scaleLayout(frame, 2);
        // The frame is measured at its own layout sizes, as a parent giving exact sizes would
        // measure it.
        frame.measure(View.MeasureSpec.makeMeasureSpec(frame.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frame.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        assertEquals(400, frame.getChildAt(0).getMeasuredWidth());
    }
}
