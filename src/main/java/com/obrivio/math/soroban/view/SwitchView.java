/*
 * Builds a segmented selector with one equal-width button for each entry of a text-array
 * attribute. A bubble sized to 1/n of the width slides under the chosen button. Clicks and
 * setPosition update position, notify the listener and move the bubble by translationX equal to
 * button width times index. A click sets the animating flag and queues a SwitchViewResetTask,
 * given this view, for 600 ms, the length of the bubble slide. While the flag is set, clicks
 * return early and dispatchTouchEvent refuses all touches.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrivio.math.soroban.R;

import app.resourceids.ResourceIds;
import app.backend.DelayedTaskQueue;
import app.backend.SoundPlayer;
import app.easing.BackEase;
import app.easing.Easing;
import app.touch.SwitchViewResetTask;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class SwitchView extends FrameLayout {

    public LayoutInflater inflater;

    /**
     * Index of the selected button, starting at the first (0).
     */
    public int position = 0;

    /**
     * While true, every touch is refused; only a click here sets it.
     */
    public boolean animating;

    public LinearLayout buttonContainer;

    public View bubble;

    public OnPositionChangeListener listener;

    public DelayedTaskQueue handler = new DelayedTaskQueue();

    public interface OnPositionChangeListener {

        void onPositionChanged(SwitchView switchView, int prevPos, int pos);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public final void init(final Context context, AttributeSet attrs, int defStyle) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.view_switch, null);

        buttonContainer = root.findViewById(R.id.button_container);
        TextView header = root.findViewById(R.id.text_header);

        bubble = root.findViewById(R.id.mode_bubble);

        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bubble.getLayoutParams();

        // Index 0 of the styled attributes holds the button labels and index 1 the header text.
        // The TypedArray is recycled in the finally block even if reading fails.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.switchViewAttrs, defStyle, 0);

        try {
            CharSequence[] buttonText = typedArray.getTextArray(0);

            if(buttonText != null) {

                for(int i = 0; i < buttonText.length; i++) {

                    final Button button = (Button) inflater.inflate(R.layout.view_switch_button, null);
                    button.setText(buttonText[i]);
                    // Width 0 with weight 1 splits the container width equally among the buttons.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    layoutParams.gravity = Gravity.CENTER;
                    button.setLayoutParams(layoutParams);

                    buttonContainer.addView(button);

                    final int buttonIndex = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A click during the slide is ignored.
                            if(animating) {
                                return;
                            }

                            animating = true;

                            // Queued before the position check, so even a click on the current
                            // button plays the sound and blocks touches for 600 ms.
                            handler.postDelayed(new SwitchViewResetTask(SwitchView.this), 600);

                            SoundPlayer.instance.playSound("button");

                            if(buttonIndex != position) {
                                int prevPos = position;
                                position = buttonIndex;
                                if(listener != null) {
                                    // The listener runs before the bubble starts moving.
                                    listener.onPositionChanged(SwitchView.this, prevPos, position);
                                }
                                AnimationBuilder builder = ViewAnimator.animate(bubble);
                                // The bubble offset is button width times index: with 120 px
                                // buttons, index 2 moves it to 240 px.
                                builder.property("translationX", button.getMeasuredWidth() * buttonIndex);
                                builder.interpolator(new BackEase(Easing.EasingMode.EaseOut));
                                builder.duration(600);
                                builder.start();
                            }
                        }
                    });
                }
                // With three labels the bubble takes one third of the constrained width, the same
                // as one button.
                params.matchConstraintPercentWidth = 1.0f / buttonText.length;
                bubble.setLayoutParams(params);
            }
            header.setText(typedArray.getString(1));
        } finally {
            typedArray.recycle();
        }

        addView(root);
        setClipChildren(false);
        setClipToPadding(false);
    }


    public int getPosition() {
        return position;
    }

    public void setListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning false during the slide keeps touches from reaching the buttons.
        if(animating) {
            return false;
        }

        // A disabled switch, or an exception thrown during dispatch, also refuses the touch.
        try {
            if(isEnabled()) {
                return super.dispatchTouchEvent(ev);
            } else {
                return false;
            }
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Selects position from code. It notifies the listener but plays no click sound and sets no
     * animating lock; passing the current position does nothing.
     */
    public void setPosition(final int position) {

        if(this.position != position) {

            int prevPos = this.position;
            this.position = position;
            if(listener != null) {
                listener.onPositionChanged(SwitchView.this, prevPos, position);
            }

            final View child = buttonContainer.getChildAt(position);
            AnimationBuilder builder = ViewAnimator.animate(child);
            // waitForHeight holds the zero-length animation until the child is laid out, so onStop
            // reads the child's measured width even when called before the first layout.
            builder.waitForHeight();
            builder.duration(0);
            builder.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    AnimationBuilder bubbleBuilder = ViewAnimator.animate(bubble);
                    bubbleBuilder.property("translationX", child.getMeasuredWidth() * position);
                    bubbleBuilder.interpolator(new BackEase(Easing.EasingMode.EaseOut));
                    bubbleBuilder.duration(600);
                    bubbleBuilder.start();
                }
            });
            builder.start();
        }
    }
}
