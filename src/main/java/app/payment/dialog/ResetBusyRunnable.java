/*
 * Runnable that clears the given PopupDialog's busy flag when run, for posting as a delayed task.
 */
package app.payment.dialog;

public class ResetBusyRunnable implements Runnable {
    public final PopupDialog dialog;

    public ResetBusyRunnable(PopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.busy = false;
    }
}
