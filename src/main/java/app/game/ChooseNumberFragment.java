/*
 * Runs a number-choice quiz. onContainerReady builds a pool of up to ten target numbers, taken
 * from the config range or from 1..9 by default, and onFirstLayout starts the first round. Each
 * round shows one pool number on the card and offers four answer cards, one of which holds that
 * number. A tap on the card at answerIndex plays praise and then moves to the next round. A wrong
 * tap plays a fail sound and resumes after 500 ms. Once every pool number has been shown, finish
 * is called.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.MyAutoColumnGridLayout;
import com.obrivio.math.soroban.view.NumberCardView;

import app.backend.AppUtils;
import app.touch.TouchFeedback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseNumberFragment extends GameFragment {
    public NumberCardView numberCardView;
    public MyAutoColumnGridLayout answerLayout;
    public List<Integer> choices;
    public List<Integer> numberPool;
    public int roundIndex = 0;
    public int answerIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_card_to_number, container, false);
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
        this.numberCardView = view.findViewById(R.id.number_card_view);
        this.answerLayout = view.findViewById(R.id.answer_layout);
    }

    @Override
    public void onFirstLayout() {
        this.showNextRound();
    }

    @Override
    public void onContainerReady() {
        // A missing config, or one with both min and max at 0, falls back to the fixed pool 1..9.
        if (this.config == null || (this.config.min == 0 && this.config.max == 0)) {
            this.numberPool = Arrays.asList(new Integer[]{
                    1, 2, 3, 4, 5, 6, 7, 8, 9
            });
        } else {
            this.numberPool = new ArrayList<>();
            // The swap writes back into config, so reversed bounds such as min 5, max 2 are stored
            // as 2..5.
            if (this.config.min > this.config.max) {
                int temp = this.config.min;
                this.config.min = this.config.max;
                this.config.max = temp;
            }
            // Each step in min..max is scaled by multiple; for example min 1, max 3, multiple 10
            // gives 10, 20, 30.
            for (int i = this.config.min; i <= this.config.max; i++) {
                int n = i * this.config.multiple;
                this.numberPool.add(n);
            }
        }
        // At most ten entries are kept, and the pool's final size sets how many rounds are played.
        this.numberPool = AppUtils.pickRandomItems(this.numberPool, Math.min(this.numberPool.size(), 10));
    }

    public void showNextRound() {
        // roundIndex counts the rounds already shown, so the game ends when it reaches the pool
        // size.
        if (this.roundIndex >= this.numberPool.size()) {
            this.finish();
            return;
        }
        int n = this.numberPool.get(this.roundIndex);
        roundIndex++;
        playWords(0, "games/" + this.gameId + "/intro");
        // Tao phuong an dung sai
        List<View> items = new ArrayList<View>();
        // Distractors come from the whole pool. If the pool has fewer than five numbers, random
        // values from 1..10 that are not already present are added until there are five.
        List<Integer> numbers = new ArrayList<Integer>(this.numberPool);
        while (numbers.size() < 5) {
            int r = 1 + random.nextInt(10);
            if (!numbers.contains(r)) {
                numbers.add(r);
            }
        }
        // Four random entries are drawn again and again until the round's target n is among them.
        for ( ; ; ) {
            List<Integer> tmp = AppUtils.pickRandomItems(numbers, 4);
            if (tmp.contains(n)) {
                this.choices = tmp;
                break;
            }
        }
        // This gives n's position in choices; the card loop below sets answerIndex again to the
        // same index.
        this.answerIndex = this.choices.indexOf(n);
        numberCardView.setValue(n);
        for (int i = 0; i < this.choices.size(); i++) {
            View view = View.inflate(this.getContext(), R.layout.view_number_card_0, null);
            TextView textView = view.findViewById(R.id.text_number);
            textView.setText("" + this.choices.get(i));
            // The tag holds the card's position in choices, and onClick compares it with
            // answerIndex.
            view.setTag(i);
            if (this.choices.get(i).equals(n)) {
                answerIndex = i;
            }
            // Cards start at almost zero scale before animateBubbles runs on the layout.
            view.setScaleX(0.001f);
            view.setScaleY(0.001f);
            TouchFeedback.attachPressFeedback(view);
            view.setOnClickListener(this);
            items.add(view);
        }
        answerLayout.setItems(items);
        // Play is enabled after 1 s plus whatever animateBubbles returns; if it returns 800,
        // markPlaying runs at 1800 ms.
        long duration = 1000;
        duration += this.answerLayout.animateBubbles(1000);
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                markPlaying();
            }
        }, duration);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer index count as answer cards.
        if (v.getTag() instanceof Integer) {
            int viewIndex = (int) v.getTag();
            int expectedIndex = this.answerIndex;
            // pause moves Playing to Paused before either outcome. The wrong path resumes, and the
            // right path goes through showNextRound, which calls markPlaying again.
            this.pause();
            if (viewIndex == expectedIndex) {
                playWords(0, "true");
                // The delay is built up in steps: the spoken number's length, a 100 ms gap, then
                // one of six praise clips started at that offset, and 500 ms more before the next
                // round.
                long duration = speakNumberNow(this.choices.get(viewIndex));
                duration += 100;
                duration += playWord("true" + (random.nextInt(6) + 1), duration);
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextRound();
                    }
                }, duration + 500);
            }
            else {
                playWords(0, "fail");
                long duration = 500;
                // One of three fail clips starts at 500 ms, and resume is posted at 500 ms
                // whatever the clip's length.
                playWord("fail" + (random.nextInt(3) + 1), duration);
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resume();
                    }
                }, 500);
            }
        }
    }
}
