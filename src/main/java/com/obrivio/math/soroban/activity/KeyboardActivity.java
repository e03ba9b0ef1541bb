/*
 * Shows an interactive soroban whose bead positions and a number label both follow one integer,
 * value. onCreate binds a five-bead grid for each column and restores value from AppSettings. Once
 * layout has sized the beads, it moves them to match value. Drags on an upper bead go through
 * snapDigit and drags on lower beads through adjustDigit; each rewrites one decimal digit of value
 * and refreshes the label. activeTouches records which bead owns a drag in each column, and
 * onPause writes value back to AppSettings and to preferences.
 */
package com.obrivio.math.soroban.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.AnimatedImageButton;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import app.backend.AppSettings;
import app.backend.AppUtils;
import app.backend.SoundPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyboardActivity extends BaseActivity {

    /**
     * Maps a column index to the lower bead that owns the current drag in that column. Other beads
     * of that column ignore touches until the release removes the entry, and reset clears the
     * whole map.
     */
    public Map<Integer, View> activeTouches = new HashMap<>();
    /**
     * Indexed [column][bead]. Column 0 is the ones digit. Indices 0 to 3 are the lower beads, with
     * 3 raised first and so nearest the beam, and index 4 is the upper bead worth five.
     */
    public ImageView[][] beadViews;
    public TextView valueText;

    /**
     * Digit k of this number, (value / 10^k) % 10, is the state of column k.
     */
    public int value = 0;

    /**
     * Set in onCreate to 2 in portrait or 7 in landscape, before beadViews is sized.
     */
    public int columnCount = 2;
    /**
     * Raw touch coordinates are divided by this before they are compared with bead translations.
     */
    public float density = 1;
    /**
     * Time of the last move sound. adjustDigit and snapDigit play another one only after more than
     * 100 ms, so a quick run of changes gives a single click.
     */
    public Date lastMoveTime = new Date();

    @Override
    public String getTitleText() {
        return "Bàn tính Soroban";
    }

    /**
     * Sets the lower-bead count (0 to 4) of one column and leaves its upper bead alone, then
     * refreshes the label. A digit outside 0 to 4 changes nothing but still refreshes. Example:
     * value 73, column 0, digit 1: current is 73 % 5 = 3, so value gains (1 - 3) * 1 and becomes
     * 71.
     */
    public void adjustDigit(int column, int digit) {

        if (digit >= 0 && digit <= 4) {
            // The upper bead adds exactly 5, so the column digit mod 5 is its lower-bead count.
            int current = (int) (value / Math.pow(10, column)) % 5;
            if (current != digit) {
                // The compound assignment narrows the double product back to int.
                value += ((digit - current) * Math.pow(10, column));
            }
        }

        valueText.setText(value + "");
        Date now = new Date();
        if (now.getTime() - lastMoveTime.getTime() > 100) {
            lastMoveTime = new Date();
            SoundPlayer.instance.playSound("move");
        }
    }

    /**
     * Sets the upper-bead part of one column to 0 or 5 and keeps its lower beads. Any other digit
     * changes nothing. Example: value 73, column 1, digit 0: the tens digit 7 gives current 7 / 5
     * * 5 = 5, so value drops by 50 to 23.
     */
    public void snapDigit(int column, int digit) {

        if (digit == 5 || digit == 0) {
            // Integer division followed by multiplication rounds the column digit down to 0 or 5,
            // which is the upper bead's share.
            int current = (int) (value / Math.pow(10, column)) % 10 / 5 * 5;
            if (current != digit) {
                value += ((digit - current) * Math.pow(10, column));
            }
        }

        valueText.setText(value + "");
        Date now = new Date();
        if (now.getTime() - lastMoveTime.getTime() > 100) {
            lastMoveTime = new Date();
            SoundPlayer.instance.playSound("move");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);


        ImageView soroban = (ImageView) this.findViewById(R.id.soroban_bg);

        // Orientation picks the layout variant: two columns with the _bg2 background, or seven
        // columns with _bg7.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        columnCount = isPortrait ? 2: 7;
        beadViews = new ImageView[columnCount][5];

        // Drawables are found by name from the theme settings, so each theme needs matching
        // resource names.
        soroban.setBackgroundResource(
                getResources().getIdentifier(
                        "soroban" + AppSettings.INSTANCE.themeBg + (isPortrait ? "_bg2": "_bg7"), "drawable",
                        getPackageName()));

        final int smallBeadId = getResources().getIdentifier(
                "soroban_bead" + AppSettings.INSTANCE.themeLower, "drawable",
                getPackageName());

        final int bigBeadId = getResources().getIdentifier(
                "soroban_bead" + AppSettings.INSTANCE.themeUpper, "drawable",
                getPackageName());

        setupTitleBar();

        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes after a 0.3 s delay through the base class's
                // postDelayedSeconds.
                postDelayedSeconds(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardActivity.this.finish();
                    }
                }, 0.3);
            }
        });

        valueText = (TextView) this.findViewById(R.id.text_value);
        for (int i = 0; i < columnCount; i++) {

            for (int j = 0; j < 5; j++) {
                // Bead views are found by name as bead + column + bead, both 1-based; the upper
                // bead of the ones column is bead15.
                int id = getResources().getIdentifier("bead" + (i + 1) + (j + 1), "id", getPackageName());
                beadViews[i][j] = (ImageView) this.findViewById(id);
                beadViews[i][j].setImageResource(j == 4 ? bigBeadId: smallBeadId);
            }
        }


        // Upper-bead drags: the bead follows the finger between rest (0) and lowered (travel). On
        // release it snaps to the nearer end and sets the column's five to 5 or 0.
        for (int i = 0; i < beadViews.length; i++) {
            final ImageView upper = beadViews[i][4];
            final int rowNo = i;
            upper.setOnTouchListener(new View.OnTouchListener() {
                float startY;
                boolean moved;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // A gesture with more than one pointer is consumed and the bead does not move.
                    if (motionEvent.getPointerCount() > 1) {
                        return true;
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_POINTER_DOWN || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        startY = upper.getTranslationX();

                        // startY holds the offset between the bead's translation and the finger.
                        // Later events take finger position plus startY as the new translation, so
                        // the bead does not jump when pressed.
                        startY = upper.getTranslationY() - motionEvent.getRawY() / density;
                        // Clearing moved lets this gesture's release write the digit exactly once.
                        moved = false;
                        AppUtils.vibrate(KeyboardActivity.this);
                        return true;

                    }

                    // Once the release has been handled, later events of the gesture are swallowed
                    // until the next press.
                    if (moved) {
                        return true;
                    }

                    float raw = motionEvent.getRawY() / density + startY;

                    if (raw < 0f) {
                        raw = 0f;
                    }

                    // Travel is the bead width / 2.2 and is positive, so the upper bead moves
                    // downward; a bead 66 px wide travels 30.
                    float travel = upper.getMeasuredWidth() / 2.2f;
                    if (raw > travel) {
                        raw = travel;
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        upper.animate().
                                translationY(raw).
                                setDuration(0)
                                .start();
                    } else {

                        // Any other action, such as up or cancel, snaps a bead past halfway to
                        // travel and otherwise back to 0. With travel 30, a release at 16 snaps
                        // down and adds the five.
                        upper.animate().
                                translationY(raw > travel / 2 ? travel: 0f).
                                setDuration(100)
                                .start();
                        AppUtils.vibrate(KeyboardActivity.this);

                        if (!moved) {
                            moved = true;
                            if (raw > travel / 2) {
                                snapDigit(rowNo, 5);
                            }
                            else {
                                snapDigit(rowNo, 0);
                            }
                        }
                    }

                    return false;
                }
            });
        }


        // Lower-bead drags: each of the four lower beads in a column gets its own listener holding
        // per-bead gesture state.
        for (int i = 0; i < beadViews.length; i++) {
            final ImageView[] beads = beadViews[i];
            final int row = i;

            // Stopping at beads.length - 1 leaves out index 4, the upper bead.
            for (int j = 0; j < beads.length - 1; j++) {
                final ImageView bead = beads[j];
                final int col = j;

                bead.setOnTouchListener(new View.OnTouchListener() {
                    int startIndex;
                    int endIndex;
                    float startY;
                    float lastY;
                    float translationY;
                    boolean moved;
                    // Indices of the beads that move as one block with the touched bead; filled on
                    // each press.
                    List<Integer> pending = new ArrayList<>();

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {


                        // Only one bead per column may drag at a time. A touch on any other bead
                        // of that column is consumed and disarmed.
                        if (KeyboardActivity.this.activeTouches.get(row) != null && KeyboardActivity.this.activeTouches.get(row) != bead) {
                            moved = false;
                            return true;
                        }



                        // With several pointers down and the event at non-negative coordinates,
                        // presses and moves from a secondary pointer (action index above 0) are
                        // consumed and disarm this bead. Those from the first pointer, and any up
                        // or cancel, leave it armed and return false. Events at negative
                        // coordinates fall straight through.
                        if (motionEvent.getPointerCount() > 1) {
                            if (!(motionEvent.getX() < 0f) && !(motionEvent.getY() < 0f)) {
                                int action = motionEvent.getAction();
                                // 262: a second pointer going up
                                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP
                                        && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_POINTER_2_UP) {
                                    Log.i("event", "" + action);
                                    if (motionEvent.getActionIndex() > 0) {
                                        moved = false;
                                        return true;
                                    }
                                    moved = true;
                                    return false;
                                }
                                moved = true;
                            }
                            return false;
                        }

                        if (motionEvent.getAction() == MotionEvent.ACTION_POINTER_DOWN || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            //Beads TranslationY.
                            translationY = bead.getTranslationY();

                            // This uses the same finger-offset method as the upper bead: the new
                            // translation is finger position plus startY.
                            startY = bead.getTranslationY() - motionEvent.getRawY() / density;
                            KeyboardActivity.this.activeTouches.put(row, bead);

                            //Get current digit
                            int value = KeyboardActivity.this.value;
                            // Dividing by 10 row times brings this column's digit to the end. Mod
                            // 5 then gives how many lower beads are raised now.
                            for (int i = 0; i < row; i++) {
                                value = value / 10;
                            }
                            int current = value % 10;
                            current = current % 5;
                            endIndex = startIndex = current;

                            // Beads that move together with the touched one
                            pending.clear();
                            // Raised beads are indices 4 - count to 3. A touched raised bead moves
                            // together with the raised beads below it, down to 4 - count. A
                            // touched resting bead moves with the resting beads above it, up to
                            // just below the raised group. Example: with count 1 (bead 3 raised),
                            // touching bead 0 gives pending 0, 1, 2, and touching bead 3 gives
                            // only 3.
                            if (4 - col <= endIndex) {
                                for (int k = col; k >= 4 - endIndex; k--) {
                                    pending.add(k);
                                }
                            } else {
                                for (int k = col; k < 4 - endIndex; k++) {
                                    pending.add(k);
                                }
                            }


                            for (Integer next: pending) {
                            }


                            // lastY keeps the press position so the release can measure the total
                            // finger travel, dragY.
                            lastY = motionEvent.getRawY() / density;

                            AppUtils.vibrate(KeyboardActivity.this);
                            Log.i("touch", "Pressed");
                            // moved marks the gesture as armed. A gesture stays unarmed when
                            // another bead owns the column or a secondary pointer took over.
                            moved = true;
                            return true;

                        }

                        if (!moved) {
                            return true;
                        }

                        float raw = motionEvent.getRawY() / density + startY;
                        // dragY is measured from the press, not from the previous event.
                        float dragY = motionEvent.getRawY() / density - lastY;

                        // travel is negative, so raw is clamped to [travel, 0] and stays between resting
                        // and raised.
                        float travel = -bead.getMeasuredWidth() / 2.2f;

                        if (raw > 0) {
                            raw = 0;
                        }
                        if (raw < travel) {
                            raw = travel;
                        }



                        // During a move the whole pending block follows the finger.
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            for (Integer next: pending) {
                                beads[next].animate().
                                        translationY(raw).
                                        setDuration(0)
                                        .start();
                            }
                        } else {
                            // On release, each pending bead snaps to 0 or to travel, by which half
                            // raw lies in, over 100 ms with alpha held at 1.
                            for (Integer next: pending) {
                                AnimationBuilder animation = ViewAnimator.animate(beads[next]);
                                animation.property("translationY", raw > travel / 2 ? 0f: travel);
                                animation.property("alpha", 1f);
                                animation.duration(100L);
                                animation.onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                    }
                                });
                                animation.start();
                            }

                            AppUtils.vibrate(KeyboardActivity.this);

                            // The digit changes only when the bead ends more than half the travel
                            // away from where it started and the finger also moved more than half
                            // the travel. Ending at rest sets the count to the raised beads above
                            // the touched one, 3 - col. Ending raised counts the touched bead too,
                            // 4 - col. Example: at value 71 (one bead raised), dragging bead 1
                            // fully up gives raw equal to travel, and adjustDigit(0, 3) turns 71
                            // into 73.
                            if (Math.abs(translationY - raw) > Math.abs(travel) / 2f) {
                                if (raw >= 0) {
                                    if (Math.abs(dragY) > Math.abs(travel / 2f)) {
                                        KeyboardActivity.this.adjustDigit(row, 4 - col - 1);
                                    }
                                }
                                else if (raw <= travel) {
                                    if (Math.abs(dragY) > Math.abs(travel / 2f)) {
                                        KeyboardActivity.this.adjustDigit(row, 4 - col);
                                    }

                                } else {
                                    if (Math.abs(dragY) > Math.abs(travel / 2f)) {
                                        if (raw > travel / 2) {
                                            KeyboardActivity.this.adjustDigit(row, 4 - col - 1);
                                        }
                                        else {
                                            KeyboardActivity.this.adjustDigit(row, 4 - col);
                                        }
                                    }

                                }
                            }


                            // Releasing the column lets its other beads take touches again.
                            KeyboardActivity.this.activeTouches.remove(row);
                            Log.i("touch", "Released");
                            return false;
                        }

                        return false;
                    }
                });
            }
        }


        // Touches on the root and background views are consumed here and go no further.
        this.findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        this.findViewById(R.id.soroban_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        this.findViewById(R.id.fake_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        AnimatedImageButton resetButton = (AnimatedImageButton) this.findViewById(R.id.btn_reset);
        resetButton.setSoundEffect(false);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSounds("reset");

                // Clearing activeTouches frees any column still held by an unfinished drag. Every
                // bead, the upper ones included, then animates back to 0, which reads as zero.
                KeyboardActivity.this.activeTouches.clear();
                for (ImageView[] beads: beadViews) {
                    for (ImageView bead: beads) {
                        AnimationBuilder animation = ViewAnimator.animate(bead);
                        animation.property("translationY", 0f);
                        animation.duration(100L);
                        animation.start();
                    }
                }

                value = 0;
                // The higher digits that portrait keeps unseen are cleared too.
                AppSettings.INSTANCE.sorobanValue = 0;
                valueText.setText("0");
            }
        });

        AnimatedImageButton shopButton = (AnimatedImageButton) this.findViewById(R.id.btn_shop);
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardActivity.this.startActivity(new Intent(KeyboardActivity.this, ShopActivity.class));
            }
        });

        // value starts from the amount onPause stored in AppSettings.
        value = AppSettings.INSTANCE.sorobanValue;
        if (columnCount == 2) {
            // Only the last two digits fit in portrait, so 1234 is shown as 34; onPause keeps the
            // higher digits. In landscape, digits beyond the seventh stay in value but have no
            // column.
            value %= 100;
        }

        // Bead offsets use getMeasuredWidth, which stays 0 until layout. The beads are placed 100
        // ms after onCreate.
        this.taskQueue.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Walks the columns from the ones digit upward, using up one decimal digit of val
                // per column. Example: for 73, column 0 keeps its upper bead at rest and raises
                // beads 1 to 3 (j >= 4 - 3). Column 1 lowers its upper bead and raises beads 2 and
                // 3.
                int val = value;
                for (int i = 0; i < beadViews.length; i++) {
                    boolean upperBeadDown = (val % 10) >= 5;
                    // val % 5 equals the last digit mod 5, which is the lower-bead count.
                    int columnVal = val % 5;
                    val /= 10;

                    beadViews[i][4].animate()
                            .translationY(upperBeadDown ? beadViews[i][4].getMeasuredWidth() / 2.2f * 1f: 0)
                            .setDuration(0)
                            .start();

                    for (int j = 0; j < 4; j++) {

                        beadViews[i][j].animate()
                                .translationY(j < 4 - columnVal ? 0: beadViews[i][j].getMeasuredWidth() * -1f / 2.2f)
                                .setDuration(0)
                                .start();
                    }
                }

                valueText.setText(value + "");

            }
        }, 100L);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the value both in memory and in preferences under "soroban_value". commit writes
        // synchronously before onPause returns. Portrait holds only the last two digits, so the
        // stored higher digits are added back.
        final int value = AppSettings.INSTANCE.sorobanValue =
                (columnCount == 2 ? AppSettings.INSTANCE.sorobanValue / 100 * 100 : 0) + this.value;
        // Example of the sum above: stored 1234 with portrait value 56 gives 1200 + 56 = 1256,
        // while landscape stores value unchanged.
        SharedPreferences.Editor edit =  AppSettings.INSTANCE.getEditor();

        edit.putInt("soroban_value", value);
        edit.commit();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {

        super.onConfigurationChanged(newConfiguration);
    }
}
