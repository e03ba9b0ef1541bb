/*
 * Builds Realm log records for finished formulas, lessons and tests and inserts each through
 * AppStore.runWhenReady, and computes week boundaries from the local calendar.
 * AppStore.INSTANCE.profile must be set when a log method is called, since its id is read
 * immediately.
 */
package app.backend;

import app.course.model.lesson.Lesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteFormula;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteLesson;
import com.obrivio.math.soroban.model.logs.RealmLogCompleteTest;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;

/**
 * Each log record is filled with the current time and the current profile's id when the call is
 * made. Storing it is deferred through AppStore.runWhenReady.
 */
public class StatsLogger {
    public static StatsLogger instance= new StatsLogger();

    public void logFormula(String key, int attempts, boolean isCompleted) {
        final RealmLogCompleteFormula log = new RealmLogCompleteFormula();
        log.setFormulaText(key);
        // The attempt count is stored as the score.
        log.setScore(attempts);
        log.setCompleted(isCompleted);
        log.setCreatedAt(new Date());
        log.setProfileId(AppStore.INSTANCE.profile.getId());

        AppStore.INSTANCE.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Realm.getDefaultInstance().insert(log);
            }
        });
    }

    public Date getWeekAgo(){
        // 7 * 24 * 60 * 60 * 1000 = 604800000 fits in an int; the result is a fixed span of
        // milliseconds before last Sunday's midnight, so a daylight-saving change in between moves
        // it off midnight.
        return new Date(getLastSunday().getTime()-(7*24*60*60*1000));
    }
    public Date getLastSunday(){
        Calendar c = Calendar.getInstance();
        // Walks back from today through up to six earlier days, setting each to local midnight and
        // returning the first Sunday; today counts, and on a Wednesday the walk stops at i = 3.
        for(int i=0;i<7;i++){
            Date date = new Date();
            Calendar newDate = Calendar.getInstance();
            newDate.setTime(date);
            newDate.add(Calendar.DAY_OF_MONTH,-i);
            c.setTime(newDate.getTime());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            if(dayOfWeek == Calendar.SUNDAY){
                return c.getTime();
            }
        }
        return null;
    }

    public void logLesson(Lesson lesson, float progress) {
        final RealmLogCompleteLesson log = new RealmLogCompleteLesson();
        log.setLessonId(lesson.id);
        log.setLessonName(lesson.name);
        // progress is stored in the percent field.
        log.setPercent(progress);
        log.setCreatedAt(new Date());
        log.setProfileId(AppStore.INSTANCE.profile.getId());

        AppStore.INSTANCE.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Realm.getDefaultInstance().insert(log);
            }
        });
    }

    public void logTest(int total) {
        final RealmLogCompleteTest log= new RealmLogCompleteTest();
        // total is stored as the count of correct answers.
        log.setCorrectAnswers(total);
        log.setCreatedAt(new Date());
        log.setProfileId(AppStore.INSTANCE.profile.getId());

        AppStore.INSTANCE.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Realm.getDefaultInstance().insert(log);
            }
        });
    }
}
