/*
 * Runs a Runnable once after a fixed delay on a Handler bound to the constructing thread, which
 * needs a Looper; schedule restarts the countdown and cancel drops a pending run.
 */
package app.backend;

import android.os.Handler;

public class DelayedTask{
    public Handler handler;
    public boolean running;
    public Runnable task;
    public long delay;

    public DelayedTask(Runnable r, long delay){
        handler = new Handler();
        task = r;
        this.delay = delay;
    }

    public void cancel(){
        if(running) {running = false; handler.removeCallbacks(task);}
    }

    public void schedule(){
        running = true;
        handler.removeCallbacks(task);
        handler.postDelayed(task, delay);
    }
}
