/*
 * Runs when a mismatched twins card has turned edge-on: it resumes the game and swaps the view to
 * its back face, so the following rotation to 0 shows the placeholder.
 */
package app.game;

import android.view.View;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.github.florent37.viewanimator.AnimationListener;

public class FlipBackListener implements AnimationListener.Stop {
    public final TwinsGameFragment owner;
    public final View view;


    public FlipBackListener(TwinsGameFragment game, View view) {
        this.owner = game;
        this.view = view;
    }

    @Override
    public void onStop() {
        // Once the fragment is no longer added, nothing is touched.
        if (!owner.isAdded())
            return;

        owner.resume();
        view.setRotationY(-90);
        TextView textNumber = view.findViewById(R.id.text_number);
        View bgPlaceHolder = view.findViewById(R.id.bg_place_holder);
        textNumber.setAlpha(0);
        bgPlaceHolder.setAlpha(1);
    }
}
