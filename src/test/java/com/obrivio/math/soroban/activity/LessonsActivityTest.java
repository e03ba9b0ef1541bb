/*
 * Replaces the store's lessons with a six-lesson test chapter parsed from JSON, opens
 * LessonsActivity before each test, and taps lesson rows. Lesson 1 has two slides and is studied
 * to the end in StudyActivity. Afterwards its stars are in Realm, the profile's level is 2 and the
 * list shows two stars. Lesson 3 is flagged as coming soon and shows a notice, and lesson 5 shows
 * the buy dialog. Neither of the last two starts an activity.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.model.RealmLesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteLesson;

import app.backend.AppStore;
import app.course.model.lesson.Chapter;
import app.payment.dialog.LessonCompleteDialog;
import app.payment.dialog.MessageDialog;
import app.payment.dialog.NeedBuyDialog;
import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class LessonsActivityTest {
    // One chapter: a heading lesson, a lesson of two text slides, then four one-slide lessons.
    static final String SLIDE = "{\"text\":[{\"text\":\"Một\"}]}";
    /**
     * Lesson indexes 0 to 5 line up with the ids t-0 to t-5.
     */
    static final String DATA = "[{\"name\":\"Chương\",\"lessons\":[" + lesson(0, 1) + "," + lesson(1, 2) + "," + lesson(2, 1) + ","
            + lesson(3, 1) + "," + lesson(4, 1) + "," + lesson(5, 1) + "]}]";

    static String lesson(int i, int slides) {
        String intro = SLIDE;
        for (int s = 1; s < slides; s++) intro += "," + SLIDE;
        // Only lesson 3 gets comingsoon true, and slides repeat SLIDE joined by commas, so
        // lesson(1, 2) has two.
        return "{\"id\":\"t-" + i + "\",\"name\":\"Bài " + i + "\",\"comingsoon\":" + (i == 3) + ",\"intro\":[" + intro + "]}";
    }

    ActivityController<LessonsActivity> list;

    @Before
    public void setUp() {
        AppStore store = AppStore.INSTANCE;
        // Both the chapter array and the flat lesson list are replaced, and the flat list is a new
        // ArrayList holding the chapter's lessons.
        store.lessonGroups = new Gson().fromJson(DATA, Chapter[].class);
        store.lessons = new ArrayList<>(store.lessonGroups[0].lessons);
        list = Robolectric.buildActivity(LessonsActivity.class).setup();
        // idle(0) runs what is due now without moving the clock.
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View row(int lessonIndex) {
        // Adapter positions are one more than lesson indexes, so lesson 1 is at position 2.
        return list.get().lessonList.findViewHolderForAdapterPosition(lessonIndex + 1).itemView;
    }

    @Test
    public void finishingALessonStoresItsStarsAndMovesTheProfileOn() {
        row(1).findViewById(R.id.content_view).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("lessonIndex", -1));
        ActivityController<StudyActivity> controller = Robolectric.buildActivity(StudyActivity.class, started).setup();
        StudyActivity study = controller.get();
        idle(100);
        // Two Next presses for the two slides, with 1500 ms between them so the first press's work
        // can finish.
        study.findViewById(R.id.btn_next).performClick();
        idle(1500);
        study.findViewById(R.id.btn_next).performClick();
        // The summary's star animations never let the looper rest, so its view is made at once.
        study.getSupportFragmentManager().executePendingTransactions();

        Fragment dialog = study.getSupportFragmentManager().findFragmentByTag("lesson complete");
        assertTrue(dialog instanceof LessonCompleteDialog);
        RealmLesson row = Realm.getDefaultInstance().where(RealmLesson.class).equalTo("lessonId", "t-1").findFirst();
        // t-1 is stored with a score of 2, which matches the two stars shown later, and the level
        // becomes 2, one past the lesson finished.
        assertEquals(2, row.getScore());
        assertEquals(2, AppStore.INSTANCE.profile.getLevel());
        // No scored questions: the stats log keeps -1 as the lesson's share.
        assertEquals(-1, Realm.getDefaultInstance().where(RealmLogCompleteLesson.class).equalTo("lessonId", "t-1").findFirst().getPercent(), 0);

        controller.pause().stop().destroy();
        // The list is paused and resumed as when returning from study, and after that it shows the
        // stored stars.
        list.pause().resume();
        idle(100);
        View shown = row(1);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.image_star_2).getVisibility());
        // The third star is invisible rather than gone, so the row keeps its layout.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.image_star_3).getVisibility());
    }

    @Test
    public void aComingSoonLessonSaysSoUnderItsTitle() {
        row(3).findViewById(R.id.content_view).performClick();
        idle(100);
        // Looked up by its tag exactly as the activity registers it.
        MessageDialog dialog = (MessageDialog) list.get().getSupportFragmentManager().findFragmentByTag("comming soon");
        assertEquals("Chú ý", dialog.title);
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void aLockedLessonShowsTheBuyDialog() {
        row(5).findViewById(R.id.content_view).performClick();
        idle(100);
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        assertTrue(list.get().getSupportFragmentManager().findFragmentByTag("buy dialog") instanceof NeedBuyDialog);
    }
}
