/*
 * Shows problem numbers as a column of text rows, up to five high, and moves a highlight through
 * them. setProblems fills the row texts and visibility; onLayout and updateSizes give each row its
 * share of the height, a matching text size and vertical offset; setSelectedIndex scrolls the rows
 * up one step and recolors them.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrivio.math.soroban.R;

import java.util.ArrayList;
import java.util.List;

public class NumberListView extends FrameLayout {

    /**
     * Built once from the children of content_view; problems must not outnumber them.
     */
    public TextView[] digitViews;

    public List<Integer> problems;

    public int selectedIndex;

    public LayoutInflater inflater;

    /**
     * For an index above 2 and below size - 2 the whole column slides up one fifth of the height,
     * the row three above fades out and the row two below fades in; index 3 of 8 fades row 0 and
     * shows row 5. Rows are then recolored, the selected one and the one just before each with its
     * own color, and 500 ms later only the selected one stays highlighted.
     */
    public void setSelectedIndex(final int _index) {
        selectedIndex = _index;

        if(_index > 2 && _index < problems.size() - 2) {
            for(int i = 0; i < digitViews.length; i++) {
                // A fifth of the height is one row when five rows are shown.
                digitViews[i].animate().translationYBy(-getMeasuredHeight()/5)
                        .setDuration(200).start();
            }

            int i = selectedIndex-3;
            if(i>=0) {
                digitViews[i].animate().alpha(0)
                        .setDuration(200).start();
            }

            i = selectedIndex+2;
            if(i<=problems.size()-1) {
                digitViews[i].animate().alpha(1)
                        .setDuration(200).start();
            }
        }
        // Recoloring covers indexes 0 to size inclusive; index equal to size marks only the last
        // row, as the one just before.
        if(_index >=0 && _index <= problems.size()) {
            for(int i=0; i<problems.size(); i++) {
                digitViews[i].setTextColor(_index == i ? Color.parseColor("#FFF200") : _index == i + 1 ? Color.parseColor("#2DFF1D") : Color.WHITE);
            }

            Handler handler = new Handler();
            List<Runnable> tasks = new ArrayList<>();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for(int i=0; i<problems.size(); i++) {
                        digitViews[i].setTextColor(_index == i ? Color.parseColor("#FFF200") : Color.WHITE);
                    }
                }
            };
            tasks.add(task);
            handler.postDelayed(task, 500);
        }
    }

    public NumberListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public NumberListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_number_list, null);

        ViewGroup container = layout.findViewById(R.id.content_view);
        int count = container.getChildCount();
        digitViews = new TextView[count];

        for(int i=0; i<count; i++) {
            digitViews[i] = (TextView)container.getChildAt(i);
        }

        this.addView(layout);
    }

    /**
     * Puts rows at their resting places: with height 500 and 5 rows, each row is 100 px high with
     * 70 px text, row i starts at i * 100, and rows past the fifth are nearly transparent.
     */
    public void updateSizes() {
        // At most 5 rows share the height, as in onLayout. With no problems there is nothing to
        // size.
        int itemCount = Math.min(problems.size(), 5);
        if (itemCount == 0) return;
        int height = getMeasuredHeight();
        int top = 0;
        for(int i = 0; i< digitViews.length; i++) {
            digitViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (top+height)/itemCount*0.7f);
            // relayout
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)digitViews[i].getLayoutParams();
            lp.matchConstraintPercentHeight = 1f / itemCount;
            digitViews[i].setLayoutParams(lp);
            digitViews[i].setTranslationY(top+height*i/itemCount);
            digitViews[i].setAlpha(i < itemCount ? 1 : 0.01f);
        }
    }

    public List<Integer> getProblems() {
        return problems;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Edit mode shows five sample numbers.
        if (isInEditMode()) {
            problems = new ArrayList<>();
            problems.add(1);
            problems.add(2);
            problems.add(3);
            problems.add(4);
            problems.add(5);
        }

        if (problems == null) {
            problems = new ArrayList<>();
        }
        int itemCount = problems.size();
        int maxItemCount = 5;
        itemCount = Math.min(itemCount, maxItemCount);

        // Sizes are applied only when the bounds change; the translations set here replace any
        // scroll made by setSelectedIndex.
        if(changed) {
            for(int i = 0; i< digitViews.length; i++) {
                digitViews[i].setVisibility(i < problems.size() ? VISIBLE : GONE);
            }
            // Guards the division by itemCount.
            if(problems.size()>0) {
                for(int i = 0; i< digitViews.length; i++) {
                    digitViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottom-top)/itemCount*0.7f);
                    // relayout
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)digitViews[i].getLayoutParams();
                    lp.matchConstraintPercentHeight = 1f / itemCount;
                    digitViews[i].setLayoutParams(lp);
                    digitViews[i].setTranslationY((bottom-top)*i/itemCount);
                }
            }
        }
    }

    /**
     * Texts are set only for the given problems and later rows are hidden; sizes are not
     * recomputed here.
     */
    public void setProblems(List<Integer> problems) {
        this.problems = problems;

        for (int i = 0; i < problems.size(); i++) {
            digitViews[i].setText("" + problems.get(i));
        }

        for (int i = 0; i < digitViews.length; i++) {
            digitViews[i].setVisibility(i < problems.size() ? VISIBLE : GONE);
        }

        invalidate();
    }
}
