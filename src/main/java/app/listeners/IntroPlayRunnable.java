package app.listeners;

import app.backend.AppStore;
import app.backend.SoundPlayer;

import com.obrivio.math.soroban.activity.IntroActivity;

import app.text.builder.util.BuilderUtils;

/**
 * Config the class for the play Runnable on the intro screens.
 */
public class IntroPlayRunnable implements Runnable {
    /**
     * @param activity The IntroActivity.
     */
    public IntroPlayRunnable(IntroActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
    
    private final IntroActivity activity;
    private final int index;
    
    /**
     * Plays the intro sound of this page if it is still selected and reschedules the timer
     * for its duration.
     */
    public void run() {
        // The volume is reset to full even when this page is no longer selected.
        SoundPlayer.instance.volume = 1.0f;
    
        // Skips pages that are no longer selected, so only the current page plays and reschedules.
        if (this.activity.selectedPage == this.index) {
            // Sound keys are 1-based: page 0 plays "intro1" and reads the duration of intro1.mp3.
            this.activity.pendingId = SoundPlayer.instance.playSound(BuilderUtils.newBuilder("intro").append(this.index + 1).toString());
            int duration = SoundPlayer.instance.getDuration(AppStore.INSTANCE.profile.getLanguage() + "/intro" + (this.index + 1) + ".mp3");
            this.activity.autoAdvanceTimer.cancel();
            // The timer waits for the duration plus 2000, so a duration of 5000 gives 7000.
            this.activity.autoAdvanceTimer.delay = duration + 2000;
            this.activity.autoAdvanceTimer.schedule();
        }
    }
}
