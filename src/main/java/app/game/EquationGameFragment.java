/*
 * Runs a pick-the-answer round. After the first layout it shows an equation in a number group view
 * and a grid of three number cards, and one of those numbers is chosen at random as the answer.
 * Each card's tag is its position in the list, and a tap finishes the game only when that tag
 * matches answerIndex.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backend.AppUtils;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.MyAutoColumnGridLayout;
import com.obrivio.math.soroban.view.NumberGroupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EquationGameFragment extends GameFragment {

    public NumberGroupView numberGroupView;
    /**
     * Position of the correct card in the answer grid. It is set in onFirstLayout and read by
     * onClick.
     */
    public int answerIndex;
    @Override
    public void setupLayoutListener(View rootView) {
        super.setupLayoutListener(rootView);
        numberGroupView = rootView.findViewById(R.id.number_group_view);
        answerLayout = rootView.findViewById(R.id.answer_layout);
    }

    public MyAutoColumnGridLayout answerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_game_number_group, container, false);
    }

    @Override
    public void onContainerReady() {

    }

    @Override
    public void onFirstLayout() {
        markPlaying();

        List<View> list = new ArrayList<>();

        List<Integer> numbers = AppUtils.pickRandomIndices(3, 10);

        // Picks the correct value at random from the three numbers. The loop below then records
        // which card shows it, and the last match wins if values repeat.
        Integer right = numbers.get(answerIndex = new Random().nextInt(numbers.size()));

        numberGroupView.setCount(0);
        numberGroupView.setDigit(0, "1");
        numberGroupView.setDigit(1, "+");
        numberGroupView.setDigit(2, "4");
        numberGroupView.setDigit(3, "=");
        numberGroupView.setDigit(4, "5");

        for(int i = 0; i < numbers.size(); i++) {
            View item = View.inflate(getContext(), R.layout.view_number_card_0, null);

            ((TextView)item.findViewById(R.id.text_number)).setText("" + numbers.get(i));

            item.setTag(i);

            if (numbers.get(i).equals(right)) {
                answerIndex = i;
            }

            // Cards start shrunk to near-zero scale before they are handed to the grid and
            // animated.
            item.setScaleX(0.001f);
            item.setScaleY(0.001f);

            TouchFeedback.attachPressFeedback(item);

            item.setOnClickListener(this);
            list.add(item);
        }

        answerLayout.setItems(list);
        answerLayout.animateBubbles(1000);

    }
    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored, and a tap on a wrong card does nothing.
        if (v.getTag() instanceof Integer)
        if ((int)v.getTag() == answerIndex) {
            finish();
        }

    }

}
