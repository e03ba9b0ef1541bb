/*
 * Shows a vertical sum. setData parses an expression such as "12-5+3" into signed operands, writes
 * one per row and puts the total in a nearly invisible sum row. Text size comes from the view
 * height divided by the operand count. setData sizes the text from the measured height, and
 * onLayout sizes it again after every height change; onLayout also fades the view in and then
 * widens the line. initViews must run first, as both constructors ensure.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.obrivio.math.soroban.R;

import java.util.ArrayList;
import java.util.List;

public class MathView extends FrameLayout {

    public int lastHeight;

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    public TextView sumText;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;
    public TextView text5;
    public TextView text6;
    public View lineView;
    public TextView[] textViews;
    public LayoutInflater inflater;
    public List<Integer> operands = new ArrayList<>();

    public final void initViews(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_math, null);
        text1 = rootView.findViewById(R.id.text_1);
        text2 = rootView.findViewById(R.id.text_2);
        text3 = rootView.findViewById(R.id.text_3);
        text4 = rootView.findViewById(R.id.text_4);
        text5 = rootView.findViewById(R.id.text_5);
        text6 = rootView.findViewById(R.id.text_6);
        sumText = rootView.findViewById(R.id.text_0);
        textViews = new TextView[]{sumText, text1, text2, text3, text4, text5, text6};
        lineView = rootView.findViewById(R.id.line_view);

        addView(rootView);
    }

    /**
     * The expression must start with a digit and hold at most six operands. An empty string or a
     * leading sign hands parseInt an empty string and it throws, and a seventh operand runs past
     * textViews.
     */
    public void setData(String exp) {
        // A trailing '+' makes the loop below flush the last operand
        exp = exp + "+";

        operands = new ArrayList<>();
        StringBuilder tempNumber = new StringBuilder();
        for (int i = 0; i < exp.length(); i++) {
            char c = exp.charAt(i);
            // On a sign, the pending digits become an operand. A '-' is then kept as the first
            // character of the next number, so "12-5+3" yields 12, -5 and 3.
            if (c == '+' || c == '-') {
                operands.add(Integer.parseInt(tempNumber.toString()));
                tempNumber.setLength(0);
            }
            if (c != '+') {
                tempNumber.append(c);
            }
        }

        // The signed total: 10 in the example.
        int value = 0;
        for (int i=0; i<operands.size(); i++) {
            textViews[i+1].setText("" + operands.get(i));
            value += operands.get(i);
        }
        sumText.setText("" + value);
        // Kept nearly transparent so the answer is laid out but hidden.
        sumText.setAlpha(0.001f);

        highlightIndex = -1;

        for (int i = 1; i < textViews.length; i++) {
            // Row i shows operand i-1, and rows beyond the operand count are GONE.
            textViews[i].setVisibility(i <= operands.size() ? VISIBLE : GONE);
        }

        for (int i = 0; i < textViews.length; i++) {
            // Each row gets 70% of one share, where the height is split into operands+2 shares by
            // integer division. For 600 px and 3 operands: 600/5=120, then ×0.7 gives 84 px.
            // Before the first measure the height is 0, so the size stays 0 until onLayout
            // resizes.
            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getMeasuredHeight() / (operands.size() + 2) * 0.7f);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only on a height change, so ordinary relayouts don't restart the fade-in.
        if (lastHeight != bottom - top) {
            lastHeight = bottom - top;
            
            setAlpha(0);
            lineView.setScaleX(1);
            // Fades from 0.01 to 1 over 1.5 s, then stretches the line to twice its width over 0.3
            // s.
            ViewAnimator.animate(this)
                    .property("alpha", 0.01f, 1.0f)
                    .duration(1500)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            ViewAnimator.animate(lineView)
                                    .property("scaleX", 2.0f)
                                    .duration(300)
                                    .start();
                        }
                    })
                    .start();

            Handler handler = new Handler();
            List<Runnable> runnables = new ArrayList<Runnable>();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    for (int i = 1; i < textViews.length; i++) {
                        textViews[i].setVisibility(i <= operands.size() ? VISIBLE : GONE);
                    }

                    if (operands.size() > 0) {
                        for (int i = 0; i < textViews.length; i++) {
                            // Same formula as in setData, but using the new layout height.
                            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottom - top) / (operands.size() + 2) * 0.7f);
                        }
                    }
                    // Line thickness follows one row share over 150: a 120 px share gives a scale
                    // of 0.8.
                    lineView.setScaleY((bottom - top) / (operands.size() + 2) / 150.0f);
                    lineView.setScaleX(1f);
                }
            };
            runnables.add(runnable);
            // Deferred by 100 ms on a Handler bound to the calling thread's looper.
            handler.postDelayed(runnable, 100);
        }
    }

    public int highlightIndex;
}
