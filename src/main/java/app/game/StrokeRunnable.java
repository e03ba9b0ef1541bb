/*
 * A Runnable that calls a stroke listener's onProgress with a fixed value. StrokeListener posts it
 * to retry while its stroke path is not set yet.
 */
package app.game;

public class StrokeRunnable implements Runnable {
    public final WriteNumberFragment.StrokeListener listener;

    public final float progress;

    public StrokeRunnable(WriteNumberFragment.StrokeListener listener, float progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.onProgress(progress);
    }
}
