/*
 * Runs a memory pairs game in which numbered cards are dealt into the used slots of gridLayout and
 * the player turns two over at a time, looking for equal numbers. onContainerReady picks gridSize
 * and the slot mask and sets contentLayout's aspect ratio. onFirstLayout builds the deck and,
 * after 100 ms, inflates one card view per used slot, stacks them in answerLayout and sends each
 * to its slot with CardAnimRunnable. onClick flips a card, and when two are face up it either
 * retires them as a pair or flips both back through FlipBackListener. When cardViews empties, a
 * win clip plays and GameEndRunnable finishes the game 1.5 s later.
 */
package app.game;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrivio.math.soroban.R;

import app.backend.AppUtils;
import app.backend.ShuffledList;
import app.backend.ViewMorph;
import app.course.model.GameState;
import app.easing.BackEase;
import app.easing.Easing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

public class TwinsGameFragment extends GameFragment {

    /**
     * Deck in deal order; every kept card instance appears in it twice, and two views match
     * because their tags hold that same object.
     */
    public ShuffledList<TwinsCard> cards;
    public ShuffledList<Boolean> cardFlags;
    /**
     * Views tapped in the current turn, at most two; cleared once both have been revealed.
     */
    public final List<View> selectedViews = new ArrayList<>();
    /**
     * Views whose flip-in has finished this turn; reaching two triggers the match check.
     */
    public final List<View> revealedViews = new ArrayList<>();
    /**
     * Card views still in play; matched cards are removed, and an empty list ends the game.
     */
    public final List<View> cardViews = new ArrayList<>();
    /**
     * Number of distinct cards dealt; each is dealt twice, and the masks for 3 and 4 have exactly
     * 6 and 8 used cells.
     */
    public int gridSize;
    public FrameLayout answerLayout;
    public LinearLayout gridLayout;
    public FrameLayout contentLayout;
    /**
     * Slot mask by row and column: 1 marks a slot that gets a card, 0 a slot left empty.
     */
    public int[][] grid;

    @Override
    public void onFirstLayout() {
        markPlaying();
        playWords(0, "games/" + gameId + "/intro");

        // The deck is built and dealt only after 100 ms, so until then no view carries a card tag.
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<TwinsCard> allCards = new ArrayList<>();
                for (int i = 1; i < 10; ++i) {
                    allCards.add(new NumberedCard(TwinsGameFragment.this, i));
                }
                ShuffledList<TwinsCard> useCards = new ShuffledList<TwinsCard>(allCards);
                useCards = useCards.take(8)
                        .shuffled()
                        .take(gridSize);

                // Adding the same instances again gives every kept card its twin; TwinsCard keeps
                // Object identity equality, so a card equals only its own copy.
                ShuffledList<TwinsCard> doubleCards = new ShuffledList<TwinsCard>(useCards);
                doubleCards.addAll(useCards);

                cards = doubleCards.shuffled();
                cardFlags = new ShuffledList<>(cards.size());

                // the second card of a pair gets the opposite flag of the first
                Map<TwinsCard, Boolean> twinsMarker = new HashMap<>();
                // twinsMarker is keyed by instance, so the first copy draws a random flag and the
                // second copy finds that entry.
                for (TwinsCard card : cards) {
                    if (twinsMarker.containsKey(card))
                        cardFlags.add(!twinsMarker.get(card));
                    else {
                        boolean flag = random.nextBoolean();
                        cardFlags.add(flag);
                        twinsMarker.put(card, flag);
                    }
                }

                final LayoutInflater inflater = getLayoutInflater();

                answerLayout.setAlpha(0);
                answerLayout.setScaleX(0.001f);
                answerLayout.setScaleY(0.001f);

                int index = 0;
                for (int i = 0; i < gridLayout.getChildCount(); ++i) {
                    // Every row uses row 0's child count, so all rows of gridLayout must have the
                    // same number of children.
                    for (int j = 0; j < ((LinearLayout) gridLayout.getChildAt(0)).getChildCount(); ++j) {
                        // Slots outside the mask are hidden; slots marked 0 keep their space but
                        // get no card.
                        if (i < grid.length && j < grid[0].length) {
                            if (grid[i][j] != 1)
                                continue;

                            // index counts only used slots, so cards go out in deck order, row by
                            // row; there must be no more used slots than cards.
                            TwinsCard card = cards.get(index);
                            View target = ((LinearLayout) gridLayout.getChildAt(i)).getChildAt(j);

                            final View itemView = inflater.inflate(R.layout.item_card, answerLayout, false);
                            cardViews.add(itemView);

                            TextView textNumber = itemView.findViewById(R.id.text_number);

                            textNumber.setText(card.value + "");

                            // The tag carries the card that onClick matches on, and it is nulled
                            // once the card is matched.
                            itemView.setTag(card);

                            textNumber.setTranslationY(AppUtils.dpToPx(10, answerLayout.getContext()));

                            int w = target.getMeasuredWidth();
                            int h = target.getMeasuredHeight();
                            // The card copies the slot's measured size times its scale; a 200 ×
                            // 240 slot at scale 0.5 gives a 100 × 120 card.
                            int width = (int) (w * target.getScaleX());
                            int height = (int) (h * target.getScaleY());

                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                            layoutParams.gravity = Gravity.CENTER;

                            itemView.setLayoutParams(layoutParams);

                            answerLayout.addView(itemView);

                            // Offsets of 2 px per card stagger the stack like a deck before the
                            // cards fly out.
                            itemView.setTranslationX(index * 2);
                            itemView.setTranslationY(index * 2);

                            // Every deal runnable is posted at 1000 ms and CardAnimRunnable adds
                            // index × 100 ms, so the card with index 5 starts moving at 1500 ms.
                            soundPlayer.postDelayed(new CardAnimRunnable(TwinsGameFragment.this, itemView, target, index), 1000);

                            itemView.setOnClickListener(TwinsGameFragment.this);

                            index++;
                        } else {
                            ((LinearLayout) gridLayout.getChildAt(i)).getChildAt(j).setVisibility(View.GONE);
                        }
                    }
                }

                answerLayout.invalidate();

                answerLayout.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .alpha(1)
                        .setInterpolator(new BackEase(Easing.EasingMode.EaseOut))
                        .setStartDelay(200)
                        .setDuration(500)
                        .start();
            }
        }, 100);
    }

    @Override
    public void onClick(final View view) {
        // While state is Paused, no tap is handled, not even with a fail sound.
        if (state == GameState.Paused)
            return;

        // A null tag marks a view that is not a live card, such as an already matched one.
        if (null == view.getTag()) {
            return;
        }

        // A first and a second pick are allowed; tapping the same card again, or a third card,
        // plays fail instead.
        if (selectedViews.size() <= 1 && !selectedViews.contains(view)) {
            playWords(0, "flip");
            selectedViews.add(view);
            view.bringToFront();
            playWords(0, "slide");
            // The card turns edge-on at 90 degrees while shrinking to 0.7, its faces swap while it
            // is invisible, and then it turns back to 0 at full size.
            AnimationBuilder flipOut = ViewAnimator.animate(view);
            flipOut.property("rotationY", 90);
            flipOut.property("scaleX", 0.7f);
            flipOut.property("scaleY", 0.7f);
            flipOut.duration(300);
            flipOut.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    view.setRotationY(-90);
                    TextView textNumber = view.findViewById(R.id.text_number);
                    View bgPlaceHolder = view.findViewById(R.id.bg_place_holder);
                    textNumber.setAlpha(1);
                    bgPlaceHolder.setAlpha(0);
                }
            });
            AnimationBuilder flipIn = flipOut.thenAnimate(view);
            flipIn.property("rotationY", 0);
            flipIn.property("scaleX", 1);
            flipIn.property("scaleY", 1);
            flipIn.duration(300);
            flipIn.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    // The view is added only when its flip-in ends, so the comparison never sees a
                    // card still turning.
                    revealedViews.add(view);

                    if (revealedViews.size() == 2) {
                        // The tags are equal only when both views hold the same TwinsCard
                        // instance, which makes them a true pair.
                        if (revealedViews.get(0).getTag().equals(revealedViews.get(1).getTag())) {
                            playWord(String.valueOf(((TwinsCard) revealedViews.get(0).getTag()).value), 500);
                            for (int i = 0; i < revealedViews.size(); ++i) {
                                final View revealedView = revealedViews.get(i);

                                AnimationBuilder grow = ViewAnimator.animate(revealedView);
                                grow.property("scaleX", 1.3f);
                                grow.property("scaleY", 1.3f);
                                grow.startDelay(100);
                                grow.duration(300);
                                AnimationBuilder shrink = grow.thenAnimate(revealedView);
                                shrink.property("scaleX", 1);
                                shrink.property("scaleY", 1);
                                shrink.duration(300);
                                shrink.start();

                                revealedView.setTag(null);
                                cardViews.remove(revealedView);

                                // The win check runs inside the loop, so it fires on the second
                                // view of the final pair, after both views have been removed.
                                if (cardViews.size() == 0) {
                                    pause();

                                    // A random clip from "true1" to "true6" is chosen the same way
                                    // as in PuzzlePartsFragment.
                                    playWords(0, "true" + Character.toString((char) (random.nextInt(6) + 1 + 48)));
                                    soundPlayer.postDelayed(new GameEndRunnable(TwinsGameFragment.this), 1500);

                                } else
                                    playWords(0, "true");
                            }
                        } else {
                            for (int i = 0; i < revealedViews.size(); ++i) {
                                final View revealedView = revealedViews.get(i);

                                playWords(0, "fail");

                                // Each pause is matched by the resume in that view's
                                // FlipBackListener, which runs after the 900 ms wait and the 300
                                // ms hide.
                                pause();
                                AnimationBuilder hide = ViewAnimator.animate(revealedView);
                                hide.property("rotationY", 90);
                                hide.property("scaleX", 0.7f);
                                hide.property("scaleY", 0.7f);
                                hide.startDelay(900);
                                hide.duration(300);
                                hide.onStop(new FlipBackListener(TwinsGameFragment.this, revealedView));
                                AnimationBuilder restore = hide.thenAnimate(revealedView);
                                restore.property("rotationY", 0);
                                restore.property("scaleX", 1);
                                restore.property("scaleY", 1);
                                restore.duration(300);
                                restore.start();
                            }
                        }

                        // Clearing both lists starts the next turn; a mismatched pair keeps
                        // animating on its own.
                        revealedViews.clear();
                        selectedViews.clear();
                    }
                }
            });
            flipIn.start();
        } else {
            playWords(0, "fail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_twins, container, false);
    }

    @Override
    public void setupLayoutListener(View containerView) {
        super.setupLayoutListener(containerView);

        answerLayout = containerView.findViewById(R.id.answer_layout);
        gridLayout = containerView.findViewById(R.id.background);
        contentLayout = containerView.findViewById(R.id.container_content_layout);
    }

    @Override
    public void onContainerReady() {
        Random r = new Random();
        // nextInt(2) + 3 yields only 3 or 4, so only two masks are used: 3 rows of 2, or a 3 × 3
        // ring with an empty centre.
        gridSize = r.nextInt(2) + 3; // 3-4
        if (gridSize > 6) gridSize = 6;

        if (gridSize == 2)
            grid = new int[][]{{1, 1}, {1, 1}};
        else if (gridSize == 3)
            grid = new int[][]{{1, 1}, {1, 1}, {1, 1}};
        else if (gridSize == 4)
            grid = new int[][]{{1, 1, 1}, {1, 0, 1}, {1, 1, 1}};
        else if (gridSize == 5)
            grid = new int[][]{{1, 1, 1}, {1, 0, 1}, {1, 0, 1}, {1, 1, 1}};
        else if (gridSize == 6)
            grid = new int[][]{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
        else if (gridSize == 7)
            grid = new int[][]{{1, 1, 1, 1}, {1, 0, 1, 1}, {1, 1, 0, 1}, {1, 1, 1, 1}};
        else if (gridSize == 8)
            grid = new int[][]{{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}};
        else
            grid = new int[gridSize][2];

        for (int i = grid.length; i < gridLayout.getChildCount(); ++i) {
            gridLayout.getChildAt(i).setVisibility(View.GONE);
        }

        ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();

        // Any cell outside the mask's rows or columns is hidden, again taking row 0's column count
        // for every row.
        for (int i = 0; i < gridLayout.getChildCount(); ++i) {
            for (int j = 0; j < ((LinearLayout) gridLayout.getChildAt(0)).getChildCount(); ++j) {
                if (i >= grid.length || j >= grid[0].length)
                    ((LinearLayout) gridLayout.getChildAt(i)).getChildAt(j).setVisibility(View.GONE);
            }
        }


        // The ratio gives 33 per column and 40 per row, so gridSize 3 gives "66:120" and gridSize
        // 4 gives "99:120".
        cp.dimensionRatio = grid[0].length * 33 + ":" + grid.length * 40;

        contentLayout.setLayoutParams(cp);
        contentLayout.requestLayout();
    }

    /**
     * For each used slot that ViewMorph.reverseMap links to a card view, the card is resized to
     * the slot's scaled size and morphed there over 200 ms after a 100 ms delay.
     */
    @Override
    public void onLayoutChanged() {

        for (int i = 0; i < gridLayout.getChildCount(); ++i) {
            for (int j = 0; j < ((LinearLayout) gridLayout.getChildAt(0)).getChildCount(); ++j) {

                if (i < grid.length && j < grid[0].length) {
                    if (grid[i][j] != 1)
                        continue;

                    final View target = ((LinearLayout) gridLayout.getChildAt(i)).getChildAt(j);
                    final View itemView = ViewMorph.reverseMap.containsKey(target) ? ViewMorph.reverseMap.get(target) : null;

                    if (itemView != null) {
                        int w = target.getMeasuredWidth();
                        int h = target.getMeasuredHeight();
                        int width = (int) (w * target.getScaleX());
                        int height = (int) (h * target.getScaleY());

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                        layoutParams.gravity = Gravity.CENTER;

                        itemView.setLayoutParams(layoutParams);

                        soundPlayer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnimationBuilder morph = ViewMorph.morphTo(itemView, target);
                                morph.startDelay(0);
                                morph.duration(200);
                                morph.start();
                            }
                        }, 100);
                    }
                } else {
                    ((LinearLayout) gridLayout.getChildAt(i)).getChildAt(j).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Base card, inner so it needs an enclosing fragment; value is what is shown and spoken, and
     * equality stays Object identity.
     */
    public class TwinsCard {
        public int value;
    }
}
