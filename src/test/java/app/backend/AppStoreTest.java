package app.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;

import app.course.model.lesson.Lesson;
import com.obrivio.math.soroban.model.RealmLesson;
import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Profiles and lesson scores through AppStore and the Realm stand-in, set up as MyApplication does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStoreTest {
    private final AppStore store = AppStore.INSTANCE;

    /** Opens settings and the store as MyApplication.onCreate does, then loads the current profile. */
    static void openStore() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.INSTANCE.init(app);
        AppStore.INSTANCE.appContext = app;
        AppStore.INSTANCE.handler = new Handler();
        Realm.init(app);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(1L)
                .encryptionKey(AppSettings.INSTANCE.encryptionKey).build());
        AppStore.INSTANCE.loadProfile();
    }

    @Before
    public void setUp() {
        openStore();
    }

    @Test
    public void firstProfileIsFoundAgainAfterTheStoreIsReopened() {
        RealmProfile created = store.profile;
        Realm.getDefaultInstance().executeTransaction(new ProfileIncrementTransaction(store));

        openStore();

        assertNotSame(created, store.profile);
        assertEquals(1, store.profile.getId());
        assertEquals("Người dùng", store.profile.getName());
        assertEquals("icon_ava1", store.profile.getAvatar());
        assertEquals("hn_female", store.profile.getLanguage());
        assertEquals(1, store.profile.getLevel());
    }

    @Test
    public void lessonScoreIsReadBackAndOnlyABetterOneReplacesIt() {
        Lesson lesson = new Lesson();
        lesson.id = "c1l1";
        store.lessons = new ArrayList<>();
        store.lessons.add(lesson);

        store.updateLessonScore(lesson, 2);
        store.updateLessonScore(lesson, 1);
        openStore();

        RealmLesson stored = Realm.getDefaultInstance().where(RealmLesson.class)
                .equalTo("profileId", store.profile.getId()).findAll().where().equalTo("lessonId", "c1l1").findFirst();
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

        store.runWhenReady(new ProfileRefreshTask(store, 2));

        assertEquals(1, store.profile.getId());
        assertEquals(1, AppSettings.INSTANCE.currentProfileId);
        assertNull(Realm.getDefaultInstance().where(RealmProfile.class).equalTo("id", 2).findFirst());
    }
}
