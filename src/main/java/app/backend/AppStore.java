package app.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obrivio.math.soroban.model.RealmProfile;

import app.course.model.lesson.Chapter;
import app.course.model.lesson.Lesson;

import io.realm.RealmQuery;

import java.util.List;
import java.util.Observable;

/**
 * Holds the current profile and lessons. Observers receive StateEvent values on the main thread
 * only.
 */
public class AppStore extends Observable {
    public RealmProfile profile;
    public Chapter[] lessonGroups;
    public Handler handler;
    public static AppStore INSTANCE = new AppStore();
    public Context appContext;
    public List<Lesson> lessons;

    public enum StateEvent {Profile, Language, Lessons, CurrentLesson, LessonScore, StickerUnlock, StickerArchive, LevelCompleted, gameUnlock, gamePlayed};

    /**
     * The id is stored only when it changes. Settings are reinitialised last so per-profile keys
     * are reread for the new id. appContext must already be set.
     */
    public void switchProfile(final int profileId) {
        AppSettings appSettings = AppSettings.INSTANCE;

        if (appSettings.currentProfileId != profileId) {
            appSettings.currentProfileId = profileId;
            SharedPreferences.Editor edit = appSettings.getEditor();
            edit.putInt("current_profile_id", profileId);
            edit.commit();
        }

        loadProfile();

        g.a.o realm = g.a.o.S();
        realm.a();
        EventLogger.instance.logEvent("profiles", "" + new RealmQuery<>(realm, RealmProfile.class).d().size());
        if (INSTANCE.profile != null) {
            EventLogger.instance.logEvent("profileName", "" + INSTANCE.profile.getName());
            EventLogger.instance.logEvent("profileLanguage", "" + INSTANCE.profile.getLanguage());
            EventLogger.instance.logEvent("profileAvatar", "" + INSTANCE.profile.getAvatar());
        }

        (appSettings).init(appContext);
    }

    public void updateLessonScore(Lesson lesson, int attempt) {
        // -1 when lessons are not loaded or the lesson is absent. The same value fills both index
        // arguments.
        final int lessonIndex = lessons == null? -1: lessons.indexOf(lesson);
        g.a.o.S().R(new LessonProgressTransaction(AppStore.this, lessonIndex, lessonIndex, attempt));

        notifyState(StateEvent.LessonScore);
    }

    public final void loadProfile() {
        final int profileId = AppSettings.INSTANCE.currentProfileId;

        g.a.o realm = g.a.o.S();
        realm.a();

        RealmQuery<RealmProfile> query = new RealmQuery<>(realm, RealmProfile.class);
        query.b("id", profileId);

        profile = (RealmProfile) query.e();
        // When no profile has this id, one is created and stored inside a transaction, so profile
        // is non-null below.
        if (profile == null) {
            realm.R(new g.a.o.a() {
                @Override
                public void a(g.a.o transactionRealm) {
                    profile = new RealmProfile();
                    profile.setAge(profileId);
                    profile.setLanguage("icon_ava1");
                    profile.setAvatarPath("Người dùng");
                    profile.setLevel(0);
                    profile.setName("hn_female");
                    transactionRealm.U(profile);
                }
            });
        }

        profile.getLanguage();
        notifyState(StateEvent.Profile);
    }

    /**
     * Returns null when no group contains the lesson. lessonGroups must be non-null.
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
        // Returns null instead of throwing when lessons are not loaded or the id is out of range.
        if (lessons == null || id < 0 || id >= lessons.size()) return null;
        return lessons.get(id);
    }

    public int indexOfLesson(final Lesson lesson) {
        if (lessons == null) return -1;
        return lessons.indexOf(lesson);
    }

    public final void notifyState(final StateEvent event) {
        // Same main-thread repost as AppSettings.notifyChange. handler must be set before any
        // off-thread call.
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

    public void runWhenReady(final Runnable task) {
        g.a.o realm = g.a.o.S();
        // When P() holds, the task runs at once. Otherwise it runs inside a transaction through R.
        if (realm.P()) {
            task.run();
        } else {
            realm.R(new g.a.o.a() {
                @Override
                public void a(g.a.o transactionRealm) {
                    task.run();
                }
            });
        }
    }
}
