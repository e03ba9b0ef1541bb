/*
 * Wraps one item view of a number-matrix fragment as a Runnable, so that calling select on that
 * view can be scheduled to run later.
 */
package app.game;

import com.obrivio.math.soroban.fragment.games.NumberMatrixFragment;

public class ItemViewRunnable implements Runnable {
    public final NumberMatrixFragment.ItemNumberView itemView;

    public ItemViewRunnable(NumberMatrixFragment numberMatrixFragment, NumberMatrixFragment.ItemNumberView itemView) {
        this.itemView=itemView;
    }

    @Override
    public void run() {
        itemView.select();
    }

}
