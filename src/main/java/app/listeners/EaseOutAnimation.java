/*
 * Back easing curve set to ease-out mode; the settings activity passed in is not kept.
 */
package app.listeners;

import com.obrivio.math.soroban.activity.PracticeSettingsActivity;

import app.easing.BackEase;
import app.easing.Easing;

public class EaseOutAnimation extends BackEase {
    public EaseOutAnimation(PracticeSettingsActivity practiceSettingsActivity) {
        this.mode = Easing.EasingMode.EaseOut;
    }
}
