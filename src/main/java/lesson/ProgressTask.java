package lesson;

import com.obrivio.math.soroban.activity.StudyActivity;

public class ProgressTask
        implements Runnable {
    @Override
    public void run() {
        MentalLessonFragment item=this.owner.fragment;
        if (item.listener != null) {
            // Progress counts the finished problem, so index 0 of 4 gives 0.25. The last problem
            // ends the step, and any other problem advances and restarts the sequence.
            float progress = ((float) item.problemIndex + 1) / (float) item.problemCount;
            ((StudyActivity) item.listener).updateProgress(progress);
        }

        if (item.problemIndex >= item.problemCount - 1) {
            if (item.listener != null)
                ((StudyActivity) item.listener).showCurrentStep();
        } else {
            item.problemIndex=item.problemIndex + 1;
            item.startSequence();
        }
    }

    public final MentalLessonFragment.NumpadCallback owner;

    public ProgressTask(MentalLessonFragment.NumpadCallback owner) {
        this.owner = owner;
    }
}
