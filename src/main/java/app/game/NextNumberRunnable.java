/*
 * When run, asks the fragment referenced by the given ShapeHolder to play its next number.
 */
package app.game;

public class NextNumberRunnable implements Runnable {
    public final WriteNumberFragment.ShapeHolder holder;

    public NextNumberRunnable(WriteNumberFragment.ShapeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.playNextNumber();
    }
}
