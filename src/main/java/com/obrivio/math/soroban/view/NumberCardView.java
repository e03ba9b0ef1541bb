/*
 * Shows an integer as columns of beads, one per decimal digit, units first: a five-bead when the
 * digit is 5 or more and one to four one-beads for the rest. setValue picks a layout with one to
 * four columns from the value's size, inflates it only when that choice changes, then sets each
 * bead's visibility.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrivio.math.soroban.R;

public class NumberCardView extends FrameLayout {

    public int value;

    public int layoutResId;

    public NumberCardView(Context context) {
        super(context);
    }

    public NumberCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;

        // Values of 1000 and above use the four-column layout; digits above the thousands have no
        // column.
        int layoutIdToInflate = R.layout.view_number_card_4;
        if (value < 10) {
            layoutIdToInflate = R.layout.view_number_card_1;
        } else if (value < 100) {
            layoutIdToInflate = R.layout.view_number_card_2;
        } else if (value < 1000) {
            layoutIdToInflate = R.layout.view_number_card_3;
        }

        if (layoutIdToInflate != this.layoutResId) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(layoutIdToInflate, null);
            this.removeAllViews();
            this.addView(layout);
        }

        this.layoutResId = layoutIdToInflate;

        int[] columnIds = new int[] {
                R.id.column_view_1, R.id.column_view_10, R.id.column_view_100, R.id.column_view_1000
        };
        // Example: 37 gives units 7, shown as the five-bead plus beads 1 and 2, then tens 3, shown
        // as beads 1 to 3.
        int tmp = value;
        for (int i = 0; i < columnIds.length; i++) {
            View column = findViewById(columnIds[i]);
            if (column != null) {

                int remainder = tmp % 10;
                int five = remainder >= 5 ? 5 : 0;
                int single = remainder % 5;

                View item1 = column.findViewById(R.id.number_1);
                View item2 = column.findViewById(R.id.number_2);
                View item3 = column.findViewById(R.id.number_3);
                View item4 = column.findViewById(R.id.number_4);
                View item5 = column.findViewById(R.id.number_5);

                item1.setVisibility(single >= 1 ? VISIBLE : INVISIBLE);
                item2.setVisibility(single >= 2 ? VISIBLE : INVISIBLE);
                item3.setVisibility(single >= 3 ? VISIBLE : INVISIBLE);
                item4.setVisibility(single >= 4 ? VISIBLE : INVISIBLE);
                item5.setVisibility(five == 5 ? VISIBLE : INVISIBLE);

                // The next digit is taken only after a column is found, so digits fill the columns
                // present in units-first order.
                tmp /= 10;
            }
        }
    }
}
