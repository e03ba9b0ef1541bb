/*
 * Up/down number picker: inflates a header, a value text and two buttons, reads the header, bounds
 * and start value from XML attributes, and steps the value by one per click within the bounds.
 * Each setValue updates the text and notifies the listener.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

import app.resourceids.ResourceIds;
import app.touch.TouchFeedback;

public class NumberChooserView extends FrameLayout {

    /**
     * Neither setValue nor the bound setters clamp this; only the buttons keep it between minValue
     * and maxValue.
     */
    public int value;

    public int maxValue;

    public int minValue;

    public TextView valueText;

    public LayoutInflater inflater;

    public interface OnValueChangedListener {
        void onValueChanged(NumberChooserView view, int value);
    }

    public OnValueChangedListener listener;

    public NumberChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NumberChooserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.view_number_chooser, null);

        // The header is set once here; valueText is kept for later updates.
        TextView header = layout.findViewById(R.id.text_header);
        valueText = layout.findViewById(R.id.text_value);

        // Indices follow ResourceIds.numberChooserViewAttrs. Defaults are min 0 and max 10, with the start
        // value at the midpoint: (0 + 10) / 2 = 5. finally recycles the array even if a setter
        // throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.numberChooserViewAttrs, defStyle, 0);

        try {
            header.setText(array.getString(0));
            minValue = array.getInt(2, 0);
            maxValue = array.getInt(1, 10);
            value = array.getInt(3, (minValue + maxValue) / 2);
            valueText.setText("" + value);
        } finally {
            array.recycle();
        }

        this.addView(layout);

        setClipChildren(false);
        setClipToPadding(false);

        View buttonUp = layout.findViewById(R.id.button_up);
        View buttonDown = layout.findViewById(R.id.button_down);

        TouchFeedback.attachPressFeedbackAll(buttonUp, buttonDown);

        // At maxValue a click does nothing, so the listener fires only for real steps.
        buttonUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (value < maxValue) {
                    setValue(value + 1);
                }
            }
        });

        // Mirrors the up button, stopping at minValue.
        buttonDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (value > minValue) {
                    setValue(value - 1);
                }
            }
        });
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getValue() {
        return value;
    }

    public void setListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Changing a bound leaves the current value and its text as they are.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /**
     * Called by both buttons and by callers; the listener hears of every call, even with an
     * unchanged value, but not of the start value set in init.
     */
    public void setValue(int value) {
        this.value = value;
        valueText.setText("" + value);

        if (listener != null) {
            listener.onValueChanged(this, value);
        }
    }
}
