/*
 * A game screen that asks the player to write numbers one at a time while a hand image traces each
 * stroke. setupLayoutListener finds the drawing container and starts loading the hand image.
 * onContainerReady fills in random values when no config is given. onFirstLayout wires the writing
 * and path views, starts the first number and installs a StrokeListener that rescales the paths to
 * the writing area. For each value, playNextNumber plays the intro audio and, once it ends, loads
 * that number's letter file; when the values run out it finishes. Two self-rescheduling
 * DelayedTasks move the hand and are cancelled in onDestroy.
 */
package app.game;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.PathView;
import com.obrivio.math.soroban.view.SVGAutosizeView;
import com.obrivio.math.soroban.view.WritingView;

import app.backend.AppUtils;
import app.backend.DelayedTask;
import app.course.model.lesson.SlideElement;
import app.svg.ResourceSvgLoadTask;
import app.svg.SvgLoader;
import app.svg.SvgSize;
import app.touch.SvgCallbackForwarder;

import java.util.ArrayList;
import java.util.List;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class WriteNumberFragment extends GameFragment {
    public WritingView writingView;
    public PathView hintPathView;
    public Integer currentNumber;
    public SVGAutosizeView handSvg;
    public View drawingContainer;
    /**
     * Stroke width per 300 px of the writing area's shorter side; for example, a short side of 600
     * gives a width of 60.
     */
    public float strokeBase = 30;
    /**
     * The next position in config.values; playNextNumber moves it forward.
     */
    public int numberIndex = 0;
    public void playNextNumber()
    {
        // Every value has been played, so the game ends.
        if (numberIndex >= config.values.size()) {
            finish();
            return;
        }
        handSvg.setAlpha(0.01f);
        // The values are Number objects; intValue truncates, so 3.0 becomes 3.
        currentNumber = ((Number) config.values.get(numberIndex)).intValue();
        numberIndex++;

        // playWords returns the intro's length in ms; the number's letter file loads only after
        // that delay.
        long introLength = playWords(0, "games/" + gameId + "/intro_1", "" + currentNumber);

        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                handSvg.setAlpha(0.01f);
                handSvg.setVisibility(View.VISIBLE);
                hintPathView.setVisibility(View.VISIBLE);
                // The file name is the number plus ".svg", for example "7.svg".
                writingView.setLetterFile(currentNumber + ".svg");
                markPlaying();
            }
        }, introLength);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_write_number, container, false);
    }

    @Override
    public void onFirstLayout() {
        writingView = drawingContainer.findViewById(R.id.write_view);
        // Gives the writing view its laid-out size as the SVG size before any letter loads.
        writingView.size = new SvgSize(writingView.getWidth(), writingView.getHeight());
        final PathView drawnPathView = drawingContainer.findViewById(R.id.drawed_path_view);
        hintPathView = drawingContainer.findViewById(R.id.hint_path_view);
        FrameLayout bottomArrow = drawingContainer.findViewById(R.id.bottom_arrow_view);
        bottomArrow.setAlpha(1);
        final PathView background = drawingContainer.findViewById(R.id.background);
        final PathView trueBackground = drawingContainer.findViewById(R.id.true_background);


        playNextNumber();
        markPlaying();
        pause();
        // An anonymous StrokeListener whose initializer hands the drawn, finished and outline
        // views to the holder fields.
        writingView.setListener(new StrokeListener() {
            public Path scratch = new Path();
            {
                doneStrokesView = drawnPathView;
                completedView = trueBackground;
                outlineView = background;
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                Matrix m = new Matrix();
                m.setScale(progress, progress);

                Path fullPath = hintPathView.getPath();

                float shortSide = Math.min(writingView.getMeasuredWidth(), writingView.getMeasuredHeight());
                hintPathView.setStrokeWidth(strokeBase / 300f * shortSide);
                drawnPathView.setStrokeWidth(strokeBase / 300f * shortSide);
                background.setStrokeWidth(strokeBase / 300f * shortSide);
                trueBackground.setStrokeWidth(strokeBase / 300f * shortSide);

                if (fullPath != null) {
                    // Path.transform with one matrix changes the path in place; setPath then gives
                    // it back to the view.
                    fullPath.transform(m);
                    hintPathView.setPath(fullPath);
                }

                Path path = drawnPathView.getPath();
                if (path != null) {
                    path.transform(m);
                    drawnPathView.setPath(path);
                }

                Path backgroundPath = background.getPath();
                if (backgroundPath != null) {
                    backgroundPath.transform(m);
                    background.setPath(backgroundPath);
                }
                Path trueBackgroundPath = trueBackground.getPath();
                if (trueBackgroundPath != null) {
                    trueBackgroundPath.transform(m);
                    trueBackground.setPath(trueBackgroundPath);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The hand's timers reschedule themselves, so they stop with the game.
        if (writingView != null && writingView.listener != null) {
            ((StrokeListener) writingView.listener).animTimer.cancel();
            ((StrokeListener) writingView.listener).resetTimer.cancel();
        }
    }

    @Override
    public void onContainerReady() {
        // When no values are configured, builds a default config from pickRandomItems over
        // AppUtils.range(1, 10), asking for 10 items.
        if (config == null || config.values == null) {
            config = new SlideElement();
            config.values = new ArrayList();
            List<Integer> nums = AppUtils.pickRandomItems(AppUtils.range(1, 10), 10);
            config.values.addAll(nums);
        }
    }

    @Override
    public void setupLayoutListener(View container) {
        super.setupLayoutListener(container);
        // onFirstLayout looks up the writing and path views inside this container, so it must be
        // set first.
        drawingContainer = container.findViewById(R.id.drawing_container);
        handSvg = container.findViewById(R.id.hand_svg);
        SvgLoader loader = SvgLoader.INSTANCE;
        SvgCallbackForwarder callback = new SvgCallbackForwarder(handSvg, null);
        // Loads the hand drawing on the loader's executor; the callback forwards the result into
        // handSvg.
        new ResourceSvgLoadTask(loader, R.raw.hand, callback).executeOnExecutor(loader.executor, new Void[]{null, null});
        handSvg.setAlpha(0.01f);
    }

    /** The fragment and the stroke views that WritingView and the posted runnables use. */
    public abstract class ShapeHolder {
        /**
         * The outer fragment, for code that holds only the holder.
         */
        public WriteNumberFragment fragment = WriteNumberFragment.this;
        public Path donePath;
        /**
         * Assigned by the listener's initializer in onFirstLayout: the drawn-path view, the true
         * background and the background.
         */
        public PathView doneStrokesView, completedView, outlineView;
    }

    /** Moves the hand along the stroke path to show how the number is written. */
    public abstract class StrokeListener extends ShapeHolder implements WritingView.Listener {
        /**
         * Length of the scaled stroke path; it marks where each trace ends.
         */
        public float strokeLength;
        public PathMeasure pathMeasure;
        public Path strokePath;
        /**
         * Distance along the stroke that the hand has reached; 0 starts a new trace.
         */
        public float progress = 0;
        /**
         * After 500 ms it restarts the trace from 0 and schedules animTimer again.
         */
        public DelayedTask resetTimer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                progress = 0;
                animTimer.schedule();
            }
        }, 500);
        /**
         * Runs once per 100 ms tick and reschedules itself at the end of each run, so it keeps
         * going until it is cancelled.
         */
        public DelayedTask animTimer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                // True only on the first tick at or past the end, because each step there is
                // 1000/30. The hand and the hint fade in, then fade out as the hand grows to twice
                // its size.
                if (progress >= strokeLength && progress - 1000f / 30 < strokeLength) {
                    AnimationBuilder handIn = ViewAnimator.animate(handSvg);
                    handIn.property("alpha", 1f);
                    handIn.duration(300L);
                    AnimationBuilder handOut = handIn.thenAnimate(handSvg);
                    handOut.property("alpha", 0f);
                    handOut.property("scaleX", 2f);
                    handOut.property("scaleY", 2f);
                    handOut.duration(300L);
                    handOut.start();

                    AnimationBuilder hintIn = ViewAnimator.animate(hintPathView);
                    hintIn.property("alpha", 1f);
                    hintIn.duration(300L);
                    AnimationBuilder hintOut = hintIn.thenAnimate(hintPathView);
                    hintOut.property("alpha", 0f);
                    hintOut.duration(300L);
                    hintOut.start();
                } else if (progress == 0) {
                    AnimationBuilder handHide = ViewAnimator.animate(handSvg);
                    handHide.property("alpha", 0f);
                    handHide.property("scaleX", 2f);
                    handHide.property("scaleY", 2f);
                    handHide.duration(0L);
                    AnimationBuilder handShow = handHide.thenAnimate(handSvg);
                    handShow.property("alpha", 1f);
                    handShow.property("scaleX", 1f);
                    handShow.property("scaleY", 1f);
                    handShow.duration(300L);
                    handShow.start();

                    AnimationBuilder hintHide = ViewAnimator.animate(hintPathView);
                    hintHide.property("alpha", 0f);
                    hintHide.duration(0L);
                    AnimationBuilder hintShow = hintHide.thenAnimate(hintPathView);
                    hintShow.property("alpha", 1f);
                    hintShow.duration(300L);
                    hintShow.start();
                } else if (progress > 0 && progress < strokeLength) {
                    handSvg.setAlpha(1f);
                    hintPathView.setAlpha(1f);
                }
                // Steps by 0.1 below 1, so about the first ten ticks (one second) barely move.
                // After that each tick adds about 33.3, roughly 333 units per second.
                progress += progress < 1f ? 1f/10 : 1000f/30;
                // Passing the end by 300 units takes about nine ticks. getPosTan clamps distances
                // past the end, so the hand rests at the stroke's end for about 0.9 s before the
                // trace wraps to 0.
                if (progress > strokeLength + 300) {
                    progress = 0;
                }

                float[] poses = new float[2];
                // Reads the point at the current distance; the hand glides there over 100 ms,
                // which matches the tick.
                pathMeasure.getPosTan(progress, poses, null);
                handSvg.animate().translationX(poses[0]).translationY(poses[1]).setDuration(100).start();
                animTimer.schedule();
            }
        }, 100);

        /**
         * Scales the stroke path by the given factor, measures its length and starts the hand
         * animation. While strokePath is null it retries every 100 ms through StrokeRunnable on a
         * Handler bound to the calling thread's looper.
         */
        public void onProgress(float progress) {
            if (strokePath == null) {
                // wait for resource loaded.
                new Handler().postDelayed(new StrokeRunnable(this, progress), 100);
                return;
            }
            Matrix m = new Matrix();
            m.setScale(progress, progress);
            strokePath.transform(m);
            pathMeasure = new PathMeasure(strokePath, false);
            strokeLength = pathMeasure.getLength();
            animTimer.schedule();
            // The hand and hint start hidden; when progress is 0, animTimer's next run fades them
            // back in.
            handSvg.setAlpha(0);
            hintPathView.setAlpha(0);
        }
    }
}
