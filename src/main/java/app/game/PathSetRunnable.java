/*
 * When run, gives the ShapeHolder a fresh empty Path, shows it in doneStrokesView and makes that
 * view fully opaque.
 */
package app.game;

import android.graphics.Path;

public class PathSetRunnable implements Runnable {
    public final WriteNumberFragment.ShapeHolder holder;

    public PathSetRunnable(WriteNumberFragment.ShapeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.donePath = new Path();
        holder.doneStrokesView.setPath(holder.donePath);
        holder.doneStrokesView.setAlpha(1);
    }
}
