/*
 * Runnable that, when run, does three things in order: it resets a number-matrix fragment's board,
 * lets parent views intercept touches on its item container again, and resumes the fragment.
 */
package app.game;

import com.obrivio.math.soroban.fragment.games.NumberMatrixFragment;

public class MatrixResetRunnable implements Runnable {
    public final NumberMatrixFragment outer;
    public MatrixResetRunnable(NumberMatrixFragment numberMatrixFragment) {
    outer=numberMatrixFragment;
    }


    @Override
    public void run() {
        outer.resetBoard();
        outer.itemsContainer.requestDisallowInterceptTouchEvent(false);
        outer.resume();
    }

}
