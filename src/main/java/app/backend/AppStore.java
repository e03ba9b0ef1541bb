/*
 * Holds the current profile, the lesson list and its chapter groups on one shared instance, and
 * sends state events to observers. switchProfile saves the chosen id, loads or creates that
 * profile in the default Realm, logs the profile details, then reruns AppSettings.init so
 * per-profile settings follow. Lesson lookups index into the lessons list, and score updates run a
 * Realm transaction before announcing LessonScore. notifyState reposts to handler when called off
 * the main thread.
 */
package app.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obrivio.math.soroban.model.RealmProfile;

import app.course.model.lesson.Chapter;
import app.course.model.lesson.Lesson;

import io.realm.Realm;

import java.util.List;
import java.util.Observable;

public class AppStore extends Observable {
    public RealmProfile profile;
    /**
     * Chapters whose lessons lists groupOfLesson searches.
     */
    public Chapter[] lessonGroups;
    /**
     * notifyState uses it to repost calls made off the main thread.
     */
    public Handler handler;
    public static AppStore INSTANCE = new AppStore();
    /**
     * Passed to AppSettings.init during switchProfile.
     */
    public Context appContext;
    public List<Lesson> lessons;

    /**
     * Sent to observers to say which part of the state changed.
     */
    public enum StateEvent {Profile, Language, Lessons, CurrentLesson, LessonScore, StickerUnlock, StickerArchive, LevelCompleted, gameUnlock, gamePlayed};

    public void switchProfile(final int profileId) {
        AppSettings appSettings = AppSettings.INSTANCE;

        // Writes only when the id changes; loadProfile runs in either case.
        if (appSettings.currentProfileId != profileId) {
            appSettings.currentProfileId = profileId;
            SharedPreferences.Editor edit = appSettings.getEditor();
            edit.putInt("current_profile_id", profileId);
            edit.commit();
        }

        loadProfile();

        Realm realm = Realm.getDefaultInstance();
        // Logs how many profiles are stored, as a string.
        EventLogger.instance.logEvent("profiles", "" + realm.where(RealmProfile.class).findAll().size());
        if (INSTANCE.profile != null) {
            EventLogger.instance.logEvent("profileName", "" + INSTANCE.profile.getName());
            EventLogger.instance.logEvent("profileLanguage", "" + INSTANCE.profile.getLanguage());
            EventLogger.instance.logEvent("profileAvatar", "" + INSTANCE.profile.getAvatar());
        }

        // Runs last so the per-profile settings are reread with the new id. It also rereads every
        // other setting.
        appSettings.init(appContext);
    }

    public void updateLessonScore(Lesson lesson, int attempt) {
        // -1 when lessons is not loaded or the lesson is not in it. The same index goes into both
        // index arguments of the transaction.
        final int lessonIndex = lessons == null? -1: lessons.indexOf(lesson);
        Realm.getDefaultInstance().executeTransaction(new LessonProgressTransaction(AppStore.this, lessonIndex, lessonIndex, attempt));

        notifyState(StateEvent.LessonScore);
    }

    /**
     * Looks up the profile whose id is AppSettings.currentProfileId. If none exists, it creates
     * one inside a transaction with a default avatar, name and language and level 0, then
     * announces Profile.
     */
    public final void loadProfile() {
        final int profileId = AppSettings.INSTANCE.currentProfileId;

        Realm realm = Realm.getDefaultInstance();

        profile = realm.where(RealmProfile.class).equalTo("id", profileId).findFirst();
        if (profile == null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm transactionRealm) {
                    // The field holds this object; the copy that copyToRealm returns is not kept.
                    profile = new RealmProfile();
                    profile.setId(profileId);
                    profile.setAvatar("icon_ava1");
                    profile.setName("Người dùng");
                    profile.setLevel(0);
                    profile.setLanguage("hn_female");
                    transactionRealm.copyToRealm(profile);
                }
            });
        }

        profile.getLanguage();
        notifyState(StateEvent.Profile);
    }

    /**
     * Finds the lesson by index, then returns the first chapter whose list contains it, or null
     * when no chapter does.
     */
    public Chapter groupOfLesson(final int id) {
        final Lesson lesson = lessonAt(id);
        for (Chapter group: lessonGroups) {
            if (group.lessons.contains(lesson)) {
                return group;
            }
        }
        return null;
    }

    public Lesson lessonAt(final int id) {
        // Returns null for a missing list, a negative id or an id at or past the end; for example,
        // with 5 lessons, id 5 gives null.
        if (lessons == null || id < 0 || id >= lessons.size()) return null;
        return lessons.get(id);
    }

    public int indexOfLesson(final Lesson lesson) {
        if (lessons == null) return -1;
        return lessons.indexOf(lesson);
    }

    /**
     * Same main-thread rule as AppSettings.notifyChange: off-thread calls repost themselves
     * through handler, and setChanged must come before notifyObservers.
     */
    public final void notifyState(final StateEvent event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyState(event);
                }
            });
            return;
        }
        setChanged();
        notifyObservers(event);
    }

    /**
     * Lets a task write to Realm whether or not the calling code already has a transaction open.
     */
    public void runWhenReady(final Runnable task) {
        Realm realm = Realm.getDefaultInstance();
        // Inside a transaction the task runs at once. Otherwise it runs inside a new transaction.
        if (realm.isInTransaction()) {
            task.run();
        } else {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm transactionRealm) {
                    task.run();
                }
            });
        }
    }
}
