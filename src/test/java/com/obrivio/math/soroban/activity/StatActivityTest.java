/*
 * Builds Realm logs for two profiles, redates them into last week and opens the weekly report from
 * the home screen's stats button. It checks that the cups, weak skills and summary cover only the
 * current profile, and that the skill row's button starts a practice of the weak formula. A second
 * test logs a lesson now and expects the report to stay locked. Because moveLogsTo redates every
 * log, the date window and the profile filter are tested apart.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteFormula;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteLesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.backend.AppStore;
import app.backend.StatsLogger;
import app.course.model.lesson.Chapter;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StatActivityTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void reportShowsLastWeeksLessonsTestsAndFormulasOfTheCurrentProfileOnly() {
        AppStore store = AppStore.INSTANCE;
        StatsLogger logger = StatsLogger.instance;
        int me = store.profile.getId();
        // Everything logged before the switch back belongs to another profile and must not show in
        // the report.
        store.switchProfile(me + 1);
        logger.logLesson(store.lessons.get(2), 1f);
        logger.logTest(1);
        for (int i = 0; i < 6; i++) logger.logFormula("BigFriend", 7, true);
        store.switchProfile(me);

        Chapter first = store.lessonGroups[0];
        // Scores the last lesson of the first chapter for the current profile.
        store.updateLessonScore(first.lessons.get(first.lessons.size() - 1), 1);
        logger.logLesson(store.lessons.get(0), 0.8f);
        logger.logLesson(store.lessons.get(1), 0.9f);
        logger.logTest(0);
        // Only the first two of six LitleFriend 3 attempts are right (i < 2), leaving four wrong,
        // so this is the formula the report should name as weak.
        for (int i = 0; i < 6; i++) logger.logFormula("LitleFriend", 3, i < 2);
        // The new date is 5.5 days before the last Sunday (−6 days + half a day); logs of both
        // profiles move there, so only the profile filter can keep the other profile's logs out.
        moveLogsTo(new Date(logger.getLastSunday().getTime() - 6 * DAY + DAY / 2));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_stat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The stats screen is built from the Intent the home screen started, so it gets the same
        // extras.
        StatActivity stat = Robolectric.buildActivity(StatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ImageView cup1 = stat.findViewById(R.id.cup1), cup2 = stat.findViewById(R.id.cup2);
        assertEquals(R.drawable.cup12, shadowOf(cup1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cup21, shadowOf(cup2.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, ((ViewGroup) cup1.getParent()).getChildAt(1).getVisibility());

        List<String> skills = texts(stat.findViewById(R.id.skill_container), new ArrayList<String>());
        assertEquals("[Công thức bạn nhỏ, +3, Cải thiện]", skills.toString());
        String desc = ((TextView) stat.findViewById(R.id.text_desc)).getText().toString();
        // The two lessons are this profile's indexes 0 and 1; lesson 2 was logged for the other
        // profile.
        assertTrue(desc, desc.startsWith("Trong tuần qua con đã hoàn thành 2 bài: Bàn tính soroban, Số 1 đến 4,"));
        assertTrue(desc, desc.contains("Con thực hiện 1 bài gẩy tính và 0 bài ảo tính"));
        assertTrue(desc, desc.contains("Con còn yếu ở công thức bạn nhỏ +3"));

        ViewGroup skillContainer = stat.findViewById(R.id.skill_container);
        // The practice started from the third child must carry "little":[3] and no "big" key,
        // leaving out the other profile's BigFriend logs.
        skillContainer.getChildAt(2).performClick();
        Intent practice = shadowOf(stat).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("practice", practice.getStringExtra("method"));
        assertTrue(practice.getStringExtra("data"), practice.getStringExtra("data").contains("\"little\":[3]"));
        assertFalse(practice.getStringExtra("data").contains("\"big\""));
    }

    @Test
    public void reportStaysLockedWhileTheWeekOfTheLastLessonIsNotOver() {
        // A lesson logged now falls in a week that has not ended, so no report is shown yet.
        StatsLogger.instance.logLesson(AppStore.INSTANCE.lessons.get(0), 1f);
        StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
        assertEquals(View.GONE, stat.findViewById(R.id.skill_header).getVisibility());
        assertTrue(((TextView) stat.findViewById(R.id.text_desc)).getText().toString().startsWith("Sau mỗi tuần"));
    }

    /**
     * Redates every lesson, test and formula log of all profiles in one write transaction, since
     * Realm requires one for changes to managed objects.
     */
    private static void moveLogsTo(final Date date) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (RealmLogCompleteLesson log : realm.where(RealmLogCompleteLesson.class).findAll()) log.setCreatedAt(date);
                for (RealmLogCompleteTest log : realm.where(RealmLogCompleteTest.class).findAll()) log.setCreatedAt(date);
                for (RealmLogCompleteFormula log : realm.where(RealmLogCompleteFormula.class).findAll()) log.setCreatedAt(date);
            }
        });
    }

    /**
     * Adds the text of each TextView under view to the given list and returns that list, parents
     * before children and children in order.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
