/*
 * Shows the flashcards settings popup over the landscape home screen. It checks that the number
 * chooser and the range switch were built from their layout attributes: header text, a 1 to 10
 * range and three buttons. It then presses the third range button and expects 2 to be stored in
 * AppSettings and in the app's shared preferences, under a key carrying the current profile's id.
 */
package app.payment.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.MainActivity;
import com.obrivio.math.soroban.view.NumberChooserView;
import com.obrivio.math.soroban.view.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.backend.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SettingsDialogTest {

    @Test
    public void switchesReadTheirPinnedAttrsAndStoreThePerProfileSetting() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        new SettingsDialog().show(home.getSupportFragmentManager(), "flashcards settings");
        // Runs the pending show transaction so the popup's view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsDialog dialog = (SettingsDialog) home.getSupportFragmentManager().findFragmentByTag("flashcards settings");

        NumberChooserView cards = dialog.getView().findViewById(R.id.number_cards);
        assertEquals("Số thẻ", ((TextView) cards.findViewById(R.id.text_header)).getText().toString());
        assertEquals(1, cards.minValue);
        assertEquals(10, cards.maxValue);
        SwitchView range = dialog.getView().findViewById(R.id.range_switch);
        ViewGroup buttons = range.findViewById(R.id.button_container);
        assertEquals(3, buttons.getChildCount());

        // The button at index 2 stores the value 2.
        buttons.getChildAt(2).performClick();
        assertEquals(2, AppSettings.INSTANCE.rangeFlashcards);
        // The key is "range_flashcards " followed by the profile id, so each profile keeps its own
        // range. The default of 0 differs from 2, so the read proves a write happened.
        assertEquals(2, home.getSharedPreferences("com.obrivio.math.soroban", Context.MODE_PRIVATE)
                .getInt("range_flashcards " + AppSettings.INSTANCE.currentProfileId, 0));
    }
}
