package app.game;

/**
 * Posted callback that moves the shape holder's owner on to its next number.
 */
public class ShowPartRunnable implements Runnable {
    public final WriteNumberFragment.ShapeHolder holder;

    public ShowPartRunnable(WriteNumberFragment.ShapeHolder _shape) {
        this.holder = _shape;
    }

    @Override
    public void run() {
        holder.fragment.playNextNumber();
    }
}
