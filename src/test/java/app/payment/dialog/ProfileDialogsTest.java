/*
 * Drives the profile popups of the landscape home screen by taps. It adds a second profile through
 * the profiles, new-profile and choose-teacher popups, switches between the two profiles, and
 * deletes one with its row's X and a confirmation. The tests check that the lesson index stored on
 * the profile and in AppSettings follows whichever profile is active. They also check that a
 * deletion drops the row from the list and the profile from Realm. Each test runs setup on the
 * shared controller, and closeHome tears the activity down afterwards.
 */
package app.payment.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.MainActivity;
import com.obrivio.math.soroban.model.RealmProfile;

import io.realm.Realm;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.backend.AppSettings;
import app.backend.AppStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ProfileDialogsTest {
    /**
     * Built per test instance but only set up inside each test, so closeHome always finds a
     * started activity to tear down.
     */
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity home;

    @After
    public void closeHome() {
        controller.pause().stop().destroy();
    }

    @Test
    public void secondProfileKeepsItsOwnLessonIndexAndSettings() {
        home = controller.setup().get();
        // Lesson 3 belongs to the first profile and is expected back after switching to it.
        setLesson(3);
        // The first profile's id is kept so the switch back can be checked by identity.
        int first = AppStore.INSTANCE.profile.getId();

        // This list object is checked again later: it reaches 2 rows once the new profile exists.
        RecyclerView list = openProfiles();
        click(dialog("ProfilesDialogFragment dialog").getView().findViewById(R.id.btn_new));
        View avatar = dialog("new profile").getView();
        ((EditText) avatar.findViewById(R.id.text_name)).setText("Lan");
        click(avatar.findViewById(R.id.btn_new));
        // Choosing a teacher ends the flow, and the new profile becomes the active one.
        click(dialog("choose teacher").getView().findViewById(R.id.btn_new));

        assertEquals("Lan", AppStore.INSTANCE.profile.getName());
        assertEquals(0, AppStore.INSTANCE.profile.getLevel());
        // The new profile's lesson index starts at -1 instead of inheriting the first profile's 3.
        assertEquals(-1, AppSettings.INSTANCE.createLessonLessonIndex);
        assertEquals(2, list.getAdapter().getItemCount());
        // Lesson 7 is set while Lan is active, so it belongs to Lan.
        setLesson(7);

        // Each openProfiles call opens the popup anew. Row 0 is the first profile and row 1 is
        // Lan, so each switch must restore that profile's own 3 or 7.
        click(openProfiles().findViewHolderForAdapterPosition(0).itemView);
        assertEquals(first, AppStore.INSTANCE.profile.getId());
        assertEquals(3, AppStore.INSTANCE.profile.getLevel());
        assertEquals(3, AppSettings.INSTANCE.createLessonLessonIndex);

        click(openProfiles().findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Lan", AppStore.INSTANCE.profile.getName());
        assertEquals(7, AppStore.INSTANCE.profile.getLevel());
        assertEquals(7, AppSettings.INSTANCE.createLessonLessonIndex);
    }

    @Test
    public void deletingAProfileRemovesItFromTheList() {
        home = controller.setup().get();
        Realm realm = Realm.getDefaultInstance();
        RealmProfile other = new RealmProfile();
        // Stored straight in Realm with the next id, so the list shows two rows without going
        // through the add flow.
        other.setId(AppStore.INSTANCE.profile.getId() + 1);
        other.setName("Minh");
        other.setAvatar("icon_ava2");
        realm.beginTransaction();
        realm.copyToRealm(other);
        realm.commitTransaction();

        RecyclerView list = openProfiles();
        assertEquals(2, list.getAdapter().getItemCount());
        // The popup's delete button comes before the row's own X. "dialog" is the tag of the
        // confirmation popup that the X opens.
        click(dialog("ProfilesDialogFragment dialog").getView().findViewById(R.id.btn_delete));
        tapX(list.findViewHolderForAdapterPosition(1).itemView);
        click(dialog("dialog").getView().findViewById(R.id.btn_confirm));

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, realm.where(RealmProfile.class).findAll().size());
    }

    /** The profile's lesson and the practice screen's lesson, both kept per profile. */
    private static void setLesson(int index) {
        // Both stores are written because each is read back separately after a switch: the level
        // on the profile and createLessonLessonIndex in AppSettings.
        AppStore.INSTANCE.runWhenReady(() -> AppStore.INSTANCE.profile.setLevel(index));
        AppSettings.INSTANCE.setLessonIndex(index);
    }

    private RecyclerView openProfiles() {
        click(home.findViewById(R.id.view_profile));
        return dialog("ProfilesDialogFragment dialog").getView().findViewById(R.id.recycler_view);
    }

    /**
     * A missing tag gives null, and a fragment that is not a PopupDialog fails the cast.
     */
    private PopupDialog dialog(String tag) {
        FragmentManager fragments = home.getSupportFragmentManager();
        return (PopupDialog) fragments.findFragmentByTag(tag);
    }

    /** A finger's tap on the row's delete X. */
    private static void tapX(View row) {
        // The X's left and top are relative to its parent, so the centre point lands on the X only
        // when that parent is the row. For example, an X at left 300 with width 40 is tapped at x
        // 320. The down and up pass through the row's own touch handling, as a finger's tap would.
        View x = row.findViewById(R.id.btn_delete);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.getLeft() + x.getWidth() / 2f, x.getTop() + x.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void click(View view) {
        // performClick runs the listener without touch events, and the 200 ms lets the posted work
        // and popup transactions run.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
