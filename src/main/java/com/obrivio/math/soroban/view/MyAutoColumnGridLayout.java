/*
 * Before each measure, picks the column count whose grid shape best matches the space offered,
 * stores it in columns, then lets MyGridLayout measure.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyAutoColumnGridLayout extends MyGridLayout {

    public MyAutoColumnGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoColumnGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Offered width/height divided by getItemRatio, which gives the wanted columns-to-rows
        // shape counted in items.
        float whRatio = (float) (MeasureSpec.getSize(widthSpec) / (float) MeasureSpec.getSize(heightSpec)) / getItemRatio();

        int count = getItemCount();

        // Pick the column count whose grid shape best matches the available aspect ratio
        float minError = 100;
        int col = 1;
        for (int i=1; i<20; i++) {

            if (i>count) break;
            // Skips layouts that would leave a single item alone in the last row: 3 columns for 4
            // items, 4 columns for 5.
            if (count == 4 && i == 3) continue;
            if (count == 5 && i == 4) continue;
            int rowTMP = count/i;
            if (rowTMP*i < count) rowTMP ++;
            
            // Rows are the ceiling of count/i. For 6 items and whRatio 1.4, 3 columns give 2 rows
            // and a ratio of 1.5, the smallest error (0.1), so col=3. With no items, the loop
            // stops at once and col stays 1.
            float ratioTMP =  (float)i/rowTMP;

            float error = ratioTMP - whRatio;
            if (Math.abs(error) < minError) {
                minError = Math.abs(error);
                col  = i;
            }
        }

        columns = col;

        super.onMeasure(widthSpec, heightSpec);
    }
}
