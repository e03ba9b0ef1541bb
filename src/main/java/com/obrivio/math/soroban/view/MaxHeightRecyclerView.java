package com.obrivio.math.soroban.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.resourceids.ResourceIds;

/**
 * RecyclerView whose height is capped by the first attribute in ResourceIds.maxHeightRecyclerViewAttrs.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeight;
    
    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.maxHeightRecyclerViewAttrs);
        // Defaults to 0, meaning no cap. match_parent and wrap_content come back negative and also
        // leave it uncapped.
        maxHeight = ta.getLayoutDimension(0, maxHeight);
        ta.recycle();
    }
    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.maxHeightRecyclerViewAttrs);
        maxHeight = ta.getLayoutDimension(0, maxHeight);
        ta.recycle();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        if (maxHeight > 0) {
            // The cap applies on top of the parent's limit: the smaller of the two holds, and an
            // exact height stays exact.
            int mode = MeasureSpec.getMode(heightSpec);
            int size = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightSpec));
            heightSpec = MeasureSpec.makeMeasureSpec(size, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
