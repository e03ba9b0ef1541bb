package app.listeners;

import com.obrivio.math.soroban.activity.BaseActivity;

/**
 * The Runnable to clear the busy state of base activity.
 *
 */
public class ClearBusyRunnable implements Runnable {

    public ClearBusyRunnable(BaseActivity activity) {
        this.activity = activity;
    }
    
    private final BaseActivity activity;
    
    @Override
    public void run() {
        // Sets clickLocked back to false. Nothing here sets it to true, so this only unlocks.
        this.activity.clickLocked = false;
    }
}
