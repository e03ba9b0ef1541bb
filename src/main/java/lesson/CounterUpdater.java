/*
 * Runnable that, when run, shows its stored integer as text in the host fragment's valueText view.
 */
package lesson;

public class CounterUpdater
        implements Runnable {
    @Override
    public void run() {
        host.valueText.setText("" + this.value);
    }

    public final LessonFragment host;

    public final int value;

    public CounterUpdater(LessonFragment host, int value) {
        this.host = host;
        this.value = value;
    }
}
