/*
 * Runs a name-the-part game. Each round speaks one part name from config.values, and the player
 * taps the matching tagged region in the part container, which NamePartClickListener checks
 * against currentPart. showNextPart advances partIndex through the list and, past the end, pauses
 * and finishes after one second. It runs first from onFirstLayout and then after each correct tap.
 */
package app.game;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backend.AppUtils;
import app.course.model.lesson.SlideElement;

import com.obrivio.math.soroban.R;

import java.util.ArrayList;

public class NameGameFragment extends GameFragment {
    public String currentPart;
    public int partIndex = 0;
    public ViewGroup partContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_game_name_parts, container, false);
    }

    @Override
    public void onContainerReady() {
        // Without configured values the game falls back to four parts, reordered by picking all of
        // them through pickRandomItems.
        if (config == null || config.values == null) {
            config = new SlideElement();
            config.values = new ArrayList<>();
            config.values.add("frame");
            config.values.add("rod");
            config.values.add("beam");
            config.values.add("bead");

            config.values = AppUtils.pickRandomItems(config.values, config.values.size());

        }
    }

    public final void showNextPart() {
        // Reached once every part has been asked. Pausing first keeps taps from being handled
        // during the one-second wait before finish.
        if (partIndex >= config.values.size()) {
            pause();
            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        currentPart = (String)config.values.get(partIndex);
        partIndex++;
        // The intro clip plays first, then the clip named after the part, both under this game's
        // folder.
        playWords(0, "games/" + gameId + "/intro_1",
                new StringBuilder("games/").append(gameId).append("/").append(currentPart).toString()
        );
    }


    public View dotView, frameView, beamView, rodView, beadView;
    @Override
    public void setupLayoutListener(View rootView) {
        super.setupLayoutListener(rootView);
        dotView = rootView.findViewById(R.id.soroban_dot);
        frameView = rootView.findViewById(R.id.soroban_bg);
        beamView = rootView.findViewById(R.id.soroban_beam);
        rodView = rootView.findViewById(R.id.soroban_rod);
        beadView = rootView.findViewById(R.id.soroban_bead);
        partContainer = rootView.findViewById(R.id.view_container);
        for(int i = 0; i < partContainer.getChildCount(); i++) {
            View view = partContainer.getChildAt(i);
            // Only children tagged with a String act as hit areas, and the tag is the part name
            // compared with currentPart.
            if (view.getTag() instanceof String) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setOnClickListener(new NamePartClickListener(this));
            }
        }

    }

    @Override
    public void onFirstLayout() {
        markPlaying();
        showNextPart();
    }


}
