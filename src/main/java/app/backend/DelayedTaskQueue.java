package app.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The delayed tasks of one screen, view or dialog, run on the thread that builds the queue (the
 * main thread). Each task is a DelayedTask kept until it runs, so cancelAll drops every pending one.
 */
public class DelayedTaskQueue {
    public List<DelayedTask> tasks = new ArrayList<>();

    public void postDelayed(final Runnable r, long delay) {
        final DelayedTask[] task = new DelayedTask[1];
        task[0] = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                tasks.remove(task[0]);
                r.run();
            }
        }, delay);
        tasks.add(task[0]);
        task[0].schedule();
    }

    public void cancelAll() {
        for (DelayedTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }
}
