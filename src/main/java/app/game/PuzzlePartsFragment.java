/*
 * Runs a drag-and-drop assembly puzzle in which the parts named in config.values are revealed one
 * at a time and the player drags each onto sorobanBg. onContainerReady supplies a default part
 * list and makes all four images draggable, and onFirstLayout starts the intro and shows the first
 * part. A drop close enough to sorobanBg locks the part there and reveals the next one 200 ms
 * later. Any other drop plays a fail clip and slides the part back. After the last part is placed,
 * a random win clip plays and the game finishes a second later.
 */
package app.game;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrivio.math.soroban.R;

import app.backend.StringUtils;
import app.backend.ViewMorph;
import app.course.model.lesson.SlideElement;

import java.util.ArrayList;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class PuzzlePartsFragment extends GameFragment {

    public ImageView sorobanBg;
    public ImageView imageFrame;
    public ImageView imageRod;
    public ImageView imageBeam;
    public ImageView imageBead;

    /**
     * Index into config.values of the next part to reveal; showNextPart advances it.
     */
    public int partIndex = 0;

    public final void showNextPart() {
        // All parts are placed. (char)(n + 1 + 48) turns nextInt(6) into a digit '1'..'6', so 2
        // gives "true3", and finish runs 1 s later.
        if (partIndex >= config.values.size()) {
            playWords(0, "true" + Character.toString((char) (random.nextInt(6) + 1 + 48)));
            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }

        // Entries must be Strings or this cast throws; the index moves on before the name is
        // matched.
        String part = (String) config.values.get(partIndex);
        partIndex++;

        ImageView partImage = null;

        // A name that matches none of the four images leaves partImage null, so nothing appears
        // for that step.
        if (StringUtils.equals(part, "frame"))
            partImage = imageFrame;

        if (StringUtils.equals(part, "rod"))
            partImage = imageRod;

        if (StringUtils.equals(part, "beam"))
            partImage = imageBeam;

        if (StringUtils.equals(part, "bead"))
            partImage = imageBead;


        if (null != partImage) {
            partImage.setVisibility(View.VISIBLE);
            // jump off-screen to the right, then slide back in while fading in
            AnimationBuilder slideOut = ViewAnimator.animate(partImage);
            slideOut.property("translationX", containerLayout.getMeasuredWidth());
            slideOut.duration(0);
            AnimationBuilder slideIn = slideOut.thenAnimate(partImage);
            slideIn.property("translationX", 0);
            slideIn.property("alpha", 1);
            slideIn.duration(300);
            slideIn.start();
        }

    }

    @Override
    public void onFirstLayout() {
        // playWords returns the clip length in ms, so markPlaying waits for the intro to end while
        // the first part is shown at once.
        long introLength = playWords(0, "games/" + gameId + "/intro");
        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                markPlaying();
            }
        }, introLength);
        showNextPart();
    }

    public final void enableDrag(final View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // startX/startY hold the translation minus the raw finger position at touch-down, so
        // adding the current raw position keeps the part under the finger. With translation 0 and
        // the finger at 500, startX is -500, and moving to 620 gives translationX 120.
        target.setOnTouchListener(new View.OnTouchListener() {
            private float startX = 0;
            private float startY = 0;

            @Override
            public boolean onTouch(View v, final MotionEvent event) {

                // Multi-finger events are consumed and ignored, so a second finger cannot move the
                // part.
                if (event.getPointerCount() > 1)
                    return true;


                if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_DOWN) {

                    startX = target.getTranslationX() - event.getRawX();
                    startY = target.getTranslationY() - event.getRawY();
                    // Returning true on down claims the gesture, so this listener keeps receiving
                    // the MOVE and UP events.
                    return true;
                } else {

                    float targetX = event.getRawX() + startX;
                    float targetY = event.getRawY() + startY;

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // The drop is judged by the length of the offset that
                        // ViewMorph.computeOffset gives between sorobanBg and target.
                        Point offset = ViewMorph.computeOffset(sorobanBg, target);
                        double distance = Math.sqrt(offset.x * offset.x + offset.y * offset.y);

                        // Integer division applies: a 400 px wide part is accepted only if that
                        // length is under 40 px.
                        if (distance < target.getMeasuredWidth() / 10) {
                            playWords(0, "true");
                            // This pause is undone by the resume in the runnable below, 200 ms
                            // later, just before the next part appears.
                            pause();
                            // A placed part stays put and is not counted again.
                            target.setOnTouchListener(null);
                            target.animate()
                                    .scaleX(1)
                                    .scaleY(1)
                                    .translationXBy(offset.x)
                                    .translationYBy(offset.y)
                                    .setDuration(100)
                                    .start();
                            soundPlayer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resume();
                                    showNextPart();
                                }
                            }, 200);
                        } else {
                            // A miss sends the part back to translation 0, its laid-out position.
                            playWords(0, "fail");
                            target.animate()
                                    .translationX(0)
                                    .translationY(0)
                                    .setDuration(200)
                                    .start();
                        }


                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        target.animate()
                                .translationX(targetX)
                                .translationY(targetY)
                                .setDuration(0)
                                .start();
                    }
                    return false;
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_puzzle_parts, container, false);
    }

    @Override
    public void setupLayoutListener(View containerView) {
        super.setupLayoutListener(containerView);

        sorobanBg = containerView.findViewById(R.id.soroban_bg);
        imageFrame = containerView.findViewById(R.id.image_frame);
        imageRod = containerView.findViewById(R.id.image_rod);
        imageBeam = containerView.findViewById(R.id.image_beam);
        imageBead = containerView.findViewById(R.id.image_bead);

        // Rod and beam start hidden; showNextPart makes each visible when its turn in
        // config.values comes.
        imageRod.setVisibility(View.INVISIBLE);
        imageBeam.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onContainerReady() {
        // The default order is used when no element or no value list was supplied.
        if (null == config || null == config.values) {
            config = new SlideElement();
            config.values = new ArrayList<>();

            config.values.add("frame");
            config.values.add("rod");
            config.values.add("beam");
            config.values.add("bead");
        }

        enableDrag(imageFrame);
        enableDrag(imageRod);
        enableDrag(imageBeam);
        enableDrag(imageBead);

    }
}
