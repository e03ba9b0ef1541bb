/*
 * A Runnable that, when run, clears the animating flag on its SwitchView.
 */
package app.touch;

import com.obrivio.math.soroban.view.SwitchView;

public class SwitchViewResetTask implements Runnable {

    public final SwitchView view;

    public SwitchViewResetTask(SwitchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animating = false;
    }
}
