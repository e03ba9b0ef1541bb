/*
 * Deals one twins card: when run, morphs view onto target through ViewMorph over 300 ms, delaying
 * the start by index × 100 ms (index 3 waits 300 ms). Exceptions are printed, not rethrown.
 */
package app.game;

import android.view.View;

import app.backend.ViewMorph;
import com.github.florent37.viewanimator.AnimationBuilder;

public class CardAnimRunnable implements Runnable {
    public final View view;
    public final View target;
    public final int index;

    @Override
    public void run() {
        try {
            AnimationBuilder morph = ViewMorph.morphTo(view, target);
            morph.startDelay(index * 100L);
            morph.duration(300);
            morph.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CardAnimRunnable(TwinsGameFragment game, View view, View target, int index) {
        this.view = view;
        this.target = target;
        this.index = index;
    }
}
