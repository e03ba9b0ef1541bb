/*
 * Opens the practice settings screen and shows the lesson dialog through its change-lesson button.
 * It then picks the dialog's last lesson and confirms, and checks that the lesson's index in the
 * store is saved in settings and that its name appears on the screen.
 */
package app.payment.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.PracticeSettingsActivity;

import app.backend.AppSettings;
import app.backend.AppStore;
import app.course.model.lesson.Lesson;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LessonChooseDialogTest {
    @Test
    public void aChosenLessonIsStoredAndNamedOnThePracticeScreen() {
        PracticeSettingsActivity practice = Robolectric.buildActivity(PracticeSettingsActivity.class).setup().get();
        practice.findViewById(R.id.btn_change_lesson).performClick();
        // Half a second of looper time lets the dialog's show transaction and first layout run, so
        // findFragmentByTag and the view holders exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LessonChooseDialog dialog = (LessonChooseDialog) practice.getSupportFragmentManager().findFragmentByTag("choose lesson");
        // Chapter headings and the lessons with test or practice lists are offered.
        Lesson last = dialog.lessons.get(dialog.lessons.size() - 1);
        assertTrue(last.tests != null || last.practices != null);
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        // The adapter has one more row ahead of the lessons, so the last lesson sits at position
        // lessons.size() instead of lessons.size() − 1.
        list.findViewHolderForAdapterPosition(dialog.lessons.size()).itemView.findViewById(R.id.content_view).performClick();
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // The saved index is the lesson's place in the store's full lesson list, not its place in
        // the dialog's list.
        assertEquals(AppStore.INSTANCE.lessons.indexOf(last), AppSettings.INSTANCE.createLessonLessonIndex);
        assertEquals(last.name, ((TextView) practice.findViewById(R.id.text_lesson_name)).getText().toString());
    }
}
