package app.listeners;

import com.obrivio.math.soroban.activity.BaseActivity;

import app.backend.SoundPlayer;

public class AddLoadedRunnable implements Runnable {
    /**
     * Plays the sound for the given key and keeps its id on the activity.
     *
     * @param activity The activity that keeps the sound ids.
     * @param key The key of the sound to play
     */
    public AddLoadedRunnable(BaseActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }
    
    private final BaseActivity activity;
    private final String key;
    
    @Override
    public void run() {
        // Each run appends one id, so repeated runs for the same key add one entry per play.
        Integer id = SoundPlayer.instance.playSound(this.key);
        this.activity.pendingSoundIds.add(id);
    }
}
