/*
 * Fallback screen that shows titleText (the unknown game id set by GameFragment.create), ignores
 * taps and calls finish 3 s after first layout.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

public class GameTitleFragment extends GameFragment {
    public TextView titleView;
    public String titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_doing, container, false);
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
        this.titleView = view.findViewById(R.id.text_name);
        // create sets titleText before the view exists; the saved-state bundle holds only config
        // and id.
        this.titleView.setText(this.titleText);
    }

    @Override
    public void onFirstLayout() {
        // Hien thi title trong 3 giay, sau do bao finish
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This empty override replaces the base version, which throws.
     */
    @Override
    public void onContainerReady() {

    }
}
