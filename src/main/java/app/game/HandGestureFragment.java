/*
 * Runs a quiz where each round shows a signed number and two animated hand-gesture cards, one of
 * which matches gestureMap's entry for that number. The numbers come from config.values, or else
 * from five random values of ±1..9 or ±10..90. showNextNumber speaks the prompt and picks two
 * gesture names that include the right one. It loads one looping animation per card, where a
 * leading "-" mirrors the animation, and resumes play when the prompt ends. After a tap, a correct
 * answer moves on and a wrong one resumes, both after 1.5 s; finish follows the last value.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.MyAutoColumnGridLayout;
import com.obrivio.math.soroban.view.XamlAnimationView;

import app.backend.ShuffledList;
import app.course.model.lesson.SlideElement;
import app.touch.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandGestureFragment extends GameFragment {
    public TextView numberText;
    public MyAutoColumnGridLayout answerLayout;
    public int cardIndex = 0;
    public int currentNumber;
    public ShuffledList<String> options;
    public int correctIndex;
    /**
     * The keys are ±1..9 and ±10..90, and the tens map to the "-" names, which are shown mirrored.
     */
    public Map<Integer, String> gestureMap = new HashMap<>();
    /**
     * There are five base names and the same five with a leading "-".
     */
    public String[] gestureNames = new String[] {
        "up", "down", "du", "upz", "ud",
        "-up", "-down", "-du", "-upz", "-ud",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_hand, container, false);
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
        this.numberText = view.findViewById(R.id.text_number);
        this.answerLayout = view.findViewById(R.id.answer_layout);
        // This map is filled here because setupLayoutListener runs before onContainerReady and
        // first layout.
        gestureMap.put(1, "up");
        gestureMap.put(2, "up");
        gestureMap.put(3, "up");
        gestureMap.put(4, "up");
        gestureMap.put(5, "down");
        gestureMap.put(6, "du");
        gestureMap.put(7, "du");
        gestureMap.put(8, "du");
        gestureMap.put(9, "du");

        gestureMap.put(-1, "down");
        gestureMap.put(-2, "down");
        gestureMap.put(-3, "down");
        gestureMap.put(-4, "down");
        gestureMap.put(-5, "upz");
        gestureMap.put(-6, "ud");
        gestureMap.put(-7, "ud");
        gestureMap.put(-8, "ud");
        gestureMap.put(-9, "ud");

        gestureMap.put(10, "-up");
        gestureMap.put(20, "-up");
        gestureMap.put(30, "-up");
        gestureMap.put(40, "-up");
        gestureMap.put(50, "-down");
        gestureMap.put(60, "-du");
        gestureMap.put(70, "-du");
        gestureMap.put(80, "-du");
        gestureMap.put(90, "-du");

        gestureMap.put(-10, "-down");
        gestureMap.put(-20, "-down");
        gestureMap.put(-30, "-down");
        gestureMap.put(-40, "-down");
        gestureMap.put(-50, "-upz");
        gestureMap.put(-60, "-ud");
        gestureMap.put(-70, "-ud");
        gestureMap.put(-80, "-ud");
        gestureMap.put(-90, "-ud");
    }

    @Override
    public void onFirstLayout() {
        // showNextNumber posts resume for when the prompt ends. markPlaying and then pause leave
        // the state at Paused, so that posted resume can switch to Playing.
        this.showNextNumber();
        this.markPlaying();
        this.pause();
    }

    @Override
    public void onContainerReady() {
        // When config or its values are missing, five random values are generated.
        if (this.config == null || this.config.values == null) {
            this.config = new SlideElement();
            this.config.values = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                // For example, n 7 with sign -1 and multiple 10 gives -70, whose gesture is "-ud".
                int n = 1 + random.nextInt(9);
                int sign = random.nextInt(2);
                sign = sign == 0 ? -1 : 1;
                n *= sign;
                int multiple = 1;
                multiple = random.nextInt(2) == 0 ? 1 : 10;
                n *= multiple;
                this.currentNumber = n;
                this.config.values.add(this.currentNumber);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // showNextNumber sets each tag to the option's index, 0 or 1, and correctIndex uses the
        // same numbering.
        int viewIndex = (int) v.getTag();
        int expectedIndex = this.correctIndex;
        if (expectedIndex == viewIndex) {
            playWords(0, "true");
            // The base sound and one of six praise clips both start at offset 0.
            playWords(0, "true" + (random.nextInt(6) + 1));
            this.pause();
            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNextNumber();
                }
            }, 1500);
        }
        else {
            playWords(0, "fail");
            playWords(0, "fail" + (random.nextInt(3) + 1));
            this.pause();
            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            }, 1500);
        }
    }

    public void showNextNumber() {
        if (this.cardIndex >= this.config.values.size()) {
            finish();
            return;
        }
        // Entries are read through Number, so any numeric element type stored in values works.
        this.currentNumber = ((Number) this.config.values.get(this.cardIndex)).intValue();
        this.cardIndex++;
        boolean negative = this.currentNumber < 0;
        int n = Math.abs(this.currentNumber);
        // The prompt is intro_1, then "tru" for negatives (empty otherwise), then the absolute
        // value. Its length sets both the bubble animation and the resume time.
        long duration = playWords(0,
                "games/" + this.gameId + "/intro_1",
                negative ? "tru" : "",
                "" + n);
        String gestureName = this.gestureMap.get(this.currentNumber);
        // Two shuffled names are drawn until the correct gesture is one of them.
        for ( ; ; ) {
            this.options = new ShuffledList<>(this.gestureNames).shuffled().take(2);
            if (this.options.contains(gestureName)) {
                break;
            }
        }
        this.correctIndex = this.options.indexOf(gestureName);
        numberText.setText("" + this.currentNumber);
        List<View> items = new ArrayList<View>();
        for (int i = 0; i < this.options.size(); i++) {
            View view = View.inflate(this.getContext(), R.layout.view_hand_card, null);
            XamlAnimationView itemView = view.findViewById(R.id.xaml_view);
            String option = this.options.get(i);
            boolean reversed = false;
            // The leading "-" is stripped to pick the file and then mirrors the card; for example,
            // "-du" loads thaotactay_du.xaml with scaleX -1.
            if (option.startsWith("-")) {
                reversed = true;
                option = option.substring(1);
            }
            itemView.loadXaml(String.format("animations/thaotactay_%s.xaml", option));
            if (reversed) {
                itemView.setScaleX(-1.0f);
            }
            long delay = itemView.getDuration();
            // Twenty replays are scheduled 1.2 animation lengths apart, starting at 100 ms; a 1000
            // ms animation plays at 100, 1300, 2500 and so on up to 22900 ms, and each replay
            // checks isAdded first.
            for (int j = 0; j < 20; j++) {
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        itemView.playFirstStoryboard();
                    }
                }, (int) (delay * 1.2f * j + 100.0f));
            }
            view.setTag(i);
            view.setScaleX(0.001f);
            view.setScaleY(0.001f);
            TouchFeedback.attachPressFeedback(view);
            view.setOnClickListener(this);
            items.add(view);
        }
        answerLayout.setItems(items);
        // Cards grow over the length of the prompt, and taps take effect when resume runs at that
        // same time.
        answerLayout.animateBubbles(duration);
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                resume();
            }
        }, duration);
    }
}
