/*
 * Taps Play on home under different profile states. At level 0 it starts StudyActivity for lesson
 * 0. After that lesson is finished it starts lesson 1, and at level 5 it shows the buy dialog
 * instead. A changed animator duration scale makes home show a notice whose confirm button opens
 * the developer settings.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.obrivio.math.soroban.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.backend.AppStore;
import app.payment.dialog.MessageDialog;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each call builds a fresh home and taps Play, leaving 400 ms for the tap. Callers read what
     * the tap started or showed.
     */
    private MainActivity tapPlay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return main;
    }

    @Test
    public void freeLessonPlayOpensStudy() {
        MainActivity main = tapPlay();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_store).getVisibility());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("lessonIndex", -1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("buy dialog"));
    }

    @Test
    public void finishingTheFirstLessonMovesPlayOnToTheNext() {
        MainActivity main = tapPlay();
        ActivityController<StudyActivity> study = Robolectric.buildActivity(StudyActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FragmentManager manager = study.get().getSupportFragmentManager();
        // At most two Next presses, stopping as soon as the lesson-complete popup exists; the 3000
        // ms before each press lets the current slide finish first.
        for (int slide = 0; slide < 2 && manager.findFragmentByTag("lesson complete") == null; slide++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            study.get().findViewById(R.id.btn_next).performClick();
            // Running the pending transactions lets the loop condition see the popup right after
            // the press.
            manager.executePendingTransactions();
        }
        // The summary's star animations never let the looper rest, so the screen is closed at once.
        study.pause().stop().destroy();
        // The level moves from 0 to 1 once lesson 0 is done.
        assertEquals(1, AppStore.INSTANCE.profile.getLevel());
        // A new home built after the change starts lesson 1.
        assertEquals(1, shadowOf(tapPlay()).getNextStartedActivity().getIntExtra("lessonIndex", -1));
    }

    @Test
    public void lockedLessonPlayShowsBuyDialog() {
        // The level is written inside a Realm transaction. Level 5 puts Play on a lesson that is
        // locked while unpaid.
        Realm.getDefaultInstance().executeTransaction(realm -> AppStore.INSTANCE.profile.setLevel(5));
        MainActivity main = tapPlay();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("buy dialog"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void developerOptionsNoticeOpensDeveloperSettings() {
        // A scale of 0.5 is what makes home show the developer options notice at start.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0.5f);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the notice's show transaction so its view exists before lookup.
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialog notice = (MessageDialog) main.getSupportFragmentManager().findFragmentByTag("developer option dialog");
        View confirm = notice.getView().findViewById(R.id.btn_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // Confirming starts the system's developer settings screen, identified by its action.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
