package app.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.course.model.lesson.Lesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteFormula;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteLesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteTest;

import io.realm.Realm;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logs are stored under the fields the weekly report queries. */
@RunWith(RobolectricTestRunner.class)
public class StatsLoggerTest {
    @Test
    public void logsAreFoundByTheReportsFields() {
        Date start = new Date(System.currentTimeMillis() - 1000);
        Lesson lesson = new Lesson();
        lesson.id = "c1l1";
        lesson.name = "Bàn tính";

        StatsLogger.instance.logLesson(lesson, 0.5f);
        StatsLogger.instance.logTest(1);
        StatsLogger.instance.logFormula("BigFriend", 3, true);
        AppStoreTest.restartApp();

        Realm realm = Realm.getDefaultInstance();
        RealmLogCompleteLesson lessonLog = realm.where(RealmLogCompleteLesson.class)
                .between("createdAt", start, new Date()).equalTo("profileId", 1).findFirst();
        assertEquals("Bàn tính", lessonLog.getLessonName());
        assertEquals("c1l1", lessonLog.lessonId);
        assertEquals(1, realm.where(RealmLogCompleteTest.class).equalTo("profileId", 1).findFirst().getCorrectAnswers());
        RealmLogCompleteFormula formulaLog = realm.where(RealmLogCompleteFormula.class).equalTo("profileId", 1).findFirst();
        assertEquals("BigFriend=3", formulaLog.getFormulaText() + "=" + formulaLog.getScore());
        assertNull(realm.where(RealmLogCompleteLesson.class).equalTo("profileId", 2).maximumDate("createdAt"));
    }
}
