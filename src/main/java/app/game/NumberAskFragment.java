/*
 * Runs a show-the-number quiz. onContainerReady builds numberList from config, and each question
 * speaks and displays the next number while SorobanAskNumberView waits for the player to set it on
 * the soroban. The view reports each attempt through onResult and completion through onFinished.
 * onFinished rebuilds the soroban and then either calls showNextQuestion or finishes once
 * numberIndex reaches the end of the list.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backend.AppUtils;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.SorobanView;
import com.obrivio.math.soroban.view.introview.IntroView;
import com.obrivio.math.soroban.view.introview.SorobanAskNumberView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NumberAskFragment extends GameFragment {
    public TextView numberText;
    public SorobanAskNumberView askNumberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_game_number, container, false);
    }

    /**
     * currentNumber is the value being asked, and numberIndex is the position of the next one in
     * numberList.
     */
    public int currentNumber, numberIndex = 0;

    public void showNextQuestion() {
        resume();
        // Clears any sounds still queued from the previous round before the new number is spoken.
        soundPlayer.cancelAll();
        // Needs numberIndex below numberList.size(). The first call comes from onFirstLayout, so
        // an empty list throws here.
        currentNumber = numberList.get(numberIndex);
        numberIndex++;
        long duration = playWords(0, "games/gat-so/intro_1");
        // The number is spoken after the intro, offset by the intro's returned duration.
        speakNumber(currentNumber, duration);
        askNumberView.askNumber(currentNumber);
        numberText.setText("" + currentNumber);
    }


    public List<Integer> numberList;

    @Override
    public void onContainerReady() {
        // Both bounds at zero means no range was configured, so 1 to 10 in shuffled order is used.
        if (config.min == 0 && config.max == 0) {
            config.min = 1;
            config.max = 10;
            config.random = true;
        }
        numberList = new ArrayList<>();

        if (config.question == 0) {
            // Without a question count, every value from min to max is asked once, scaled by
            // multiple. For example, min 1, max 3 and multiple 5 give 5, 10 and 15.
            for(int i = config.min; i <= config.max; i++) {
                numberList.add(i * config.multiple);
            }
        } else {
            Random rnd = new Random();
            for(int i = 0; i < config.question; i++) {
                // With a question count, each value is drawn uniformly from min to max inclusive,
                // so repeats are possible.
                numberList.add((rnd.nextInt(config.max - config.min + 1) + config.min) * config.multiple);
            }
        }

        if (config.random) numberList = AppUtils.pickRandomItems(numberList, numberList.size());

    }

    @Override
    public void setupLayoutListener(View rootView) {
        super.setupLayoutListener(rootView);
        numberText = rootView.findViewById(R.id.text_number);
        askNumberView = rootView.findViewById(R.id.ask_number_view);
        askNumberView.setIntroViewListener(new IntroView.IntroViewListener() {
            @Override
            public void onResult(boolean correct) {
                // A wrong answer pauses input and plays the fail clip. Half a second later the
                // soroban slides back to 0 over 300 ms and input resumes.
                if (!correct) {
                    pause();
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            askNumberView.sorobanView.setValueAnimated(0, 300);
                            resume();
                        }
                    }, 500);
                    playWords(0, "fail");

                } else {
                    playWords(0, "true");
                }
            }

            @Override
            public void onFinished() {
                pause();
                // Rebuilds and resets the soroban at 500 ms, before the next question is asked at
                // 1000 ms.
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SorobanView sorobanView = askNumberView.sorobanView;
                        sorobanView.setupSoroban(sorobanView.getContext());
                        sorobanView.reset();
                    }
                }, 500);

                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (numberIndex < numberList.size()) {
                            showNextQuestion();
                        } else {
                            finish();
                        }
                        resume();
                    }
                }, 1000);

            }
        });

    }

    @Override
    public void onFirstLayout() {
        markPlaying();
        showNextQuestion();
    }
    @Override
    public void onClick(View v) {

    }
}
