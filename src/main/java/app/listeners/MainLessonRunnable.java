/*
 * Opens the study screen at the lesson matching the profile's current level. The level is read at
 * run time, not at construction, so a level change before running is picked up.
 */
package app.listeners;

import android.content.Intent;

import app.backend.AppStore;

import com.obrivio.math.soroban.activity.MainActivity;
import com.obrivio.math.soroban.activity.StudyActivity;

public final class MainLessonRunnable implements Runnable {
    public MainLessonRunnable(MainActivity.MainItem mainItem) {
        this.mainItem = mainItem;
    }
    
    private final MainActivity.MainItem mainItem;
    
    @Override
    public void run() {
        int lessonIndex = AppStore.INSTANCE.profile.getLevel();
        Intent intent = new Intent(this.mainItem.activity, StudyActivity.class);
        intent.putExtra("lessonIndex", lessonIndex);
        this.mainItem.activity.startActivity(intent);
    }
}
