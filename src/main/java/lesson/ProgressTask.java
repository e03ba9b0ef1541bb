/*
 * Runnable that ends one problem of a mental lesson through the callback's fragment. It reports
 * progress as (problemIndex + 1) / problemCount, then either returns control to the activity after
 * the last problem or advances problemIndex and starts the next sequence.
 */
package lesson;

import com.obrivio.math.soroban.activity.StudyActivity;

public class ProgressTask
        implements Runnable {
    @Override
    public void run() {
        MentalLessonFragment fragment=this.owner.fragment;
        if (fragment.listener != null) {
            float progress = ((float) fragment.problemIndex + 1) / (float) fragment.problemCount;
            ((StudyActivity) fragment.listener).updateProgress(progress);
        }

        // For example, index 4 of 5 problems reports 1.0 and ends.
        if (fragment.problemIndex >= fragment.problemCount - 1) {
            if (fragment.listener != null)
                ((StudyActivity) fragment.listener).showCurrentStep();
        } else {
            fragment.problemIndex=fragment.problemIndex + 1;
            fragment.startSequence();
        }
    }

    public final MentalLessonFragment.NumpadCallback owner;

    public ProgressTask(MentalLessonFragment.NumpadCallback owner) {
        this.owner = owner;
    }
}
