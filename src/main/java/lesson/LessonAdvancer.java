/*
 * Runnable posted after a practice round ends: it reports progress to the host activity, then
 * starts the next problem's round or, after the last problem, asks the host to show its current
 * step.
 */
package lesson;

import com.obrivio.math.soroban.activity.StudyActivity;

public class LessonAdvancer implements Runnable {

    public final PracticeLessonFragment lesson;

    public LessonAdvancer(PracticeLessonFragment lesson) {
        this.lesson = lesson;
    }

    @Override
    public void run() {
        // Update progress bar after round completes
        if (lesson.listener != null) {
            // The float cast avoids integer division, so index 1 of 4 problems gives 0.5.
            float progress = ((float) (lesson.problemIndex + 1)) / lesson.problemCount;
            ((StudyActivity) lesson.listener).updateProgress(progress);
        }
        if (lesson.problemIndex >= lesson.problemCount - 1) {
            if (lesson.listener != null) {
                ((StudyActivity) lesson.listener).showCurrentStep();
            }
        } else {
            lesson.problemIndex++;
            lesson.startRound();
        }
    }
}
