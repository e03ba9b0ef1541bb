package app.game;

import com.obrivio.math.soroban.fragment.games.NumberMatrixFragment;

/**
 * When run, ends the given matrix fragment's game through finish().
 */
public class MatrixRestartRunnable implements Runnable {

    public final NumberMatrixFragment fragment;
    public MatrixRestartRunnable(NumberMatrixFragment fragment) {
    this.fragment=fragment;
    }


    @Override
    public void run() {
        fragment.finish();
    }

}
