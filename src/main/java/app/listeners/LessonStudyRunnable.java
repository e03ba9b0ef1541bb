/*
 * Opens the study screen for a fixed lesson index when run, using the view holder's activity both
 * to build the intent and to start it.
 */
package app.listeners;

import android.content.Intent;

import com.obrivio.math.soroban.activity.LessonsActivity;
import com.obrivio.math.soroban.activity.StudyActivity;

/**
 * The Runnable that opens the study screen for a lesson.
 */
final public class LessonStudyRunnable implements Runnable {
    public LessonStudyRunnable(LessonsActivity.LessonViewHolder lessonViewHolder, int lessonIndex) {
        this.lessonViewHolder = lessonViewHolder;
        this.lessonIndex = lessonIndex;
    }
    
    private final int lessonIndex;
    private final LessonsActivity.LessonViewHolder lessonViewHolder;
    
    @Override
    public void run() {
        Intent intent = new Intent(this.lessonViewHolder.activity, StudyActivity.class);
        // The index travels under the "lessonIndex" key, the same key MainLessonRunnable uses.
        intent.putExtra("lessonIndex", this.lessonIndex);
        this.lessonViewHolder.activity.startActivity(intent);
    }
}
