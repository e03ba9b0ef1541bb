/*
 * Lays out ten numbered bubbles over the game area once it has been measured, keeps each one
 * wobbling around its spot, and opens the next game for a bubble tapped near its centre.
 * onCreateView keeps the inflated root as gameArea and its inner FrameLayout as bubbleContainer.
 * onFirstLayout later reads gameArea's measured size and places bubbles from
 * AppUtils.bubbleCentres, so it depends on layout having finished. Each bubble owns its own
 * looping translation animation and a touch listener that starts GameActivity with that bubble's
 * number.
 */
package app.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.backend.AppUtils;
import app.svg.Point2;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.GameActivity;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubbleGameFragment extends GameFragment {

    public int bubbleCount;
    public View gameArea;
    public FrameLayout bubbleContainer;

    @Override
    public void onFirstLayout() {
        markPlaying();

        List<Integer> numbers = AppUtils.pickRandomItems(AppUtils.range(1, 10), 10);
        ArrayList<Integer> numbers0 = new ArrayList<>();
        numbers0.addAll(numbers);

        // choose 1 number
        bubbleCount = 0;
        // bubbleCount ends as the number of bubbles that carry the randomly picked target value,
        // counted over the same list the bubbles are built from.
        int targetNumber = numbers0.get(random.nextInt(numbers0.size()));
        for (Integer n : numbers0) {
            if (n == targetNumber)
                bubbleCount++;
        }

        // instruction
        playWords(0, new StringBuilder("games/").append(gameId).append("/intro").toString());

        List<Point2> points = AppUtils.bubbleCentres(numbers0.size(), gameArea, 10);

        LayoutInflater inflater = getLayoutInflater();

        int gameAreaHeight = gameArea.getMeasuredHeight();
        int gameAreaWidth = gameArea.getMeasuredWidth();
        int gameAreaSize = gameAreaWidth * gameAreaHeight;
        // The side length is chosen so that ten square bubbles cover about 1/1.44 of the area. For
        // example, a 1000 x 1600 area gives sqrt(1,600,000) = 1264.9, then / 3.162 = 400, then /
        // 1.2 = 333 px.
        int bubbleSize = (int) (Math.sqrt(gameAreaSize) / Math.sqrt(10.0) / 1.2f);

        Random r = new Random();
        // The loop reads ten entries by index, so both points and numbers0 must hold at least ten
        // items.
        for (int i = 0; i < 10; i++) {
            Point2 pos = points.get(i);
            View view = inflater.inflate(R.layout.item_bubble, null, false);

            TextView numberText = view.findViewById(R.id.text_0);
            ImageView imageView = view.findViewById(R.id.animation_image);

            Integer number = numbers0.get(i);
            numberText.setText("" + number);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bubbleSize, bubbleSize);
            view.setLayoutParams(lp);

            // Shifting the translation by half the side puts the view's centre on pos. The half is
            // integer division, so a 333 px bubble is shifted by 166.
            float startX = pos.x - bubbleSize / 2;
            float startY = pos.y - bubbleSize / 2;

            view.setTranslationX(startX);
            view.setTranslationY(startY);

            bubbleContainer.addView(view);

            List<Integer> xs = new ArrayList<>();
            List<Integer> ys = new ArrayList<>();
            xs.add(0);
            ys.add(0);

            // wobble around the start position, the first and last key frames stay on it
            int move = bubbleSize / 20;
            // move must be at least 1, which means bubbleSize must be at least 20, because
            // Random.nextInt rejects a zero bound. Each offset falls in -move to move-1; with
            // bubbleSize 333, move is 16, so offsets run from -16 to 15.
            float[] xs2 = new float[12];
            float[] ys2 = new float[12];
            for (int j = 0; j < xs2.length; j++) {
                if (j != 0 && j != xs2.length - 1) {
                    xs2[j] = pos.x - bubbleSize / 2 + r.nextInt(2 * move) - move;
                    ys2[j] = pos.y - bubbleSize / 2 + r.nextInt(2 * move) - move;
                } else {
                    xs2[j] = pos.x - bubbleSize / 2;
                    ys2[j] = pos.y - bubbleSize / 2;
                }
            }

            AnimationBuilder animator = ViewAnimator.animate(view);
            animator.property("translationX", xs2);
            animator.property("translationY", ys2);
            // Each bubble gets its own duration of 5000 to 6999 ms, so the bubbles drift out of
            // step with each other.
            long length = r.nextInt(2000) + 5000;
            animator.duration(length);
            LinearInterpolator interpolator = new LinearInterpolator();
            animator.interpolator(interpolator);
            animator.repeatCount(100);
            animator.start();

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        // Only touches inside a circle of radius width/3 around the view centre
                        // count. For a 333 px bubble that is within 111 px of (166, 166); touches
                        // on the corners fall through.
                        if (Math.sqrt(Math.pow(event.getX() - v.getMeasuredWidth() / 2, 2) + Math.pow(event.getY() - v.getMeasuredHeight() / 2, 2)) < v.getMeasuredWidth() / 3) {
                            playWords(0, "bubble2");

                            Intent intent = new Intent(getActivity(), GameActivity.class);
                            intent.putExtra("id", "tap-viet-so");
                            // number is the value captured for this bubble, so each listener
                            // launches the next game with its own bubble's number.
                            intent.putExtra("number", number);
                            startActivity(intent);

                            return true;
                        }
                    }
                    // Returning false for other touches leaves them unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole inflated root is kept as gameArea, because onFirstLayout measures it to size
        // and place the bubbles.
        gameArea = inflater.inflate(R.layout.fragment_game_number_bubble, container, false);

        bubbleContainer = gameArea.findViewById(R.id.container_layout);

        return gameArea;
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onContainerReady() {
    }
}
