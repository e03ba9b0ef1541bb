/*
 * Shows a timed sequence of numbers on a soroban card that slides in from the right, stays for
 * stepSeconds and then slides off to the left. onContainerReady builds the number list either from
 * config or from the AppSettings range, speed and count. onFirstLayout waits for the container's
 * height, parks it off-screen to the right, plays the intro and then starts showNextCard.
 * showNextCard moves index forward through an animation chain whose end calls showNextCard again.
 * finish is posted 1 s after the list runs out.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.NumberCardView;

import app.backend.AppSettings;
import app.backend.AppUtils;
import app.course.model.lesson.SlideElement;
import app.easing.Easing;
import app.easing.SineEase;
import lesson.PlayWordTask;

import java.util.ArrayList;
import java.util.List;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

public class FlashcardsFragment extends GameFragment {
    public static final int DEFAULT_INDEX = 0;
    public NumberCardView cardView;
    public View cardContainer;
    public View cardText;
    public List<Integer> numbers;
    public int index = DEFAULT_INDEX;
    /**
     * The off-screen offset is the container width times this factor; a 400 px container is parked
     * at 480 px.
     */
    public float scaleFactor = 1.2f;
    /**
     * This is how long each card stays, in seconds; it is turned into milliseconds minus 200 for
     * the slide-out delay.
     */
    public float stepSeconds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_flashcards, container, false);
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
        this.cardContainer = view.findViewById(R.id.card_container);
        this.cardText = view.findViewById(R.id.card_text);
        this.cardView = view.findViewById(R.id.card_soroban);
    }

    @Override
    public void onFirstLayout() {
        AnimationBuilder animator = ViewAnimator.animate(this.cardContainer);
        // The zero-length animation is held back until the container has a height, so the width
        // read in onStop comes from a measured layout.
        animator.waitForHeight();
        animator.duration(0L);
        animator.onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                String intro = "games/" + gameId + "/intro";
                // The intro plays at 1 s and the first card comes 1 s after the intro ends; a 3000
                // ms intro puts the first card at 5000 ms.
                soundPlayer.postDelayed(new PlayWordTask(FlashcardsFragment.this, intro), 1000);
                long delay = 1000 + getAudioDuration(intro);
                AnimationBuilder slideAway = ViewAnimator.animate(cardContainer);
                // The container jumps off-screen to the right at once, so the first card slides in
                // from there.
                slideAway.property("translationX", cardContainer.getMeasuredWidth() * scaleFactor);
                slideAway.duration(0L);
                slideAway.start();
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextCard();
                    }
                }, delay + 1000);
            }
        });
        animator.start();
    }

    @Override
    public void onContainerReady() {
        // Config is used only when at least one bound is nonzero; otherwise the values come from
        // AppSettings.
        if (this.config != null && (this.config.min != 0 || this.config.max != 0)) {
            this.numbers = new ArrayList<>();
            // As in the other games, the swap writes the ordered bounds back into config.
            if (this.config.min > this.config.max) {
                int temp = this.config.min;
                this.config.min = this.config.max;
                this.config.max = temp;
            }
            for (int i = this.config.min; i <= this.config.max; i++) {
                int n = i * this.config.multiple;
                this.numbers.add(n);
            }
            // At most ten numbers are kept, and the display time per card comes from
            // config.duration.
            this.numbers = AppUtils.pickRandomItems(this.numbers, Math.min(this.numbers.size(), 10));
            this.stepSeconds = this.config.duration;
        }
        else {
            AppSettings settings = AppSettings.INSTANCE;
            int range = settings.rangeFlashcards;
            this.config = new SlideElement();
            // rangeFlashcards 2 gives 10..99; 1 gives 1..9 times 10, that is 10..90; any other
            // value gives 1..9.
            this.config.min = range == 2 ? 10 : 1;
            this.config.max = range == 2 ? 99 : 9;
            this.config.multiple = range == 1 ? 10 : 1;
            int speed = settings.speedFlashcards;
            // Speed 0 shows each card for 1.5 s, 1 for 1.25 s, and any other value for 1.0 s.
            this.stepSeconds = speed == 0 ? 1.5f : (speed == 1 ? 1.25f : 1.0f);
            int numCount = settings.numberFlashcards;
            this.numbers = new ArrayList<>();
            for (int i = this.config.min; i <= this.config.max; i++) {
                int n = i * this.config.multiple;
                this.numbers.add(n);
            }
            // While the list is shorter than numCount, the range is appended once more, so
            // duplicates appear. With range 1..9 and a count of 15, values 1..6 are added to make
            // 15 entries, and at most two full ranges are ever added.
            int j = this.config.min;
            while (this.numbers.size() < numCount && j <= this.config.max) {
                int n = j * this.config.multiple;
                this.numbers.add(n);
                j++;
            }
            // Xao tron va cat ra dung count so
            this.numbers = AppUtils.pickRandomItems(this.numbers, Math.min(this.numbers.size(), numCount));
        }
        // index is reset so the sequence starts from its first number.
        this.index = DEFAULT_INDEX;
    }

    public final void showNextCard() {
        // Posted runnables and animation callbacks can still arrive after the fragment has been
        // detached, so they stop here.
        if (!this.isAdded()) {
            return;
        }
        if (index < numbers.size()) {
            cardView.setVisibility(View.VISIBLE);
            cardView.setValue(numbers.get(index));
            cardText.setVisibility(View.INVISIBLE);
            // When voiceFlashcards is 0, each number is spoken as its card appears.
            if (AppSettings.INSTANCE.voiceFlashcards == 0) {
                speakNumberQuick(numbers.get(index), 0);
            }
            AnimationBuilder animator = ViewAnimator.animate(cardContainer);
            // The card slides from its current offset to 0 in 100 ms.
            animator.property("translationX", 0.0f);
            animator.duration(100L);
            animator.interpolator(new SineEase(Easing.EasingMode.EaseOut));
            // For any card but the last, the chain waits stepSeconds*1000-200 ms (1050 ms at 1.25
            // s), slides off to the left in 100 ms, jumps to the right-hand parking spot, and then
            // moves to the next card.
            if (index < numbers.size() - 1) {
                AnimationBuilder slideOut = animator.thenAnimate(cardContainer);
                slideOut.startDelay((int) (stepSeconds * 1000.0f) - 200);
                slideOut.property("translationX", -cardContainer.getMeasuredWidth() * scaleFactor);
                slideOut.duration(100L);
                slideOut.interpolator(new SineEase(Easing.EasingMode.EaseIn));
                AnimationBuilder moveBack = slideOut.thenAnimate(cardContainer);
                moveBack.property("translationX", cardContainer.getMeasuredWidth() * scaleFactor);
                moveBack.duration(0L);
                moveBack.onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        index++;
                        showNextCard();
                    }
                });
            }
            else {
                // On the last card the recursive call falls into the else branch and posts finish
                // after 1 s; the slide-in below still starts.
                index++;
                showNextCard();
            }
            animator.start();
        }
        else {
            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }
}
