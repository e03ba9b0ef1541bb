/*
 * Holds one inflated digit layout chosen by setCount and writes text into its numbered slots
 * through setDigit.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

public class NumberGroupView extends FrameLayout {

    /**
     * Starts at -1 so any first setCount, including 0, runs the layout choice.
     */
    public int count = -1;

    public View digitLayout;

    public String label;

    public int layoutRes;

    /** The text a game hides behind "?", and its slot. */
    public String hiddenText;
    public int hiddenIndex;

    public NumberGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * index 0 to 5 selects a slot; setCount must already have inflated a layout that contains that
     * slot.
     */
    public void setDigit(int index, String value) {
        int[] textIds = new int[] {
                R.id.number_1,
                R.id.number_2,
                R.id.number_3,
                R.id.number_4,
                R.id.number_5,
                R.id.number_6
        };

        View view = digitLayout.findViewById(textIds[index]);
        ((TextView)view).setText(value);
    }

    /**
     * Counts 3, 5 and 0 select a layout; any other count is recorded but keeps the current layout,
     * and a repeat call with the same count returns early.
     */
    public void setCount(int count) {
        if (this.count == count) {
            return;
        } else {
            this.count = count;
        }

        int layoutId = 0;
        if (count == 3) {
            layoutId = R.layout.view_number_group_3;
        }

        if (count == 5) {
            layoutId = R.layout.view_number_group_5;
        }

        if (count == 0) {
            layoutId = R.layout.view_number_group_math;
        }

        // The new layout replaces all children.
        if (layoutId != 0) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            digitLayout = inflater.inflate(layoutId, null);
            removeAllViews();
            addView(digitLayout);
        }
    }
}
