/*
 * Draws a two-rod soroban whose beads the user drags to build a two-digit number, kept in value
 * and shown in valueText. Each rod is one row of beads, holding four lower beads in columns 0 to 3
 * and one upper bead in column 4. Row 0 is the ones digit and row 1 the tens. Touch listeners set
 * up in setupSoroban move bead views by translationY. On release they call adjustDigit for lower
 * beads or snapDigit for the upper bead; both rewrite one decimal digit of value and notify the
 * listener. setValueAnimated goes the other way, laying out beads from a number, and runs again on
 * each layout change because bead travel depends on measured width.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

import app.backend.AppSettings;
import app.backend.AppUtils;
import app.backend.SoundPlayer;

import app.text.builder.util.BuilderUtils;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SorobanView extends FrameLayout {

    public LayoutInflater inflater;

    /**
     * Indexed [rod][column]. Row 0 is the ones rod and row 1 the tens rod; columns 0 to 3 are
     * lower beads worth 1 each, and column 4 is the upper bead worth 5.
     */
    public ImageView[][] beads = new ImageView[2][5];

    public TextView valueText;

    public OnValueChangeListener listener;

    /**
     * Maps a rod index to the lower bead now being dragged on it, so a second bead on the same rod
     * is refused until the first drag ends; reset clears it.
     */
    public Map<Integer, View> activeTouches = new HashMap<>();

    /**
     * Number shown by the beads; only its lower two decimal digits map to rods.
     */
    public int value = 0;

    /**
     * Called only when a bead drag changes value, with the values before and after; reset and
     * setValueAnimated change value without calling it.
     */
    public interface OnValueChangeListener {

        void onValueChanged(SorobanView view, int oldValue, int newValue);
    }

    public SorobanView(Context context) {
        super(context);
        init(context);
    }

    public SorobanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SorobanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here. The inflated layout must be added before setupSoroban, because
     * its findViewById calls search this view's children. Clipping is turned off so beads moved
     * past their slots stay visible.
     */
    public final void init(final Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.view_soroban, null);
        addView(root);

        setClipChildren(false);
        setClipToPadding(false);

        setupSoroban(context);
    }

    /**
     * Returns every bead, upper and lower, to translation 0 over 100 ms and sets value to 0
     * without calling the listener. Clearing activeTouches first frees any rod that a cut-short
     * drag had locked.
     */
    public void reset() {
        activeTouches.clear();
        SoundPlayer.instance.playSound("reset");
        for(ImageView[] bl : beads) {
            for(ImageView bead : bl) {
                AnimationBuilder builder = ViewAnimator.animate(bead);
                builder.property("translationY", 0f);
                builder.duration(100);
                builder.start();
            }
        }
        value = 0;
        valueText.setText("0");
    }

    /**
     * Sets the count of raised lower beads on rod index to offset (0 to 4), keeping that rod's 5
     * part and every other digit. An offset outside 0..4 changes nothing, but the text is still
     * refreshed and the move sound still plays.
     */
    public void adjustDigit(int index, int offset) {
        final int prev = value;
        if(offset >= 0 && offset <= 4) {
            int oldVal = value;
            // Shifts the wanted digit down to the ones place; the % 5 below then gives the
            // lower-bead count, since 10 is a multiple of 5.
            for(int i = 0; i < index; i++) {
                oldVal /= 10;
            }
            oldVal = oldVal % 5;

            if(oldVal == offset) {
                // same value
            } else {
                // Adds the count difference at the rod's place value. Example: value 37, index 0,
                // offset 4 gives oldVal 37 % 5 = 2, so value becomes 37 + (4 - 2) * 1 = 39. With
                // index 1 and offset 1, oldVal is 3 and value becomes 37 + (1 - 3) * 10 = 17.
                value = (int) (value + (offset - oldVal) * Math.pow(10, index));
                if(listener != null && prev != value)
                    listener.onValueChanged(SorobanView.this, prev, value);
            }
        }
        valueText.setText(value + "");
        SoundPlayer.instance.playSound("move");
    }

    /**
     * Sets the upper bead of rod index down (offset 5) or up (offset 0) and keeps the lower-bead
     * count. Any other offset leaves value as it is but still refreshes the text and plays the
     * sound.
     */
    public void snapDigit(int index, int offset) {
        final int prev = value;
        if(offset == 5 || offset == 0) {
            int oldVal = value;
            for(int i = 0; i < index; i++) {
                oldVal /= 10;
            }
            oldVal = oldVal % 10;
            // Reduces the digit to its upper-bead part, 0 or 5; the integer division already drops
            // the fraction before Math.floor runs.
            oldVal = (int) Math.floor(oldVal / 5) * 5;

            if(oldVal == offset) {
                // same
            } else {
                // Example: value 37, index 0, offset 0: digit 7 gives oldVal 5, so value becomes
                // 37 + (0 - 5) * 1 = 32.
                value = (int) (value + (offset - oldVal) * Math.pow(10, index));
                if(listener != null && prev != value)
                    listener.onValueChanged(SorobanView.this, prev, value);
            }
        }
        valueText.setText(value + "");
        SoundPlayer.instance.playSound("move");
    }

    /**
     * Binds themed images to the bead views and installs all touch handling; needs the layout
     * added in init.
     */
    public void setupSoroban(final Context context) {

        // The background drawable is looked up by a name built from "soroban", the theme setting
        // and "_bg2"; getIdentifier returns 0 when no drawable has that name.
        valueText = findViewById(R.id.text_value);
        ((ImageView) findViewById(R.id.soroban_bg)).setImageResource(
                this.getResources().getIdentifier(BuilderUtils.buildName(
                        BuilderUtils.newBuilder("soroban"),  // start builder
                        AppSettings.INSTANCE.themeBg,          // soroban theme
                        "_bg2"),
                        "drawable", context.getPackageName())
        );

        // Upper and lower bead drawables are chosen by appending the theme's upper and lower
        // settings to "soroban_bead".
        int beadTop = this.getResources().getIdentifier(BuilderUtils
                .newBuilder("soroban_bead")
                .append(AppSettings.INSTANCE.themeUpper)
                .toString(), "drawable", context.getPackageName());

        int beadBot = this.getResources().getIdentifier(BuilderUtils
                .newBuilder("soroban_bead")
                .append(AppSettings.INSTANCE.themeLower)
                .toString(), "drawable", context.getPackageName());

        for(int row = 0; row < 2; row++) {
            for(int col = 0; col < 5; col++) {

                // View ids are "bead" followed by the rod and the column, each counted from 1, so
                // beads[1][4] is the view with id bead25.
                int resID = this.getResources().getIdentifier(BuilderUtils
                        .newBuilder("bead")
                        .append(row + 1)
                        .append(col + 1)
                        .toString(), "id", context.getPackageName());
                beads[row][col] = findViewById(resID);
                // Column 4 is the upper bead and gets the upper drawable; columns 0 to 3 get the
                // lower one.
                beads[row][col].setImageResource(col == 4 ? beadTop : beadBot);
            }
        }

        // Upper-bead handlers: the bead slides down with a positive translationY between 0 and
        // maxTravel. On release it snaps to either end and sets its rod's 5 part.
        for(int row = 0; row < beads.length; row++) {

            final View handle = beads[row][4];
            final int digit = row;
            handle.setOnTouchListener(new OnTouchListener() {

                // to keep track of how much the bead was offset before dragging
                private float touchOffset;

                // maximum allowed bead travel range
                private float maxTravel;

                // only allow bead to snap once per drag
                private boolean snapped;

                @Override
                public boolean onTouch(View v, MotionEvent e) {

                    if(!isEnabled()) {
                        // widget is disabled, return as is
                        return true;
                    }

                    if(e.getPointerCount() > 1) {
                        // multiple fingers detected, consume event
                        return true;
                    }

                    // A new drag stores the gap between the bead's translation and the finger, so
                    // the bead keeps its grip point instead of jumping under the finger. It also
                    // allows one snap for this drag.
                    if(e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                        // touch drag start

                        float start = handle.getTranslationX();
                        float startOffset = e.getRawX();

                        // compute touch offset
                        touchOffset = handle.getTranslationY() - e.getRawY();
                        snapped = false;

                        // Travel is tied to the bead's measured width, the same width / 2.2 that
                        // setValueAnimated uses for a lowered upper bead; a 44 px bead travels 20
                        // px.
                        maxTravel = handle.getMeasuredWidth() / 2.2f;
                        return true;
                    } else {
                        // drag movement

                        if(snapped) {
                            // already snapped for this drag
                            return true;
                        }
                        // Follows the finger, clamped to the slot [0, maxTravel].
                        float translationY = e.getRawY() + touchOffset;
                        if(translationY < 0) {
                            translationY = 0;
                        }
                        if(translationY > maxTravel) {
                            translationY = maxTravel;
                        }

                        // move/snap bead
                        if(e.getAction() == MotionEvent.ACTION_MOVE) {
                            // Duration 0 places the bead at once, so it tracks the finger.
                            handle.animate()
                                    .translationY(translationY)
                                    .setDuration(0)
                                    .start();
                        } else {
                            // drag release
                            AppUtils.vibrate(context);
                            // Any action other than down or move, such as up or cancel, counts as
                            // a release and snaps the bead to the nearer end. With maxTravel 20, a
                            // bead released at 12 goes to 20 and counts 5.
                            handle.animate()
                                    .translationY(translationY > maxTravel / 2 ? maxTravel : 0)
                                    .setDuration(100)
                                    .start();

                            // check if drag already snapped
                            if(!snapped) {

                                // Setting snapped makes later events of this gesture return early
                                // until the next down.
                                snapped = true;

                                if(translationY > maxTravel / 2) {
                                    snapDigit(digit, 5);
                                } else {
                                    snapDigit(digit, 0);
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }



        // Lower-bead handlers for columns 0 to 3. A raised bead sits at minTravel, which is
        // negative, and a resting bead sits at 0. Dragging one bead also moves the neighbours it
        // would push along the rod.
        for(int row = 0; row < beads.length; row++) {

            final int rowIndex = row;

            final View[] rowViews = beads[row];
            for(int col = 0; col < beads[row].length - 1; col++) {

                final int beadIndex = col;
                final View bead = beads[row][col];

                bead.setOnTouchListener(new OnTouchListener() {

                    // to keep track of how much the bead was offset before dragging
                    private float touchOffset;
                    private float minTravel;
                    private float startY;
                    private float startTranslation;

                    // digit original start
                    int touchDigit;
                    int currentDigit;

                    List<Integer> movingBeads = new ArrayList<>();

                    // do not allow dragging if touch locked
                    private boolean dragging;

                    @Override
                    public boolean onTouch(View v, MotionEvent e) {

                        if(!isEnabled()) {
                            // widget is disabled, return as is; a drag cut short frees its rod
                            if(activeTouches.get(rowIndex) == v) {
                                activeTouches.remove(rowIndex);
                            }
                            dragging = false;
                            return true;
                        }

                        // another bead of this rod is already being dragged
                        if(activeTouches.get(rowIndex) != null && activeTouches.get(rowIndex) != v) {
                            dragging = false;
                            return true;
                        }

                        // With several fingers down, the event does not move beads. A nonzero
                        // action index stops the drag and the event is consumed; other actions
                        // leave dragging on and pass the event through.
                        if(e.getPointerCount() > 1) {
                            // multiple fingers detected
                            if(e.getX() < 0 || e.getY() < 0) {
                                return false;
                            }

                            if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_POINTER_UP
                                    || e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
                                dragging = true;
                                return false;
                            } else {

                                Log.i("event", e.getAction() + "");
                                if(e.getActionIndex() > 0) {
                                    dragging = false;
                                    return true;
                                } else {
                                    dragging = true;
                                    return false;
                                }
                            }
                        } else {

                            // drag movement

                            if(e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                                // touch drag start

                                startTranslation = v.getTranslationY();
                                // Negative, because lower beads rise upward; for a 44 px wide bead
                                // it is -20.
                                minTravel = -v.getMeasuredWidth() / 2.2f;
                                float start = v.getTranslationX();
                                float startOffset = e.getRawX();

                                // compute touch offset
                                touchOffset = v.getTranslationY() - e.getRawY();

                                // Claims the rod, so touches on its other beads are refused until
                                // release.
                                activeTouches.put(rowIndex, v);

                                // Reads this rod's lower-bead count (0 to 4) from value, the same
                                // way adjustDigit does.
                                int oldVal = value;
                                for(int i = 0; i < rowIndex; i++) {
                                    oldVal /= 10;
                                }
                                currentDigit = touchDigit = oldVal % 5;
                                movingBeads.clear();

                                // Raised beads occupy columns 4 - count up to 3, the layout that
                                // setValueAnimated produces. Touching a raised bead selects it and
                                // every raised bead below it down to column 4 - count, which it
                                // would push down. Touching a resting bead selects it and the
                                // resting beads above it up to column 3 - count. Example: count 2
                                // and column 3 give [3, 2]; count 2 and column 0 give [0, 1].
                                if(4 - beadIndex <= currentDigit) {
                                    // down to top
                                    for(int i = beadIndex; i >= 4 - currentDigit; i--) {
                                        movingBeads.add(i);
                                    }
                                } else {
                                    // top to down
                                    for(int i = beadIndex; i < 4 - currentDigit; i++) {
                                        movingBeads.add(i);
                                    }
                                }

                                for(Integer r : movingBeads) {
                                }

                                AppUtils.vibrate(context);
                                // Raw Y at touch-down; the release step checks the finger's total
                                // travel against half the slot.
                                startY = e.getRawY();

                                dragging = true;
                                return true;
                            } else {

                                // Only a drag that began with a down on this bead moves beads;
                                // otherwise the event is consumed.
                                if(dragging) {
                                    // Clamped to [minTravel, 0]; offset keeps the unclamped finger
                                    // travel since the down event.
                                    float translationY0 = e.getRawY() + touchOffset;
                                    float offset = e.getRawY() - startY;
                                    if(translationY0 > 0) {
                                        translationY0 = 0;
                                    }
                                    if(translationY0 < minTravel) {
                                        translationY0 = minTravel;
                                    }

                                    final float translationY = translationY0;

                                    // move/snap beads
                                    if(e.getAction() == MotionEvent.ACTION_MOVE) {
                                        // Every selected bead moves to the same translation as the
                                        // touched one.
                                        for(Integer r : movingBeads) {
                                            rowViews[r].animate()
                                                    .translationY(translationY)
                                                    .setDuration(0)
                                                    .start();
                                        }
                                    } else {
                                        // drag release

                                        AppUtils.vibrate(context);

                                        // On release, each selected bead settles at 0 if it ends
                                        // lower than halfway, and at minTravel otherwise. With
                                        // minTravel -20, a release at -12 raises them.
                                        for(final Integer r : movingBeads) {
                                            AnimationBuilder builder = ViewAnimator.animate(rowViews[r]);
                                            builder.property("translationY", translationY > minTravel / 2 ? 0 : minTravel);
                                            builder.property("alpha", 1f);
                                            builder.duration(100);
                                            builder.onStop(new AnimationListener.Stop() {
                                                @Override
                                                public void onStop() {
                                                }
                                            });
                                            builder.start();
                                        }

                                        // The digit changes only when both the bead's position and
                                        // the finger moved more than half the slot, so small
                                        // nudges leave value unchanged.
                                        if(Math.abs(startTranslation - translationY) > Math.abs(minTravel) / 2 &&
                                                Math.abs(offset) > Math.abs(minTravel / 2)) {
                                            if(translationY > minTravel / 2) {
                                                // Ending down leaves raised only the beads above
                                                // this one, 3 - column of them; ending up counts
                                                // this bead too, 4 - column. Example: column 2
                                                // released up gives 2, meaning beads 2 and 3 are
                                                // raised.
                                                adjustDigit(rowIndex, 4 - beadIndex - 1);
                                            } else {
                                                adjustDigit(rowIndex, 4 - beadIndex);
                                            }
                                        }

                                        // Frees the rod for the next drag; the disabled-view path
                                        // also frees it.
                                        activeTouches.remove(rowIndex);
                                        AppUtils.vibrate(context);
                                        dragging = false;

                                        return false;
                                    }
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }
                    }
                });
            }
        }

        // The content area and the background consume all touches, so touches do not reach views
        // behind the soroban.
        findViewById(R.id.content_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touch events
                return true;
            }
        });

        findViewById(R.id.soroban_bg).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touch events
                return true;
            }
        });
    }

    /**
     * Lays out the beads for value without calling the listener. For each rod, the digit's 5 part
     * lowers the upper bead by width / 2.2, and the remainder raises that many lower beads in the
     * top columns. Example: 37 gives ones digit 7, with the upper bead down and columns 2 and 3
     * raised, and tens digit 3, with the upper bead up and columns 1 to 3 raised. Digits beyond
     * the tens stay in value but do not show on the beads.
     */
    public void setValueAnimated(int value, int dur) {

        int val = value;
        for(int i = 0; i < beads.length; i++) {
            int num = val % 10;
            int beadTop = num < 5 ? 0 : 5;
            int beadBot = num % 5;
            val /= 10;

            beads[i][4].animate()
                    .translationY(beadTop == 0 ? 0 : ((beads[i][4].getMeasuredWidth() / 2.2f)) * 1)
                    .setDuration(dur)
                    .start();

            for(int j = 0; j < 4; j++) {
                beads[i][j].animate()
                        .translationY(j < 4 - beadBot ? 0 : (beads[i][j].getMeasuredWidth() * -1) / 2.2f)
                        .setDuration(dur)
                        .start();
            }
        }
        this.value = value;

        valueText.setText(BuilderUtils.newBuilder("").append(this.value).toString());
    }

    public OnValueChangeListener getListener() {
        return listener;
    }

    /**
     * Bead travel depends on measured width, so a size change re-lays the current value over 100
     * ms.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(changed) {
            setValueAnimated(this.value, 100);
        }
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
