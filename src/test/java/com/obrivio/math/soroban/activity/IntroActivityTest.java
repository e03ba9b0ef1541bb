/*
 * Runs the intro activity two ways. In the first, four Next presses go through the tutorial to
 * home. In the second, the tutorial is marked as seen, so the intro forwards to home at once
 * without building its pager. The first test also checks that the stored flag is cleared and that
 * home shows the default profile name and the first chapter and lesson.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backend.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @Test
    public void nextThroughTheTutorialReachesHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button next = intro.findViewById(R.id.button_next);
        for (int page = 0; page < 4; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the fourth press the button carries the last page's label, and that same press has
        // already started home.
        assertEquals("Bắt đầu", next.getText().toString());
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // getBoolean defaults to true here, so the check passes only if false was actually
        // written.
        assertFalse(AppSettings.INSTANCE.prefs.getBoolean("show_tutorial_at_start_up", true));

        // Home is built from the intent the intro started, so it reads the state the intro left.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("Người dùng", ((TextView) main.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Chương 1: Làm quen bàn tính", ((TextView) main.findViewById(R.id.text_chapter_name)).getText().toString());
        assertEquals("Bàn tính soroban", ((TextView) main.findViewById(R.id.text_lesson_name)).getText().toString());
    }

    @Test
    public void seenTutorialGoesStraightHome() {
        // Set on the singleton before the activity is built, so the intro sees it during creation.
        AppSettings.INSTANCE.showTutorialAtStartUp = false;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // A null pager shows the intro left before setting up the tutorial.
        assertNull(intro.pager);
    }
}
