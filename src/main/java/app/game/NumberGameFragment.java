/*
 * Runs a counting quiz: it shows a grid of N copies of one fruit picture and four number cards,
 * one of which shows N. onContainerReady settles the config range and builds the question list,
 * setupLayoutListener finds the grid and the answer layout, and onFirstLayout asks the first
 * question through nextQuestion. onClick compares the tapped card's tag with correctIndex, plays
 * feedback, then either schedules nextQuestion or resumes on the same question. Once the list runs
 * out, the game finishes, unless default settings were applied (needsInit), in which case a fresh
 * list is drawn and play continues.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.backend.AppUtils;
import app.course.model.lesson.SlideElement;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.MyAutoColumnGridLayout;
import com.obrivio.math.soroban.view.MyGridLayout;

import java.util.ArrayList;
import java.util.List;

public class NumberGameFragment extends GameFragment {

    public MyGridLayout gridView;
    public MyAutoColumnGridLayout answerLayout;

    public int questionIndex;
    public int correctIndex;
    public List<Integer> numbers;
    public List<Integer> choices;
    public boolean needsInit;

    public void nextQuestion() {
        // needsInit is set only when onContainerReady filled in default settings. With defaults,
        // questions therefore repeat without end instead of finishing.
        if (questionIndex >= numbers.size()) {
            if (needsInit) {
                numbers = new ArrayList<>();
                for (int i = config.min; i <= config.max; ++i) {
                    numbers.add(i * config.multiple);
                }
                // At most ten values are kept. For example, min 1, max 10 and multiple 1 give the
                // values 1 to 10.
                numbers = AppUtils.pickRandomItems(numbers, Math.min(numbers.size(), 10));
                questionIndex = 0;
            } else {
                finish();
                return;
            }
        }

        int[] imageIds = {
                R.drawable.dem_so_chuoi, R.drawable.dem_so_tao, R.drawable.dem_so_dau, R.drawable.dem_so_le, R.drawable.dem_so_xoai
        };
        String[] imageNames = {
                "chuoi", "tao", "dau", "le", "xoai"
        };

        // One index picks both the drawable and the sound name, so imageIds and imageNames must
        // stay the same length and in the same order.
        int imageIndex = random.nextInt(imageIds.length);
        final int number = numbers.get(questionIndex);
        questionIndex++;

        playWords(0, new StringBuilder("games/").append(gameId).append("/intro_1").toString(), new StringBuilder("games/").append(gameId).append("/").append(imageNames[imageIndex]).toString());

        // questions
        List<View> views = new ArrayList<>();



        Integer min = config.min, max = config.max;

        // Choices are the same multiples of min..max that the questions are drawn from.
        List<Integer> rangeNumbers = new ArrayList<>();
        for (int i = min; i <= max; i++) rangeNumbers.add(i * config.multiple);
        List<Integer> answerValues = null;
        // Redraw until the four choices include the answer, which is one of rangeNumbers.
        do {
            // The answer is built from the same config formula as rangeNumbers, so it is always
            // among them and the redraw loop can end.
            answerValues = AppUtils.pickRandomItems(rangeNumbers, 4);
        } while (!answerValues.contains(number));

        this.choices = answerValues;
        // correctIndex is the answer's card position, which onClick compares against the tapped
        // card's tag.
        correctIndex = choices.indexOf(number);

        // images
        {
            List<View> imageViews = new ArrayList<>();
            // One picture is made per unit of the answer, so a multiple above 1 multiplies the
            // picture count. For example, 3 with multiple 5 shows 15 pictures.
            for (int i = 0; i < number; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(imageIds[imageIndex]);
                imageViews.add(imageView);
            }
            // Columns are capped at five. An answer of 7 gives five columns, laid out as a row of
            // 5 and a row of 2.
            int columnCount = Math.min(number, 5);
            gridView.setColumnCount(columnCount);
            gridView.setItems(imageViews);
        }

        // answers
        for (int i = 0; i < answerValues.size(); i++) {
            View itemView = View.inflate(getContext(), R.layout.view_number_card_0, null);

            TextView tv = itemView.findViewById(R.id.text_number);
            tv.setText("" + answerValues.get(i));
            // The tag is the card's index in answerValues; onClick uses it to look up the choice.
            itemView.setTag(i);

            if (answerValues.get(i).equals(number))
                correctIndex = i;

            // Cards start at scale 0.001 before answerLayout.animateBubbles runs.
            itemView.setScaleX(0.001f);
            itemView.setScaleY(0.001f);
            TouchFeedback.attachPressFeedback(itemView);
            itemView.setOnClickListener(this);
            views.add(itemView);
        }

        answerLayout.setItems(views);
        long timeBubble = answerLayout.animateBubbles(1000);
        // markPlaying runs only after the returned bubble animation time plus one second.
        long delay = 1000 + timeBubble;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                markPlaying();
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            int tag = (Integer) v.getTag();
            int correctIndex = this.correctIndex;

            // The game is paused during feedback. The correct branch continues through
            // nextQuestion and the wrong branch through resume.
            pause();

            if (tag == correctIndex) {
                playWords(0, "true");
                // t builds up the feedback timeline. For example, if speakNumberNow returns 800, t
                // is 900; if playWord then returns 1200, t becomes 2100, and the next question
                // comes at 2600 ms.
                long t = speakNumberNow(choices.get(tag)) + 100;

                t = playWord(new StringBuilder("true").append(random.nextInt(6) + 1).toString(), t) + t;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextQuestion();
                    }
                }, t + 500);
            } else {
                playWords(0, "fail");
                // A wrong answer plays fail, then fail1 to fail3 at 500 ms, and play resumes at
                // the same 500 ms.
                playWord(new StringBuilder("fail").append(random.nextInt(3) + 1).toString(), 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After a wrong answer the same question stays. Only resume runs.
                        resume();
                    }
                }, 500);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_basic_number, container, false);
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);

        gridView = view.findViewById(R.id.gridview);
        answerLayout = view.findViewById(R.id.answer_layout);
    }

    @Override
    public void onFirstLayout() {
        nextQuestion();
    }

    @Override
    public void onContainerReady() {
        SlideElement config = this.config;
        // When the config is missing or both min and max are 0, the defaults become 1 to 10 with
        // multiple 1, and needsInit is set so nextQuestion refills the list.
        if (config == null || config.min == 0 && config.max == 0) {
            this.needsInit = true;
            this.config = config = new SlideElement();

            config.min = 1;
            config.max = 10;
            config.multiple = 1;
        }

        int min = config.min;
        int max = config.max;
        // Reversed bounds are swapped. For example, min 8 and max 3 become 3 to 8, so the loops
        // below and in nextQuestion still run.
        if (min > max) {
            config.min = max;
            config.max = min;
        }

        // The first question list is built here. nextQuestion only rebuilds it after every
        // question has been used.
        numbers = new ArrayList<>();
        for (int i = config.min; i <= config.max; ++i) {
            numbers.add(i * config.multiple);
        }
        numbers = AppUtils.pickRandomItems(numbers, Math.min(numbers.size(), 10));
    }
}
