/*
 * Robolectric tests of the practice settings screen, which share state through the AppSettings and
 * AppStore singletons and the default Realm. open sets the activation fields, builds the activity
 * and runs 600 ms of main-looper work. tapStart clicks Start, runs 400 ms more and returns the
 * next started Intent, or null when nothing was started. The tests check that an unactivated Start
 * shows the buy dialog and starts no study screen, that an activated Start sends the chosen
 * numbers to StudyActivity as Formula JSON, and how the suggestion options fill the form.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.obrivio.math.soroban.R;

import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.JsonHelper;
import app.course.model.lesson.Formula;
import app.course.model.lesson.Lesson;
import io.realm.Realm;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticeSettingsActivityTest {

    /**
     * The fields are set before the build so that whatever the screen reads during setup sees
     * them; expiresAt is one millisecond before the epoch, a moment already past.
     */
    private static PracticeSettingsActivity open(boolean activated) {
        // The activation a code would store, which ApiRequest.isPremium reads.
        AppSettings.INSTANCE.outAppFull = activated;
        AppSettings.INSTANCE.expiresAt = new Date(-1);
        PracticeSettingsActivity activity = Robolectric.buildActivity(PracticeSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    private static Intent tapStart(PracticeSettingsActivity activity) {
        activity.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startUnpaidShowsTheBuyDialog() {
        PracticeSettingsActivity activity = open(false);
        activity.findViewById(R.id.number_lower).performClick();
        // A null Intent means Start launched nothing, because the buy dialog is shown instead.
        assertNull(tapStart(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("buy dialog"));
    }

    @Test
    public void startActivatedPractisesTheChosenNumbers() {
        PracticeSettingsActivity activity = open(true);
        activity.findViewById(R.id.number_lower).performClick();
        Intent started = tapStart(activity);
        assertEquals(StudyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("test", started.getStringExtra("method"));
        Formula formula = JsonHelper.getInstance().fromJson(started.getStringExtra("data"), Formula.class);
        // The one option gives the four numbers both added and taken away, eight terms in this
        // order, with a range maximum of 9.
        assertEquals(Arrays.asList(1, 2, 3, 4, -1, -2, -3, -4), formula.none);
        assertEquals(9, formula.range.max);
    }

    @Test
    public void suggestionInTheFourthChapterSetsItsFormulaGroupAndChecks() {
        AppSettings.INSTANCE.createLessonAutoSuggest = true;
        // Level is a field of a Realm object, so it is written inside a transaction; the last
        // lesson index puts the profile at the end of the course, which the test name places in
        // the fourth chapter.
        Realm.getDefaultInstance().executeTransaction(realm -> AppStore.INSTANCE.profile.setLevel(AppStore.INSTANCE.lessons.size() - 1));
        PracticeSettingsActivity activity = open(false);
        // Position 3 is the fourth entry, counted from zero.
        assertEquals(3, activity.formulaSwitch.getPosition());
        assertTrue(((ToggleButton) activity.findViewById(R.id.number_big_minus_9)).isChecked());
    }

    @Test
    public void suggestionPractisesTheChosenLessonsTest() {
        PracticeSettingsActivity activity = open(true);
        activity.suggestionSwitch.setPosition(1);
        // As the lesson chooser's confirm does, with the first lesson that has a test (lesson 0 has none).
        Lesson lesson = AppStore.INSTANCE.lessons.stream().filter(l -> l.test != null).findFirst().get();
        activity.selectLesson(lesson, true);
        Formula formula = JsonHelper.getInstance().fromJson(tapStart(activity).getStringExtra("data"), Formula.class);
        // The practice carries the chosen lesson's own test numbers rather than the form's.
        assertEquals(lesson.test.none, formula.none);
    }
}
