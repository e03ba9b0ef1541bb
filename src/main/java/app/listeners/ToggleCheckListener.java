/*
 * Moves the practice screen's suggestion switch back to position 0 whenever a watched toggle
 * changes state. Changes while that toggle's touchActive flag is clear leave the switch as it is.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.obrivio.math.soroban.activity.PracticeSettingsActivity;
import com.obrivio.math.soroban.view.MyToggleButton;

public class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public ToggleCheckListener(PracticeSettingsActivity practiceSettingsActivity, MyToggleButton button) {
        this.activity = practiceSettingsActivity;
        this.button = button;
    }

    private final PracticeSettingsActivity activity;
    private final MyToggleButton button;

    @Override
    public void onCheckedChanged(CompoundButton view, boolean value) {
        if (button.touchActive)
            this.activity.suggestionSwitch.setPosition(0);
    }
}
