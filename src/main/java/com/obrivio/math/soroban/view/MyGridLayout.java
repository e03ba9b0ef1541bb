/*
 * Lays out item views as a grid of equal cells sized from the view's own width and height, and
 * plays a staggered pop-in animation with a sound per item. computeLayout turns columns, capacity,
 * gap ratios, padding and item ratio into one cell size and gap in pixels. onMeasure measures
 * every item at that size, and onLayout places the cells, centering a short last row and aligning
 * the whole block. Sounds go on a queue that onDetachedFromWindow cancels.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import app.resourceids.ResourceIds;
import app.easing.BackEase;
import app.easing.Easing;
import app.backend.DelayedTaskQueue;
import app.backend.SoundPlayer;
import app.backend.StringUtils;

import java.util.List;
import java.util.Locale;

public class MyGridLayout extends ViewGroup {

    /**
     * Lets a caller pick each item's sound label and the pause before the next item in
     * animateBubbles; a delay of zero or less keeps the default 250 ms.
     */
    public interface SoundProvider {
        public String getLabel(int index);

        public long getDelay(int index);
    }

    /**
     * Items per row; computeLayout returns null for zero or less, so nothing is measured or
     * placed.
     */
    public int columns;

    /**
     * Minimum cell count used for sizing: the larger of this and the item count sets the row count
     * for cell height, so a capacity of 12 in 4 columns sizes cells for 3 rows even when only 2
     * are filled.
     */
    public int itemCapacity;

    // ratio = itemWidth / itemHeight
    public float itemRatio;

    /**
     * Fixed cell height in pixels; above zero it replaces the ratio-based height and the width is
     * left as computed from the columns.
     */
    public float itemHeight;

    // gap between two items relative to the minimum between view width/height
    public float horizontalGap;

    // left and right margin relative to the minimum between view width/height
    public float verticalGap;

    // top and bottom padding relative to the minimum between view width/height
    public float padding;

    public List<? extends View> items;

    public SoundProvider soundProvider;

    public String alignment;

    public View backgroundView;

    public DelayedTaskQueue scheduler;

    public MyGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Returns early in edit mode, so scheduler stays null there. Attribute indices follow
     * ResourceIds.myGridLayoutAttrs. Defaults are one column, ratio 1, no fixed height and zero gaps.
     */
    public final void init(Context context, AttributeSet attrs) {
        if (isInEditMode())
            return;

        setClipChildren(false);
        setClipToPadding(false);

        scheduler = new DelayedTaskQueue();

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.myGridLayoutAttrs);
        columns = a.getInteger(0, 1);
        itemRatio = a.getFloat(4, 1);
        itemHeight = a.getDimension(3, 0);
        horizontalGap = a.getFloat(5, 0);
        verticalGap = a.getFloat(2, 0);
        padding = a.getFloat(6, 0);
        alignment = a.getString(1);

        a.recycle();
    }

    public float getItemRatio() {
        return itemRatio;
    }

    public void setSoundProvider(SoundProvider soundProvider) {
        this.soundProvider = soundProvider;
    }

    public void setBackgroundView(View backgroundView) {
        // Index 0 makes the background the first child, so the items draw above it; the old one is
        // removed first.
        if (this.backgroundView == backgroundView)
            return;
        if (this.backgroundView != null) {
            removeView(this.backgroundView);
            this.backgroundView = null;
        }
        this.backgroundView = backgroundView;
        if (backgroundView != null) {
            addView(backgroundView, 0);
        }
    }

    public void setColumnCount(int columnCount) {
        if (columns == columnCount)
            return;

        columns = columnCount;
        requestLayout();
    }

    public void setItemCapacity(int itemCapacity) {
        if (this.itemCapacity == itemCapacity)
            return;

        this.itemCapacity = itemCapacity;
        requestLayout();
    }

    /**
     * Only stores the value; it takes effect on the next measure and layout pass requested by some
     * other change.
     */
    public void setItemRatio(float ratio) {
        this.itemRatio = ratio;
    }

    public void setItems(List<? extends View> items) {
        // Compared by identity, so passing the same list again after changing it neither re-adds
        // children nor requests layout.
        if (this.items == items)
            return;

        if (this.items != null) {
            for (View m : this.items) {
                removeView(m);
            }
        }
        this.items = items;
        for (View m : this.items) {
            addView(m);
        }
        requestLayout();
    }

    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending bubble sounds so none play after the view leaves the window. Edit mode
        // has no scheduler.
        if (scheduler != null) scheduler.cancelAll();
    }

    public static class LayoutMetrics {
        public int width, height, gap;
        // number of rows
        public int rowCount;
    }

    /**
     * Returns cell size and gap in pixels for a wm by hm area, or null with no columns, no items
     * or a ratio of zero or less; negative ratios count as zero. Example: wm 1000, hm 600, 4
     * columns, 6 items, horizontalGap 0.02, verticalGap and padding 0.05, ratio 1: g 12, gv 30, p
     * 30, iw = (1000 - 60 - 36) / 4 = 226, two rows give ih = (600 - 60 - 12) / 2 = 264.
     */
    public final LayoutMetrics computeLayout(int wm, int hm) {

        if (columns <= 0 || items == null || items.size() == 0)
            return null;

        if (itemRatio <= 0)
            return null;

        final int itemCount = items.size();
        int capacity = Math.max(itemCount, itemCapacity);
        int windowMinSize = Math.min(wm, hm);

        float ratioVertical = Math.max(verticalGap, 0), ratioHorizontal = Math.max(horizontalGap, 0), ratioPadding = Math.max(padding, 0);
        // compute gaps in pixels
        float g = ratioHorizontal * windowMinSize;
        float gv = ratioVertical * windowMinSize;
        float p = ratioPadding * windowMinSize;

        float iw, ih;

        int columnCount, rowCount;

        if (columns > 0) {
            iw = (wm - 2 * gv - (columns - 1) * g) / (float) columns;
            ih = -1;
            columnCount = columns;
            // Ceiling division: 6 cells in 4 columns give 5 / 4 + 1 = 2 rows.
            rowCount = (capacity - 1) / columns + 1;
        } else {
            columnCount = 1;
            rowCount = (capacity - 1) / columnCount + 1;
            iw = wm - 2 * gv;
            ih = -1;
        }

        if (itemHeight > 0) {
            ih = itemHeight;
        } else {
            // ratio
            ih = (hm - 2 * p - (rowCount - 1) * g) / rowCount;
            // Shrinks whichever side is too large so the cell keeps itemRatio; in the example 226
            // / 264 is below 1, so ih becomes 226. The item gap g also separates rows.
            if (iw / ih > itemRatio) {
                iw = ih * itemRatio;
            } else {
                ih = iw / itemRatio;
            }
        }

        LayoutMetrics metrics = new LayoutMetrics();
        metrics.width = Math.round(iw);
        metrics.height = Math.round(ih);
        metrics.gap = Math.round(g);
        // Counts only rows that hold items, unlike the capacity-based count above; onLayout sizes
        // the block from it.
        metrics.rowCount = (itemCount - 1) / columnCount + 1;

        return metrics;
    }

    /**
     * Aligns the block of filled rows and places each item in its cell. In the example the block
     * is 4 * 226 + 3 * 12 = 940 by 2 * 226 + 12 = 464, so centering offsets it by 30 and 68.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        if (isInEditMode())
            return;

        int wm = r - l, hm = b - t;

        LayoutMetrics metrics = computeLayout(wm, hm);
        if (metrics == null)
            return;

        // compute overall column/row size
        int cW = columns > 0 ? metrics.width * columns + (columns - 1) * metrics.gap : metrics.width;
        int cH = metrics.rowCount * metrics.height + (metrics.rowCount - 1) * metrics.gap;

        int cDeltaX, cDeltaY;
        // Each axis is chosen on its own; when neither of its keywords matches, that axis is
        // centered.
        if (StringUtils.contains(alignment, "left")) {
            cDeltaX = 0;
        } else if (StringUtils.contains(alignment, "right")) {
            cDeltaX = wm - cW;
        } else {
            cDeltaX = Math.round((wm - cW) / 2);
        }
        if (StringUtils.contains(alignment, "top")) {
            cDeltaY = 0;
        } else if (StringUtils.contains(alignment, "bottom")) {
            cDeltaY = hm - cH;
        } else {
            cDeltaY = Math.round((hm - cH) / 2);
        }

        View backgroundView = this.backgroundView;
        if (backgroundView != null) {
            backgroundView.layout(cDeltaX, cDeltaY, cDeltaX + cW, cDeltaY + cH);
        }

        // place views one by one
        for (int i = 0; i < items.size(); i++) {

            int row, col;
            int ix;
            if (columns > 0) {
                row = i / columns;
                col = i % columns;
                ix = col * metrics.width + col * metrics.gap;
            } else {
                ix = 0;
                row = i;
            }

            int iy = row * metrics.height + row * metrics.gap;
            if (columns > 0) {
                // Items in this row: with 6 items in 4 columns, row 1 holds min(6, 8) - 4 = 2.
                int itemCountInCurrentRow = Math.min(items.size(), (row + 1) * columns);
                itemCountInCurrentRow -= row * columns;

                // Shifts a short row by half the width of its missing cells, (226 + 12) * (4 - 2)
                // / 2 = 238 pixels in the example; full rows get zero.
                ix += Math.round((metrics.width + metrics.gap) * (columns - itemCountInCurrentRow) / 2);
            }

            View item = items.get(i);
            item.layout(ix + cDeltaX, iy + cDeltaY, ix + metrics.width + cDeltaX, iy + metrics.height + cDeltaY);
        }
    }

    /**
     * The group's own size comes from super; each item is then measured at exactly the cell size
     * onLayout will give it.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wm = MeasureSpec.getSize(widthMeasureSpec);
        int hm = MeasureSpec.getSize(heightMeasureSpec);
        LayoutMetrics metrics = computeLayout(wm, hm);
        if (metrics == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).measure(MeasureSpec.makeMeasureSpec(metrics.width,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(metrics.height,
                    MeasureSpec.EXACTLY));
        }
    }

    /**
     * Scales each item to 1 over 500 ms with a back-ease overshoot, starting at delay, and
     * schedules its sound for the same moment, labelled bubble1, bubble2 and so on by default.
     * Returns the sum of the steps plus 500, excluding the incoming delay: three items with
     * default steps give 750 + 500 = 1250 ms.
     */
    public long animateBubbles(long delay) {
        if (items == null || items.size() == 0)
            return 0;

        long total = 0;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View m = items.get(i);
            AnimationBuilder builder = ViewAnimator.animate(m);
            builder.property("scaleX", 1);
            builder.property("scaleY", 1);
            builder.startDelay(delay);
            builder.duration(500);
            BackEase easing = new BackEase(Easing.EasingMode.EaseOut);
            easing.amplitude = 0.4f;
            builder.interpolator(easing);
            builder.start();

            String label;
            if (soundProvider == null) {
                label = String.format(Locale.ROOT, "bubble%d", i + 1);
            } else {
                label = soundProvider.getLabel(index);
            }

            scheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoundPlayer.instance.playSound(label);
                }
            }, delay);

            // Default step between items; a provider can replace it only with a positive value.
            long d = 250;
            if (soundProvider != null) {
                long customDelay = soundProvider.getDelay(index);
                if (customDelay > 0)
                    d = customDelay;
            }

            delay += d;
            total += d;
        }

        return total + 500;
    }
}
