/*
 * Opens the abacus screen from home, drags beads by touch and checks the number shown, including
 * after the activity is rebuilt. A portrait screen has 2 columns and shows the last two digits of
 * AppSettings.sorobanValue. A landscape screen has 7 columns and shows the whole value.
 * Configuration changes rebuild the activity without losing the stored digits. Each gesture or
 * lifecycle step gets 500 ms of looper time so animations settle before positions and text are
 * read.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.backend.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {

    @Test
    public void beadsMovedByTouchShowTheValueAndKeepItAcrossARestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_keyboard).performClick();
        settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<KeyboardActivity> first = Robolectric.buildActivity(KeyboardActivity.class, intent).setup();
        settle();
        KeyboardActivity keyboard = first.get();
        // Two columns in portrait; beadViews is indexed by column first, with column 0 for units.
        assertEquals(2, keyboard.beadViews.length);

        drag(keyboard.beadViews[0][3], -60);  // units: the lower bead nearest the beam goes up
        drag(keyboard.beadViews[1][4], 60);   // tens: the upper bead comes down to the beam
        // One lower bead in units counts 1 and the upper bead in tens counts 5 tens, so 50 + 1 =
        // 51.
        assertEquals("51", valueText(keyboard));

        // The first activity is fully torn down before the second is built from the same intent,
        // so 51 can only come from stored state.
        first.pause().stop().destroy();
        KeyboardActivity again = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
        settle();
        assertEquals("51", valueText(again));
        // A raised bead sits up by its width divided by 2.2; for example, a 44 px wide bead has
        // translationY -20.
        assertEquals(-again.beadViews[0][3].getMeasuredWidth() / 2.2f, again.beadViews[0][3].getTranslationY(), 0.01f);
    }

    @Test
    public void portraitKeepsTheLastTwoDigitsOfTheStoredValueAndLandscapeSevenColumnsAndTurningRecreatesIt() {
        // 1234 has four digits, and portrait's two columns show only 34.
        AppSettings.INSTANCE.sorobanValue = 1234;
        KeyboardActivity portrait = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        settle();
        assertEquals("34", valueText(portrait));

        // Set again before the landscape build, so that check starts from 1234 whatever portrait
        // wrote back.
        AppSettings.INSTANCE.sorobanValue = 1234;
        // "+land" changes only the orientation and keeps the other qualifiers.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<KeyboardActivity> landscape = Robolectric.buildActivity(KeyboardActivity.class).setup();
        settle();
        assertEquals(7, landscape.get().beadViews.length);
        assertEquals("1234", valueText(landscape.get()));

        // Turned to portrait and back, it is made anew each time; portrait keeps the digits it hides.
        RuntimeEnvironment.setQualifiers("+port");
        landscape.configurationChange();
        settle();
        // get() now returns the rebuilt activity, which has 2 columns yet still keeps 1234
        // underneath, as the turn back shows.
        assertEquals(2, landscape.get().beadViews.length);
        assertEquals("34", valueText(landscape.get()));
        RuntimeEnvironment.setQualifiers("+land");
        landscape.configurationChange();
        settle();
        assertEquals(7, landscape.get().beadViews.length);
        assertEquals("1234", valueText(landscape.get()));
    }

    /**
     * All points are in the bead's own coordinates. The finger goes down at y 200, moves halfway
     * at 200 + dy/2 and lifts at 200 + dy, so a negative dy drags upward. All three events share
     * the down time t.
     */
    private static void drag(View bead, float dy) {
        long t = SystemClock.uptimeMillis();
        bead.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        bead.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 + dy / 2, 0));
        bead.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
        settle();
    }

    private static String valueText(KeyboardActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_value)).getText().toString();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
