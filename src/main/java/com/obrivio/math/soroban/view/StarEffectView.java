/*
 * Shows a repeating sparkle effect: every 300 ms one of four star views moves to a random opaque
 * pixel of the parent's first child, spins once, fades in, holds and blinks out. animateStar
 * queues its next run before anything else, so the loop continues until onDetachedFromWindow
 * cancels the queue or the detached flag is set. Stars take turns by index, and each star's 850 ms
 * fade sequence ends before its next turn 1200 ms later.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.obrivio.math.soroban.R;

import app.backend.DelayedTaskQueue;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.Random;

public class StarEffectView extends FrameLayout {

    public View[] stars = new View[4];

    public int index;
    /**
     * Set by removeDetachedView; once it is true, animateStar returns at once and stops
     * rescheduling.
     */
    public boolean detached;

    public DelayedTaskQueue timer;

    public View container;

    public void animateStar() {

        if(detached) {
            return;
        }

        Random random = new Random();

        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateStar();
            }
        }, 300);

        // Wraps index into 0..3 here because it is incremented at the end of each run.
        index = index % stars.length;

        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        // Before measurement this run is skipped, but the next run is already queued, so the loop
        // waits until the view has a size.
        if(parentHeight <= 0 || parentWidth <= 0) {
            return;
        }

        PointF xy = getNonTransparentPoint();

        // Duration 0 jumps the star straight to the chosen point.
        stars[index].animate()
                .translationX((int) xy.x)
                .translationY((int) xy.y)
                .setDuration(0)
                .start();

        AnimationBuilder rotation = ViewAnimator.animate(stars[index]);
        rotation.property("rotation", 0f, 360f);
        rotation.duration(1000);
        rotation.interpolator(new LinearInterpolator());
        rotation.start();

        AnimationBuilder appear = ViewAnimator.animate(stars[index]);
        appear.property("alpha", 1f);
        float[] fullScale = {1f};
        appear.property("scaleX", fullScale);
        appear.property("scaleY", fullScale);
        appear.duration(150);
        AnimationBuilder hold = appear.thenAnimate(stars[index]);
        hold.property("alpha", 1f);
        hold.duration(200);
        AnimationBuilder blink = hold.thenAnimate(stars[index]);
        // The flicker ends at alpha 0.01 together with the scale, the same near-invisible state
        // that init sets.
        blink.property("alpha", 1f, 0f, 1f, 0f, 1f, 0.01f);
        float[] hiddenScale = {0.01f};
        blink.property("scaleX", hiddenScale);
        blink.property("scaleY", hiddenScale);
        blink.duration(500);
        blink.start();
        index++;
    }

    public StarEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StarEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(final Context context) {
        timer = new DelayedTaskQueue();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = inflater.inflate(R.layout.view_star_effect, null);
        stars[0] = container.findViewById(R.id.image_star_1);
        stars[1] = container.findViewById(R.id.image_star_2);
        stars[2] = container.findViewById(R.id.image_star_3);
        stars[3] = container.findViewById(R.id.image_star_4);
        for(View star : stars) {
            star.setAlpha(0.01f);
            star.setScaleX(0.01f);
            star.setScaleY(0.01f);
        }
        addView(container);

        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Copies the parent's first child into a bitmap and samples random points within this view's
     * measured size until one has alpha above 10 of 255. After 101 tries it gives up and keeps the
     * last point. The result is an offset from this view's center: with width 200, randX 150
     * becomes 50.
     */
    public PointF getNonTransparentPoint() {

        Random random = new Random();
        ViewGroup parent = (ViewGroup) getParent();

        View child = parent.getChildAt(0);
        child.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(child.getDrawingCache());
        child.setDrawingCacheEnabled(false);

        boolean valid = false;
        int randX = 0;
        int randY = 0;

        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        int count = 0;

        do {
            count++;
            randX = random.nextInt(parentWidth);
            randY = random.nextInt(parentHeight);
            if(Color.alpha(bitmap.getPixel(randX, randY)) > 10) {
                valid = true;
            }
        } while(!valid && count <= 100);

        return new PointF(-parentWidth / 2 + randX, -parentHeight / 2 + randY);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts the self-rescheduling star loop.
        animateStar();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the queued star runs.
        timer.cancelAll();
    }

    @Override
    public void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);

        detached = true;
    }
}
