/*
 * Runs a game where the player finds the hidden number in a group. Each question code, such as
 * "B-7", is parsed into a list of signed numbers, and these are shown in coloured text views with
 * one replaced by "?". Four number cards are then offered as answers. loadNextQuestion takes codes
 * in order from config.values, and onContainerReady fills that list with 50 random codes when none
 * is configured. A tapped card's integer tag is its position, which is checked against
 * answerIndex. A right answer reveals the number and loads the next question after 1500 ms, while
 * a wrong one pauses play for 1000 ms. Once every code is used, the game finishes.
 */
package app.game;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.MyAutoColumnGridLayout;
import com.obrivio.math.soroban.view.NumberGroupView;

import app.backend.AppUtils;
import app.course.model.lesson.SlideElement;
import app.touch.TouchFeedback;

import java.util.ArrayList;
import java.util.List;

public class NumberGroupGameFragment extends GameFragment {
    public NumberGroupView numberGroupView;
    public MyAutoColumnGridLayout answerLayout;

    /**
     * Position in config.values of the next code to load; it grows by one for each loaded
     * question.
     */
    public int questionIndex=0;
    /**
     * Position, among the current answer cards, of the card holding the hidden number; onClick
     * compares each tapped card's tag with it.
     */
    public int answerIndex=0;



    /**
     * Needs config.values to hold code strings, and numberGroupView and answerLayout to be bound.
     */
    public final void loadNextQuestion() {
        if(questionIndex>=config.values.size()){
            finish();
            return;
        }


        resume();
        playWords(0, "games/"+gameId+"/intro");


        // Reads the code as a String and advances the index before parsing, so the next call moves
        // on to the following code.
        String sValue = (String) config.values.get(questionIndex);
        questionIndex++;
        List<Integer> values = parseQuestion(sValue);
        List<View> answerCards = new ArrayList<>();

        // Each pass draws four cards at random and starts over if no card equals any number of the
        // group; the first pass with a match builds the question and breaks out.
        while(true) {
            List<Integer> choices = AppUtils.range(1, 10);
            List<Integer> targets = AppUtils.pickRandomItems(choices, 4);
            // When the first number's magnitude is above 9, as for "L+13" whose group is 13, 50,
            // -37, every card is multiplied by ten so the cards are tens.
            if (Math.abs(values.get(0)) > 9) {
                for (int i = 0; i < targets.size(); i++) {
                    targets.set(i, targets.get(i) * 10);
                }
            }
            boolean valid=false;
            // Loop until targets contains one of the values
            for (int i = 0; i < values.size(); i++) {
                if (targets.contains(values.get(i))) {
                    // The first group number, in group order, that appears among the cards becomes
                    // the answer, and its card position is stored here.
                    answerIndex=  targets.indexOf(values.get(i));
                    valid=true;
                    break;
                }
            }
            if(!valid)continue;

            //create the question for user to solve
            Integer answerValue = targets.get(answerIndex);

             // Each number fills one of six fixed text views, so a group may hold at most six
             // numbers; only the magnitude is shown, the sign is carried by colour, and zero takes
             // the pink.
             numberGroupView.setCount(values.size());
            for (int i = 0; i < values.size(); i++) {
                int value = values.get(i);
                // positive numbers are shown in green, negative ones in pink
                TextView numberText = numberGroupView.digitLayout.findViewById(new int[]{R.id.number_1,
                        R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6}[i]);
                numberText.setText("" + Math.abs(value));
                numberText.setTextColor(Color.parseColor(value > 0 ? "#2DFF1D" : "#FF5C88"));
            }
            // hide the number the answer stands for
            int hiddenIndex = values.indexOf(answerValue);
            TextView hiddenText = numberGroupView.digitLayout.findViewById(new int[]{R.id.number_1,
                    R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6}[hiddenIndex]);
            // The hidden text and its position are kept on the view so onClick can restore the
            // number after a correct answer.
            numberGroupView.hiddenText = hiddenText.getText().toString();
            numberGroupView.hiddenIndex = hiddenIndex;
            hiddenText.setText("?");

            for (int i = 0; i < targets.size(); i++) {
                View child = View.inflate(getContext(), R.layout.view_number_card_0, null);
                TextView text = child.findViewById(R.id.text_number);
                text.setText(targets.get(i) + "");
                // The tag is the card's position, which onClick compares with answerIndex.
                child.setTag(i);
                // Sets answerIndex to the position of a card equal to the answer; if that value is
                // on more than one card, the last one wins.
                if (targets.get(i).equals(answerValue)) {
                    answerIndex = i;
                }
                // Cards start at near-zero scale before animateBubbles(1000) runs on them.
                child.setScaleX(0.001f);
                child.setScaleY(0.001f);
                TouchFeedback.attachPressFeedback(child);
                child.setOnClickListener(this);
                answerCards.add(child);
            }
            break;
        }

        answerLayout.setItems(answerCards);
        answerLayout.animateBubbles(1000);

    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored.
        if (v.getTag() instanceof Integer) {
            int n = (Integer) v.getTag();
            if (n == answerIndex) {
                playWords(0, "true");
                // random.nextInt(6) + 1 picks one of six praise clips, "true1" to "true6".
                playWord("true" + (random.nextInt(6) + 1), 300 );
                // Play stays paused until the posted task runs loadNextQuestion 1500 ms later,
                // which resumes it.
                pause();
                // reveal the hidden number again
                ((TextView) numberGroupView.digitLayout.findViewById(new int[]{R.id.number_1,
                        R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5,
                        R.id.number_6}[numberGroupView.hiddenIndex])).setText(numberGroupView.hiddenText);
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextQuestion();
                    }
                }, 1500);
            } else {
                // A wrong tap pauses play, plays one of three fail clips ("fail1" to "fail3") and
                // resumes after 1000 ms with the same question still showing.
                pause();
                playWords(0, "fail");
                playWord("fail" + (random.nextInt(3) + 1), 500);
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
    public void onContainerReady() {
        // Default codes are built only when there is no config or no values list; a configured
        // list is used as it stands.
        if((config==null)||( config.values==null)){
            config = new SlideElement();
            config.values=new ArrayList<>();
            // 34 codes: 8 of type L, 18 of type B and 8 of type F, each with a sign and then a
            // number.
            String [] questions= new String[]{
                    "L+1","L+2","L+3","L+4",
                    "L-1","L-2","L-3","L-4",

                    "B+1","B+2","B+3","B+4","B+5","B+6","B+7","B+8","B+9",
                    "B-1","B-2","B-3","B-4","B-5","B-6","B-7","B-8","B-9",

                    "F+6","F+7","F+8","F+9",
                    "F-6","F-7","F-8","F-9",


            };
            // Draws 50 codes uniformly from all 34 with repeats allowed, so a default game has 50
            // questions.
            for(int i=0;i<50;i++){
                config.values.add(questions[AppUtils.random.nextInt(34)]);
            }

            for (Object sValue: config.values) {
                List<Integer> values = parseQuestion((String) sValue);
                int length=values.size();
            }
        }
    }

    /**
     * Reads a code made of a type letter, a sign character and a decimal number, and returns the
     * group's numbers in display order; a type other than L, B or F gives an empty list.
     */
    public List<Integer> parseQuestion(String sValue){
        char questionType=sValue.charAt(0);
        char verb=sValue.charAt(1);
        int number=Integer.parseInt(sValue.substring(2));
        ArrayList<Integer> values = new ArrayList<>();
        int sign=1;
        // Any sign character other than '+' makes every value negative.
        if(verb!='+')sign=-1;
        //L+1  L-1
        if(questionType=='L'){

            // L splits a number around five, or around fifty above 9: "L+3" gives 3, 5, -2 and
            // "L-3" gives -3, -5, 2.
            values.add(sign*number);
            int f = number>9?50:5;
            values.add(sign*f);
            f = number>9?number-50:number-5;
            values.add(sign*f);
        }
        //B+1   B-1
        if(questionType=='B'){

            // B splits a number around ten: "B-7" gives -7, -10, 3.
            values.add(sign*number);
            values.add(sign*10);
            values.add(sign*(number-10));
        }
        //F+6 F-6
        if(questionType=='F'){

            // F splits around ten and then five: "F+8" gives 8, 10, -2, -5, 3.
            values.add(sign*number);
            values.add(sign*10);
            values.add(sign*(number-10));
            values.add(sign*(-5));
            values.add(sign*(number-5));
        }
        return values;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_number_group, container, false);
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
        numberGroupView = view.findViewById(R.id.number_group_view);
        answerLayout = view.findViewById(R.id.answer_layout);
    }

    @Override
    public void onFirstLayout() {
        markPlaying();
        loadNextQuestion();
    }
}
