/*
 * Runnable that sets the given NumberSpeechFragment's playing flag back to false when run.
 */
package lesson;

public class ResetPlayingRunnable implements Runnable {
    public final NumberSpeechFragment fragment;
    public ResetPlayingRunnable(NumberSpeechFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.playing = false;
    }
}
