package app.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import app.course.model.lesson.Lesson;
import com.obrivio.math.soroban.model.RealmLesson;
import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Profiles and lesson scores through AppStore and the Realm stand-in, as MyApplication sets them up. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    private final AppStore store = AppStore.INSTANCE;

    /** Starts the app anew: MyApplication.onCreate reopens the settings and the store and loads the profile. */
    static void restartApp() {
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void firstProfileIsFoundAgainAfterTheStoreIsReopened() {
        RealmProfile created = store.profile;
        Realm.getDefaultInstance().executeTransaction(new ProfileIncrementTransaction(store));

        restartApp();

        assertNotSame(created, store.profile);
        assertEquals(1, store.profile.getId());
        assertEquals("Người dùng", store.profile.getName());
        assertEquals("icon_ava1", store.profile.getAvatar());
        assertEquals("hn_female", store.profile.getLanguage());
        assertEquals(1, store.profile.getLevel());
    }

    @Test
    public void lessonScoreIsReadBackAndOnlyABetterOneReplacesIt() {
        Lesson lesson = store.lessons.get(1);

        store.updateLessonScore(lesson, 2);
        store.updateLessonScore(lesson, 1);
        restartApp();

        RealmLesson stored = Realm.getDefaultInstance().where(RealmLesson.class)
                .equalTo("profileId", store.profile.getId()).findAll().where().equalTo("lessonId", lesson.id).findFirst();
        assertEquals(2, stored.getScore());
    }

    @Test
    public void switchingProfileRereadsItsSettings() {
        AppSettings.INSTANCE.getEditor().putInt("number_flashcards 2", 7).commit();

        store.switchProfile(2);
        assertEquals(2, store.profile.getId());
        assertEquals(7, AppSettings.INSTANCE.numberFlashcards);

        store.switchProfile(1);
        assertEquals(4, AppSettings.INSTANCE.numberFlashcards);
    }

    @Test
    public void deletingTheActiveProfileSwitchesToTheRemainingOne() {
        store.switchProfile(2);

        store.runWhenReady(new ProfileDeleteTask(store, 2));

        assertEquals(1, store.profile.getId());
        assertEquals(1, AppSettings.INSTANCE.currentProfileId);
        assertNull(Realm.getDefaultInstance().where(RealmProfile.class).equalTo("id", 2).findFirst());
    }
}
