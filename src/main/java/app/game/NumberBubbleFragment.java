/*
 * Runs a pop-the-number bubble game. After the first layout it fills the screen with ten floating
 * bubbles labelled with values from config.values, speaks one target value and counts how many
 * bubbles carry it. Each bubble has its own touch listener that pops target bubbles and decrements
 * remainingTargetBubbles, or bounces wrong ones. When the count reaches zero the game plays
 * praise, pauses and finishes two seconds later. rootView and bubbleContainer are captured in
 * onCreateView because onFirstLayout needs the measured root size and the container to add bubbles
 * to.
 */
package app.game;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import app.course.model.lesson.SlideElement;
import app.svg.Point2;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import lesson.PlayWordTask;

import com.obrivio.math.soroban.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NumberBubbleFragment extends GameFragment {

    ///     Config:
    ///          values: Integer

    public int remainingTargetBubbles;
    /**
     * Kept so onFirstLayout can read the measured size for bubble placement and sizing.
     */
    public View rootView;
    public FrameLayout bubbleContainer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_game_number_bubble, container, false);
        bubbleContainer = rootView.findViewById(R.id.container_layout);
        return rootView;
    }

    @Override
    public void setupLayoutListener(View rootView) {
        super.setupLayoutListener(rootView);

    }

    @Override
    public void onContainerReady() {
        // An empty list is treated like a missing one and replaced with the default range.
        if (config == null || config.values == null || config.values.size()==0) {
            config = new SlideElement();
            config.values = new ArrayList<>();
            config.values.addAll(AppUtils.range(1, 10));
        }
    }

    @Override
    public void onFirstLayout() {
        markPlaying();
        List<Integer> values = new ArrayList<>();
        // Values are read as Number and converted, so the list may hold any Number type rather
        // than only Integer.
        for(Number i: (List<Number>) (List) config.values) values.add(i.intValue());

        // Three candidate values are picked, and the ten bubbles are drawn from them with
        // replacement, so values repeat across bubbles.
        List<Integer> choices = AppUtils.pickRandomItems(values, 3);
        List<Integer> items = new ArrayList<>();
        int count = 10;
        for(int i = 0; i < count; i++) {
            items.add(choices.get(random.nextInt(choices.size())));
        }
        remainingTargetBubbles = 0;
        final int itemPool = 10;


        // The target is drawn from the bubbles themselves, so at least one bubble carries it and
        // remainingTargetBubbles starts at one or more.
        final int target = items.get(random.nextInt(items.size()));
        for(int i: items) if (i == target) remainingTargetBubbles++;
        long duration = playWords(0, "games/" + gameId + "/intro_1");
        // The number is spoken half a second after the intro clip ends.
        speakNumber(target, duration + 500);
        List<Point2> points = AppUtils.bubbleCentres(items.size(), rootView, itemPool);
        LayoutInflater inflater = getLayoutInflater();
        int height = rootView.getMeasuredHeight();
        int width = rootView.getMeasuredWidth();
        // Sizes each bubble so that itemPool squares would roughly share the screen area, then
        // shrinks it by 1.2. For a 1080 by 1920 px root, sqrt(2073600) is 1440, divided by
        // sqrt(10) that is about 455.4, and divided by 1.2 it is about 379 px.
        int bubbleSize = (int)(Math.sqrt(width * height) / Math.sqrt(itemPool) / 1.2f);
        Random rnd = new Random();
        for(int i = 0; i < count; i++) {
            Point2 p = points.get(i);

            View bubbleItem = inflater.inflate(R.layout.item_bubble, null, false);
            TextView label = bubbleItem.findViewById(R.id.text_0);
            ImageView bubbleImage = bubbleItem.findViewById(R.id.animation_image);
            final Integer value = items.get(i);
            label.setText("" + items.get(i));


            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    bubbleSize, bubbleSize);
            bubbleItem.setLayoutParams(params);

            // The translations place the view's top-left corner so that the bubble is centred on
            // its point.
            bubbleItem.setTranslationX(p.x - bubbleSize / 2);
            bubbleItem.setTranslationY(p.y - bubbleSize / 2);

            bubbleContainer.addView(bubbleItem);

            List<Integer> xList= new ArrayList<>();
            List<Integer> yList = new ArrayList<>();

            xList.add(0);
            yList.add(0);
            // Needs a bubble size of at least 20. Below that maxRange is 0, and nextInt(0) throws
            // IllegalArgumentException.
            int maxRange = bubbleSize / 20;
            float[] xDistances = new float[12], yDistances = new float[12];
            // keyframes jitter around the rest position, starting and ending on it
            for(int m = 0; m< 12; m++){
                if (m == 0 || m == 11) {
                    xDistances[m] = p.x - bubbleSize / 2;
                    yDistances[m] = p.y - bubbleSize / 2;
                } else {
                    // Offsets run from -maxRange to maxRange-1. With size 333 that is -16 to 15
                    // px.
                    xDistances[m] = p.x - bubbleSize / 2 + rnd.nextInt(maxRange * 2) - maxRange;
                    yDistances[m] = p.y - bubbleSize / 2 + rnd.nextInt(maxRange * 2) - maxRange;
                }
            }

            AnimationBuilder floatAnimation = ViewAnimator.animate(bubbleItem);
            floatAnimation.property("translationX", xDistances);
            floatAnimation.property("translationY", yDistances);
            // Each bubble gets a period of 5000 to 6999 ms so the bubbles drift out of step, and
            // the animation repeats 100 times.
            floatAnimation.duration(5000 + rnd.nextInt(2000));
            floatAnimation.interpolator(new LinearInterpolator());
            floatAnimation.repeatCount(100);
            floatAnimation.start();
            bubbleItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial press is examined; other actions fall through and return
                    // false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // only touches inside the bubble's circle count
                        if (Math.sqrt(Math.pow(event.getX() - v.getMeasuredWidth() / 2, 2) +
                                Math.pow(event.getY() - v.getMeasuredHeight() / 2, 2)) < v.getMeasuredWidth() / 3) {
                            // The hit circle has a radius of a third of the bubble width around
                            // its centre. For a 379 px bubble, a press within 126 px of (189, 189)
                            // counts.
                            if (target == value) {
                                remainingTargetBubbles--;
                                // A popped bubble counts once; later touches pass through it.
                                v.setOnTouchListener(null);
                                // Eight 50 ms frames make a 400 ms one-shot pop that ends on an
                                // empty drawable, leaving the bubble image blank.
                                AnimationDrawable animationDrawable = new AnimationDrawable();

                                Drawable bubble1 = getResources().getDrawable(R.drawable.bubble1);
                                Drawable bubble2 = getResources().getDrawable(R.drawable.bubble2);
                                Drawable bubble3 = getResources().getDrawable(R.drawable.bubble3);
                                Drawable bubble4 = getResources().getDrawable(R.drawable.bubble4);
                                Drawable bubble5 = getResources().getDrawable(R.drawable.bubble5);
                                Drawable bubble6 = getResources().getDrawable(R.drawable.bubble6);
                                Drawable bubble7 = getResources().getDrawable(R.drawable.bubble7);
                                Drawable bubble8 = getResources().getDrawable(R.drawable.empty);

                                animationDrawable.addFrame(bubble1, 50);
                                animationDrawable.addFrame(bubble2, 50);
                                animationDrawable.addFrame(bubble3, 50);
                                animationDrawable.addFrame(bubble4, 50);
                                animationDrawable.addFrame(bubble5, 50);
                                animationDrawable.addFrame(bubble6, 50);
                                animationDrawable.addFrame(bubble7, 50);
                                animationDrawable.addFrame(bubble8, 50);

                                bubbleImage.setImageDrawable(animationDrawable);
                                animationDrawable.setOneShot(true);

                                animationDrawable.start();

                                playWords(0, "bubble");

                                AnimationBuilder labelAnimation = ViewAnimator.animate(label);
                                float[] labelScale = {2.5f};
                                labelAnimation.property("scaleX", labelScale);
                                labelAnimation.property("scaleY", labelScale);
                                labelAnimation.property("alpha", 0f);
                                // The label grows and fades over 70 percent of the pop: 8 frames
                                // times 50 ms times 0.7 gives 280 ms.
                                labelAnimation.duration((int)(animationDrawable.getNumberOfFrames() * 50 * 0.7f));
                                labelAnimation.start();

                                // Reached only on the pop of the last target bubble, since each
                                // bubble's listener is removed after it counts.
                                if (remainingTargetBubbles == 0) {
                                    // One of true1 to true6 plays 300 ms later, and finish runs at
                                    // 2000 ms while the game stays paused.
                                    String result = "true" + (rnd.nextInt(6) + 1);
                                    soundPlayer.postDelayed(new PlayWordTask(NumberBubbleFragment.this, result), 300);
                                    getAudioDuration(result);
                                    pause();
                                    soundPlayer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 2000);
                                }

                            } else {
                                // A wrong value only bounces to 1.2 times its size over 300 ms and
                                // stays touchable.
                                AnimationBuilder bounceAnimation = ViewAnimator.animate(bubbleItem);
                                float[] bounceScale = {1f, 1.2f, 1f};
                                bounceAnimation.property("scaleX", bounceScale);
                                bounceAnimation.property("scaleY", bounceScale);
                                bounceAnimation.duration(300);
                                bounceAnimation.start();


                                playWords(0, "bubble2");
                            }
                            // Consuming the press inside the circle keeps it from other views,
                            // while presses outside it are not consumed.
                            return true;
                        }

                    }
                    return false;
                }
            });

        }

    }

    @Override
    public void onClick(View v) {

    }
}
