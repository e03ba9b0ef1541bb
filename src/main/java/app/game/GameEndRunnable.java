/*
 * Delayed callback that ends a twins game by calling finish on it.
 */
package app.game;

public class GameEndRunnable implements Runnable {
    public final TwinsGameFragment owner;

    public GameEndRunnable(TwinsGameFragment game) {
        this.owner = game;
    }

    @Override
    public void run() {
        owner.finish();
    }
}
