/*
 * Opens the settings dialog from the home screen's parent button and checks two settings. One test
 * turns the music off and checks the setting, the stored preference and the observer call. The
 * other opens the teacher dialog from settings, picks the third teacher, and checks the profile's
 * language and the name shown back in settings.
 */
package app.payment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.backend.AppSettings;
import app.backend.AppStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainSettingsDialogTest {

    @Test
    public void musicSwitchIsStoredAndReportedToObservers() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Object> changes = new ArrayList<>();
        // The observer records only the kind argument it is given. It is added to the shared
        // settings singleton and is not removed afterwards.
        AppSettings.INSTANCE.addObserver((observable, kind) -> changes.add(kind));

        home.findViewById(R.id.btn_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainSettingsDialog settings = (MainSettingsDialog) home.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment dialog");
        settings.getView().findViewById(R.id.btn_music).performClick();

        // Music is on before the click and one click turns it off. The preference is read with
        // true as its default, so only a stored false passes.
        assertFalse(AppSettings.INSTANCE.musicOn);
        assertFalse(home.getSharedPreferences("com.obrivio.math.soroban", Context.MODE_PRIVATE).getBoolean("music_on", true));
        // The one click must notify observers exactly once, with the Music kind.
        assertEquals(1, changes.size());
        assertEquals(AppSettings.SettingKind.Music, changes.get(0));
    }

    @Test
    public void teacherPickedFromSettingsIsStoredOnTheProfile() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainSettingsDialog settings = (MainSettingsDialog) home.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment dialog");
        settings.getView().findViewById(R.id.btn_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TeacherDialog teachers = (TeacherDialog) home.getSupportFragmentManager().findFragmentByTag("choose teacher dialog");
        RecyclerView list = teachers.getView().findViewById(R.id.recycler_view);
        // The third row, at position 2, is picked.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 2 sets the profile language to "hcm_male", and the settings view must show
        // teacherNames[2], so the rows follow the order of teacherNames.
        assertEquals("hcm_male", AppStore.INSTANCE.profile.getLanguage());
        assertEquals(TeacherDialog.teacherNames[2], ((TextView) settings.getView().findViewById(R.id.view_teacher).findViewById(R.id.text_name)).getText().toString());
    }
}
