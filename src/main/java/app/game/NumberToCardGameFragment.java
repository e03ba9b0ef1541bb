/*
 * Runs a game where one number is shown and the player picks the matching card among four number
 * cards. onContainerReady builds the list of values to ask, either 1 to 9 or a configured range
 * scaled by config.multiple, and keeps up to ten of them picked at random; loadNextQuestion then
 * asks them one at a time. Cards are drawn from those values, padded with small random numbers,
 * and a card's integer tag is its position, checked against answerIndex on tap. A right answer
 * loads the next question after the praise clips plus 1000 ms, while a wrong one resumes play
 * after 1000 ms.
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
import java.util.Random;

public class NumberToCardGameFragment extends GameFragment {
    public TextView numberText;
    public MyAutoColumnGridLayout answerLayout;

    /**
     * Values asked in this game, in asking order; questionIndex points at the next one.
     */
    public List<Integer> questionValues;
    public int questionIndex=0;
    public int answerIndex=0;

    public void loadNextQuestion(){
        // Once every value has been asked, the game finishes instead of showing new cards.
        if(questionIndex>=questionValues.size()){
           finish();
            return;
        }
        resume();
        int value = questionValues.get(questionIndex);
        questionIndex++;
        List<View> answerCards = new ArrayList<>();

        playWords(0, "games/"+gameId+"/intro");

        List<Integer> choices = new ArrayList<>();

        // The choices start as all of the game's values, so wrong cards show other values from the
        // same game.
        choices.addAll(questionValues);
        // pad the choices with distinct random numbers from 1 to 10
        while(choices.size()<5) {
            int ranNumber = random.nextInt(10)+1;
            // Only numbers not yet in the list are added; with five or more values to ask, no
            // padding happens.
            if (!choices.contains(ranNumber))
                choices.add(ranNumber);
        }

        List<Integer> targets;
        // Redraws four choices until the current value is among them.
        while(true){
            targets = AppUtils.pickRandomItems(choices, 4);
            if( targets.contains(value)) {
                answerIndex=  targets.indexOf(value);
                break;
            }
        }

        //Show the number for user to pick the card
        //now find the answerIndex
        answerIndex=  new Random().nextInt(targets.size()) ;
        Integer answerValue = value;
        this.numberText.setText(value +"");

        // Plays the intro_1 clip, passing the shown value along with it.
        playWords(0,   "games/"+gameId+"/intro_1",value + "");

        for (int i = 0; i < targets.size(); i++) {

            NumberCardView cardView= new NumberCardView(getContext());
            cardView.setValue(targets.get(i));
            cardView.setTag(i);
            // answerIndex ends at the last card equal to the value.
            if (targets.get(i).equals(answerValue)) {
                answerIndex = i;
            }
            cardView.setScaleX(0.001f);
            cardView.setScaleY(0.001f);
            TouchFeedback.attachPressFeedback(cardView);
            cardView.setOnClickListener(this);
            answerCards.add(cardView);
        }

        answerLayout.setItems(answerCards);
        answerLayout.animateBubbles(1000);
    }

    @Override
    public void onClick(final View v) {
        if (v.getTag() instanceof Integer) {

            int n = (Integer) v.getTag();
            // Play is paused on every tap, right or wrong, before any sound starts.
            pause();
            long duration=0;
            if (n == answerIndex) {
                duration= playWords(0, "true");
                String playPath = "true" + (random.nextInt(6) + 1);
                // The praise clip is passed the first clip's returned length, and the sum of both
                // returned lengths plus 1000 ms sets when the next question loads.
                duration+=playWord(playPath, duration);


                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                         loadNextQuestion();
                    }
                }, duration + 1000);
            } else {
                duration = playWords(0, "fail");
                String playPath = "fail" + (random.nextInt(3) + 1);
                duration += playWord(playPath, duration);
                // Unlike a right answer, a wrong one resumes after a fixed 1000 ms whatever the
                // clip lengths.
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resume();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_number_to_card, container, false);
    }
    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
        View numberContainer=view.findViewById(R.id.number_0);
        numberText= numberContainer.findViewById(R.id.text_number);
        answerLayout = view.findViewById(R.id.answer_layout);
    }

    @Override
    public void onFirstLayout() {
        markPlaying();
        loadNextQuestion();
    }


    @Override
    public void onContainerReady() {

        questionValues=new ArrayList<>();
        // Falls back to 1 to 9 when there is no config or when min and max are both 0.
        if((config==null||(config.min==0 &&config.max==0))){
            questionValues = Arrays.asList(1,2,3,4,5,6,7,8,9);
        }

        else{
            // Swaps min and max on the config itself so the range always ascends.
            if(config.min>config.max){
                int t=config.min;
                config.min=config.max;
                config.max=t;
            }
            // Builds every value from min to max, both ends included, times multiple: min 2, max
            // 4, multiple 10 gives 20, 30, 40.
            for (int i=config.min;i<=config.max;i++){
                questionValues.add(i*config.multiple);
            }
        }
        // Keeps at most ten values: the picked count is the list size capped at 10.
        questionValues = AppUtils.pickRandomItems(questionValues, Math.min(questionValues.size(), 10));
    }

}
