/*
 * Draws a soroban whose bead images are shifted by translation to show a value, with optional
 * animated hands that demonstrate each move. Construction goes through init and configure, which
 * read columns, start value, step count and hand mode from XML attributes, inflate the layout,
 * theme the beads and compute steps with decomposeValues. moveBy splits a move into per-digit
 * parts, plays a hand animation for each part and schedules animateToValue. animateToValue slides
 * the beads of every column once they are measured, then fades out hands that have been shown for
 * more than a second. onLayout redraws the current value without animation when the bounds change.
 */
package com.obrivio.math.soroban.view.introview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.XamlAnimationView;

import app.resourceids.ResourceIds;
import app.backend.AppSettings;
import app.backend.DelayedTaskQueue;
import app.backend.ProblemGenerator;
import app.backend.SoundPlayer;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SorobanStepView extends IntroView {
    public Context context;
    /**
     * Indexed as [column][row], with column 0 as the units column; rows 0 to 3 are the lower beads
     * and row 4 is the upper bead.
     */
    public ImageView[][] beads = new ImageView[7][5];
    /**
     * moveBy updates currentValue at once, even though the matching bead animation runs later.
     */
    public int columns, startValue, currentValue;
    public boolean handsEnabled;
    public DelayedTaskQueue scheduler = new DelayedTaskQueue();
    public LayoutInflater inflater;
    /**
     * Time each hand view was last made visible; the fade-out in animateToValue skips hands newer
     * than one second.
     */
    public Map<View, Date> lastShown = new HashMap<View, Date>();
    public XamlAnimationView handViewOne, handViewTwo;
    public List<Integer> steps;
    /**
     * Created in init; bead animations are posted through it so they run after the current
     * message.
     */
    public Handler handler;

    /**
     * Drawable names are built from theme settings and the column count. Bead ids are looked up
     * 1-based as "bead" plus column plus row, so column 0, row 4 is bead15. The inflated layout
     * must hold these ids for every column below columns.
     */
    private void setupSoroban(Context context) {
        ImageView bg = findViewById(R.id.soroban_bg);
        bg.setImageResource(getResources().getIdentifier(
                new StringBuilder("soroban").append(AppSettings.INSTANCE.themeBg).append("_bg").append(columns).toString(), "drawable", context.getPackageName()));
        int upperBead = getResources()
                .getIdentifier(
                        new StringBuilder("soroban_bead").append(AppSettings.INSTANCE.themeUpper).toString(), "drawable",
                        context.getPackageName());
        int lowerBead = getResources()
                .getIdentifier(
                        new StringBuilder("soroban_bead").append(AppSettings.INSTANCE.themeLower).toString(), "drawable",
                        context.getPackageName());

        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < 5; j++) {
                final int beadRid = getResources().getIdentifier(
                        new StringBuilder("bead").append(i + 1).append(j + 1).toString(), "id", context.getPackageName());
                beads[i][j] = findViewById(beadRid);
                beads[i][j].setImageResource(j == 4 ? upperBead : lowerBead);
            }
        }
    }

    public void animateToValue(int value, final int duration) {
        // The move sound is skipped only when both the target and the start value are zero.
        if (value != 0 || startValue != 0) {
            SoundPlayer.instance.playSound("move");
        }
        Log.i("resetToValue", "" + value);
        // value is consumed digit by digit below, so the original is kept for currentValue.
        int backup = value;
        // Example with 73 on two columns: column 0 has digit 3, so upper is false and three lower
        // beads are set. Column 1 has digit 7, so upper is true and two lower beads are set.
        for (int i = 0; i < columns; i++) {
            int numberInColumn = value % 10;

            final boolean upper = numberInColumn >= 5;
            numberInColumn = numberInColumn % 5;
            value = value / 10;

            final int lowerBeads = numberInColumn;
            final int col = i;
            // zero-length animation that waits for the bead to be laid out
            AnimationBuilder waitAnimation = ViewAnimator.animate(beads[i][4]);
            waitAnimation.waitForHeight();
            waitAnimation.duration(0L);
            waitAnimation.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                }
            });
            waitAnimation.start();

            runWhenMeasured(beads[i][4], new Runnable() {
                public void run() {
                    // A set upper bead moves down by its measured width divided by 2.2.
                    beads[col][4].animate().translationY(upper ? beads[col][4].getMeasuredWidth() / 2.2f : 0).setDuration(duration).start();
                }
            });
            for (int j = 0; j < 4; j++) {
                final int row = j;
                runWhenMeasured(beads[i][j], new Runnable() {
                    public void run() {
                        // Rows below 4 - lowerBeads stay at rest and the others move up. With
                        // three beads set, rows 1 to 3 rise and row 0 stays.
                        beads[col][row].animate().translationY(row < 4 - lowerBeads ? 0 : beads[col][row].getMeasuredWidth() * -1 / 2.2f).setDuration(
                                duration).start();
                    }
                });
            }
        }

        currentValue = backup;
        // Only animated calls schedule the fade-out, at duration + 1001 ms, so any hand shown
        // within the last 1000 ms stays visible.
        if (duration > 0) {
            scheduler.postDelayed(new Runnable() {
                public void run() {
                    View[] views = new View[]{handViewOne, handViewTwo};
                    for (View v : views) {
                        if (v == null) {
                            continue;
                        }
                        if (lastShown.containsKey(v) && lastShown.get(v) != null) {
                            long shownAt = lastShown.get(v).getTime();
                            Calendar threshold = Calendar.getInstance();
                            threshold.setTime(new Date());
                            threshold.add(Calendar.MILLISECOND, -1000);
                            // keep hands that were shown during the last second
                            if (shownAt > threshold.getTime().getTime()) {
                                continue;
                            }
                        }
                        AnimationBuilder fadeOut = ViewAnimator.animate(v);
                        fadeOut.property("alpha", 0.0F);
                        fadeOut.duration(300L);
                        fadeOut.start();
                    }
                }
            }, duration + 1001);
        }
    }

    /**
     * If the view already has a height, the action is posted at once. Otherwise a zero-length
     * animation waits for its height before posting. Either way the action runs through the
     * handler.
     */
    public void runWhenMeasured(final View view, final Runnable action) {
        if (view.getMeasuredHeight() != 0) {
            handler.post(action);
        } else {
            // zero-length animation that waits for layout before posting the action
            AnimationBuilder waitAnimation = ViewAnimator.animate(view);
            waitAnimation.duration(0L);
            waitAnimation.waitForHeight();
            waitAnimation.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    handler.post(action);
                }
            });
            waitAnimation.start();
        }
    }

    public SorobanStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SorobanStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Example: with currentValue 3 and value 25, the tens digit is handled first, with "hand_zu2",
     * moved 20 and currentValue 23. The call then recurses with 5, which gives "hand_dz" and
     * currentValue 28. A carry also ends up in the remainder: from 8, adding 5 moves -5 in the
     * units, and the recursive call adds 10.
     */
    public void moveBy(int value) {
        if (handsEnabled) {
            int finalValue = currentValue + value;
            int multiplier = 1;
            int stepValue = value;

            while (Math.abs(stepValue) >= 10) {
                multiplier *= 10;
                stepValue = stepValue / 10;
            }

            // Parts in the tens column or higher use the second hand view; units use the first.
            boolean twoHands = multiplier >= 10;

            int currentNumber = currentValue / multiplier % 10;
            int currentLower = currentNumber % 5;
            int currentUpper = (currentNumber / 5) * 5;
            int animNumber = finalValue / multiplier % 10;
            // Each column value is split into upper part (0 or 5) and lower count (0 to 4); the
            // signs of the diffs pick the animation letters.
            int upperDiff = (animNumber / 5) * 5 - currentUpper;
            int lowerDiff = animNumber % 5 - currentLower;

            String anim = new StringBuilder("hand_")
                    .append(upperDiff == 0 ? "z" : upperDiff > 0 ? "d" : "u")
                    .append(lowerDiff == 0 ? "z" : lowerDiff > 0 ? "u" + (currentLower + lowerDiff) : "d" + (currentLower + lowerDiff + 1))
                    .toString();

            XamlAnimationView currentView = twoHands ? handViewTwo : handViewOne;

            if (handViewTwo != null) {
                handViewTwo.setScaleX(-1f);
            }

            currentView.loadXaml(String.format("animations/thao_tac_tay/%s.xaml", anim));
            // The hand stays almost transparent until its storyboard starts 10 ms later; that task
            // also records the time it was shown.
            currentView.setAlpha(0.01f);
            final XamlAnimationView handView = currentView;
            scheduler.postDelayed(new Runnable() {
                public void run() {
                    handView.playFirstStoryboard();
                    handView.setAlpha(1);
                    lastShown.put(handView, new Date());
                }
            }, 10);

            // Only the change that fits this column is applied here; the rest is handled by the
            // recursive call.
            final int moved = (upperDiff + lowerDiff) * multiplier;
            currentValue += moved;

            final int newValue = this.currentValue;
            scheduler.postDelayed(new Runnable() {
                public void run() {
                    animateToValue(newValue, 200);
                }
            }, 1050);

            int remaining = value - moved;

            if (remaining != 0) {
                moveBy(remaining);
            }
        } else {
            // Without hands, the whole value is applied at once and animated over 200 ms.
            currentValue += value;
            animateToValue(currentValue, 200);
        }
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        handler = new Handler();
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIds.sorobanStepViewAttrs, defStyle, 0);

        try {
            // The indices follow the order of sorobanStepViewAttrs: 0 is columns, 1 is handsEnabled, 2 is
            // stepCount and 3 is startValue.
            configure(a.getInt(0, 0),
                    a.getInt(3, 0),
                    a.getInt(2, 0),
                    a.getBoolean(1, false)
            );
        } finally {
            // Recycled in finally, so the TypedArray is released even if configure throws.
            a.recycle();
        }
    }

    /**
     * Values are stored even when columns is 0 or less, but then no views are built. The default
     * attribute value of 0 therefore leaves the view empty.
     */
    public void configure(int columns, int startValue, int stepCount, boolean handsEnabled) {

        this.columns = columns;
        this.startValue = startValue;
        currentValue = startValue;
        this.handsEnabled = handsEnabled;

        if (columns <= 0) {
            return;
        }
        // Clears any soroban from an earlier configure call before inflating a new one.
        removeAllViews();

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A one-column soroban has its own layout, and every other column count shares one layout;
        // either layout may lack the hand views, which are then null.
        View root = inflater.inflate(columns == 1 ? R.layout.view_soroban_intro_1_column : R.layout.view_soroban_intro, null);
        handViewOne = root.findViewById(R.id.xaml_view_1);
        handViewTwo = root.findViewById(R.id.xaml_view_2);
        addView(root);
        setClipChildren(false);
        setClipToPadding(false);

        setupSoroban(this.context);

        try {
            // If decomposeValues throws, steps keeps its previous value.
            steps = ProblemGenerator.decomposeValues(startValue, stepCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentValue() {
        return currentValue;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bead offsets depend on measured widths, so the current value is redrawn with no
        // animation whenever the bounds change.
        if (changed) {
            animateToValue(currentValue, 0);
        }
    }
}
