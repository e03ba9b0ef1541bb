package lesson;

/**
 * Base class for lesson fragments that report their progress to a listener.
 */

public class BaseLessonFragment extends NumberSpeechFragment {

    /**
     * throw null raises NullPointerException, so subclasses must override this.
     */
    public void startLesson() {
        throw null;
    }

    public void stopLesson() {
    }

    public void showNext() {
    }

    // Host notified of lesson progress
    public interface ProgressListener {
        void onAnswer(boolean correct);
    }

    /**
     * May be null. Subclasses check it before casting.
     */
    public ProgressListener listener;
}
