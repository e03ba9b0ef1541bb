/*
 * Wraps a number-matrix fragment as a Runnable whose run calls finish on it, so ending the game
 * can be scheduled.
 */
package app.game;

import com.obrivio.math.soroban.fragment.games.NumberMatrixFragment;

public class MatrixFinishRunnable implements Runnable {

    public final NumberMatrixFragment fragment;
    public MatrixFinishRunnable(NumberMatrixFragment fragment) {
    this.fragment=fragment;
    }


    @Override
    public void run() {
        fragment.finish();
    }

}
