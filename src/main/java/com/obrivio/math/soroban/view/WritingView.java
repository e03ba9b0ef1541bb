/*
 * Lets the user trace a digit stroke by stroke with a finger and checks each attempt against the
 * expected stroke. setLetterFile loads an SVG asset on an executor, and its callback turns each
 * path after the first into a target stroke, a tolerance area of circles along it, and empty
 * containers for accepted ink. It then calls advance to select stroke 0. On release, a touch
 * stroke is accepted only if it starts and ends near the target's endpoints, is long enough, and
 * strays outside the tolerance area at most twice; acceptance calls advance, and rejection flashes
 * the stroke red. onLayout rescales all stored geometry when the width changes, and most side
 * effects reach the fragment through the listener, which every use casts to StrokeListener.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.game.PathSetRunnable;
import app.game.NextNumberRunnable;
import app.game.WriteNumberFragment.ShapeHolder;
import app.game.WriteNumberFragment.StrokeListener;
import app.backend.AppUtils;
import app.svg.AssetSvgLoadTask;
import app.svg.SvgDocument;
import app.svg.SvgLoader;
import app.svg.SvgPath;
import app.svg.SvgSize;

import java.util.ArrayList;
import java.util.List;

public class WritingView extends View {

    /**
     * Has no methods; every use casts the set listener to StrokeListener, and the touch handler
     * also casts it to ShapeHolder, so a listener must be both.
     */
    public interface Listener {
    }

    /**
     * Static, so it holds the document most recently loaded by any instance, not just this one.
     */
    public static SvgDocument svg;
    public Listener listener;

    /**
     * Replaced in onLayout by a value scaled to the view; it is the tolerance used both for
     * endpoint distance and for the circles of the tolerance area.
     */
    public float brushRadius = 30;

    /**
     * One target path per stroke, in view coordinates, from SVG path 1 onward.
     */
    public List<Path> letterPaths = new ArrayList<>();
    /**
     * Tolerance area per stroke: circles of brushRadius placed along the matching letterPaths
     * entry.
     */
    public List<Path> dotPaths = new ArrayList<>();

    /**
     * Accepted ink per stroke, indexed in step with letterPaths; its size is the stroke count that
     * advance checks against.
     */
    public List<Path> userStrokes = new ArrayList<>();
    public List<Path> userDots = new ArrayList<>();

    public Paint hintPaint = new Paint();
    public Paint wrongPaint = new Paint();

    public Path currentStroke = new Path();
    /**
     * Holds a copy of a rejected stroke for 200 ms so it can be drawn in red.
     */
    public Path failedStroke = new Path();

    /**
     * -1 before a letter has loaded, which also suppresses drawing; equals the stroke count once
     * all strokes are done.
     */
    public int letterIndex = -1;
    public boolean finished;
    /**
     * Pixel area of the current stroke's tolerance circles, clipped to clipRegion; touched points
     * are tested against it.
     */
    public Region strokeRegion = new Region();
    /**
     * View bounds in local coordinates, set in onLayout.
     */
    public Region clipRegion = new Region();
    /**
     * Points of the stroke being drawn; cleared on each ACTION_DOWN.
     */
    public List<PointF> currentPoints = new ArrayList<>();
    /**
     * Points of every accepted stroke, rescaled along with the paths in onLayout.
     */
    public List<PointF> allPoints = new ArrayList<>();
    public float[] touchDown = new float[2];
    public float[] touchUp = new float[2];
    /**
     * First and last points of the current target path, filled by advance and onLayout through
     * PathMeasure.getPosTan.
     */
    public float[] startPoint = new float[2];
    public float[] endPoint = new float[2];
    public float letterLength;
    public Path outlinePath;
    public Path letterPath;
    /**
     * Size from the previous layout; its width is the base for the rescale factor in onLayout.
     */
    public SvgSize size;
    /**
     * Touches are ignored until this is true.
     */
    public boolean ready;

    public WritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Runs from both constructors; basePaint is a field initializer-free field, so it is created
     * here before any draw or layout uses it.
     */
    public final void initPaints() {
        basePaint = new Paint();
        basePaint.setColor(Color.parseColor("#1CDA52"));
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        basePaint.setAntiAlias(true);
        basePaint.setDither(true);
        // Temporary width; onLayout replaces it with brushRadius on every layout.
        basePaint.setStrokeWidth(50);

        hintPaint = new Paint(basePaint);
        hintPaint.setColor(Color.parseColor("#00B1F5"));

        wrongPaint = new Paint(basePaint);
        wrongPaint.setColor(Color.RED);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn until advance has chosen a stroke.
        if (letterIndex < 0) {
            return;
        }
        canvas.drawPath(currentStroke, hintPaint);
        canvas.drawPath(failedStroke, wrongPaint);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused after the last stroke and while a letter is loading.
        if (finished) return false;
        if (!ready) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching hides the animated hint hand and hint path and stops the hint animation
                // timer.
                if (listener != null) {
                    ShapeHolder holder = (ShapeHolder) listener;
                    ((StrokeListener) holder).animTimer.cancel();
                    StrokeListener strokeListener = (StrokeListener) holder;
                    strokeListener.fragment.handSvg.setAlpha(0.0F);
                    strokeListener.fragment.hintPathView.setAlpha(0.0F);
                }

                touchDown[0] = event.getX();
                touchDown[1] = event.getY();
                currentPoints.clear();
                // The zero-length segments give the path something to draw as a round-capped dot
                // before any move arrives.
                currentStroke.moveTo(event.getX(), event.getY());
                currentStroke.lineTo(event.getX(), event.getY());
                currentPoints.add(new PointF(event.getX(), event.getY()));
                currentStroke.lineTo(event.getX(), event.getY());
                // Returns before the invalidate at the end of the switch; the dot appears on the
                // next redraw.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    ShapeHolder holder = (ShapeHolder) listener;
                    ((StrokeListener) holder).animTimer.cancel();
                    StrokeListener strokeListener = (StrokeListener) holder;
                    strokeListener.fragment.handSvg.setAlpha(0.0F);
                    strokeListener.fragment.hintPathView.setAlpha(0.0F);
                }

                currentStroke.lineTo(event.getX(), event.getY());
                currentPoints.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger starts the listener's reset timer; advance cancels it again
                // if the stroke is accepted.
                if (listener != null) ((StrokeListener) listener).resetTimer.schedule();

                touchUp[0] = event.getX();
                touchUp[1] = event.getY();
                // Straight-line distances from the target start to the touch-down point and from
                // the target end to the lift point. Example: brushRadius 30, start (100,100),
                // touch-down (140,130) gives d1 = 50, within the limit of 60.
                double d1 = Math.pow(startPoint[0] - touchDown[0], 2) + Math.pow(startPoint[1] - touchDown[1], 2);
                d1 = Math.sqrt(d1);
                double d2 = Math.pow(endPoint[0] - touchUp[0], 2) + Math.pow(endPoint[1] - touchUp[1], 2);
                d2 = Math.sqrt(d2);

                // Length of the drawn path; with letterLength 400, a stroke of 180 fails because
                // it is under 200.
                PathMeasure measure = new PathMeasure();
                measure.setPath(currentStroke, false);
                float strokeLength = measure.getLength();
                // The stroke must start and end near the expected points and cover at least half the length
                boolean passed = !(d1 > brushRadius * 2 || d2 > brushRadius * 2 || strokeLength < letterLength / 2);
                if (passed) {
                    // More than two points outside the allowed area reject the stroke
                    int errorCount = 0;
                    // Checks point by point and stops at the third point outside the area, so up
                    // to two stray points are tolerated.
                    for (PointF pointF : currentPoints) {
                        // Coordinates are truncated to whole pixels for the region lookup.
                        boolean contains = strokeRegion.contains((int) pointF.x, (int) pointF.y);
                        if (!contains) {
                            errorCount++;
                        }
                        if (errorCount > 2) {
                            passed = false;
                            break;
                        }
                    }
                }

                if (passed) {
                    // Accepted ink is stored under the current index before advance moves it on.
                    userStrokes.get(letterIndex).addPath(currentStroke);
                    for (PointF pointF : currentPoints) {
                        // Each touched point also gets a circle of half the stroke width in
                        // userDots.
                        userDots.get(letterIndex).addCircle(pointF.x, pointF.y, basePaint.getStrokeWidth() / 2, Path.Direction.CW);
                    }
                    allPoints.addAll(currentPoints);
                    // Cleared so the accepted ink is not drawn again as in-progress hint colour.
                    currentStroke.reset();
                    if (listener != null) {
                        Path path = userStrokes.get(letterIndex);
                        StrokeListener strokeListener = (StrokeListener) listener;
                        // Adds the whole ink of this stroke to the listener's accumulated done
                        // path and redraws the done view in blue.
                        strokeListener.donePath.addPath(path);
                        float min = Math.min((float) strokeListener.fragment.writingView.getMeasuredWidth(),
                                (float) strokeListener.fragment.writingView.getMeasuredHeight());
                        // Width scales with the smaller view side at the same 1/300 ratio used for
                        // brushRadius.
                        strokeListener.doneStrokesView.setStrokeWidth(strokeListener.fragment.strokeBase / 300.0F * min);
                        strokeListener.doneStrokesView.setColor(Color.parseColor("#00B1F5"));
                        strokeListener.doneStrokesView.setPath(strokeListener.donePath);
                        strokeListener.fragment.playWords(0L, "true");
                    }
                    advance();
                } else {
                    // The rejected stroke is copied before currentStroke is reset, so both can be
                    // drawn independently.
                    failedStroke = AppUtils.copyPath(currentStroke);
                    currentStroke.reset();
                    invalidate();
                    // Clears the red stroke after 200 ms; this Handler posts to the looper of the
                    // thread handling touches.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            failedStroke.reset();
                            invalidate();
                        }
                    }, 200);
                    if (listener != null) ((StrokeListener) listener).fragment.playWords(0L, "fail");
                }
                break;
            default:
                // Other actions are not consumed and skip the invalidate.
                return false;
        }
        invalidate();

        return true;
    }

    /**
     * Moves to the next stroke and prepares everything the UP check needs: the tolerance region,
     * the target length, and both endpoints.
     */
    public void advance() {
        letterIndex++;
        // Past the last stroke: the view stops taking touches and hands over to the fragment's
        // completion sequence.
        if (letterIndex >= userStrokes.size()) {
            finished = true;
            if (listener != null) {
                StrokeListener strokeListener = (StrokeListener) listener;
                strokeListener.doneStrokesView.animate().alpha(0.0F).setDuration(200L).start();
                // Done strokes fade out over 200 ms, the path swap runs at 500 ms while the
                // completed view fades in, and NextNumberRunnable runs at 2000 ms.
                strokeListener.fragment.handler.postDelayed(new PathSetRunnable(strokeListener), 500L);
                strokeListener.completedView.animate().alpha(1.0F).setDuration(500L).start();
                strokeListener.fragment.playWords(0L, "true1", "alphabet/" + strokeListener.fragment.currentNumber);
                strokeListener.fragment.handler.postDelayed(new NextNumberRunnable(strokeListener), 2000L);
                strokeListener.fragment.handSvg.setVisibility(View.INVISIBLE);
                strokeListener.fragment.hintPathView.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // The outline is copied, so later rescaling in onLayout changes the copy and dotPaths
        // separately.
        outlinePath = AppUtils.copyPath(dotPaths.get(letterIndex));
        strokeRegion = new Region();
        // Rebuilt for each stroke; only pixels inside the view bounds are kept.
        strokeRegion.setPath(outlinePath, clipRegion);

        if (listener != null) {
            Path path = letterPaths.get(letterIndex);
            StrokeListener strokeListener = (StrokeListener) listener;
            // Gives the listener its own copy of the target path with its length, resets hint
            // progress and restarts the hint animation.
            strokeListener.strokePath = AppUtils.copyPath(path);
            strokeListener.pathMeasure = new PathMeasure(strokeListener.strokePath, false);
            strokeListener.strokeLength = strokeListener.pathMeasure.getLength();
            strokeListener.progress = 0.0F;
            strokeListener.animTimer.schedule();
            strokeListener.resetTimer.cancel();
            float min = Math.min((float) strokeListener.fragment.writingView.getMeasuredWidth(),
                    (float) strokeListener.fragment.writingView.getMeasuredHeight());
            strokeListener.fragment.hintPathView.setStrokeWidth(strokeListener.fragment.strokeBase / 300.0F * min);
            strokeListener.fragment.hintPathView.setColor(Color.parseColor("#3FC4F4"));
            strokeListener.fragment.hintPathView.setPath(AppUtils.copyPath(path));
        }

        // Copy of the target used for the length and endpoint lookups; onLayout rescales this copy
        // and recomputes from it.
        letterPath = AppUtils.copyPath(letterPaths.get(letterIndex));
        PathMeasure measure = new PathMeasure(letterPath, false);
        letterLength = measure.getLength();

        // Position at distance 0 is the start point and at letterLength the end point; the tangent
        // is not needed.
        measure.getPosTan(0, startPoint, null);
        measure.getPosTan(letterLength, endPoint, null);
    }

    public Listener getListener() {
        return listener;
    }

    public SvgDocument getSvg() {
        return svg;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Local coordinates, so the region starts at 0,0 whatever the view's position in its
        // parent.
        clipRegion.set(0, 0, right - left, bottom - top);

        // Integer arithmetic: a smaller side of 600 gives 30 * 600 / 300 = 60, while 310 gives 31
        // after truncation.
        brushRadius = 30 * Math.min(right - left, bottom - top) / 300;
        basePaint.setStrokeWidth(brushRadius);
        hintPaint.setStrokeWidth(brushRadius);
        wrongPaint.setStrokeWidth(brushRadius);

        // The first layout only records the size; the load callback builds paths from measured
        // size, so no rescale is needed yet.
        if (size == null) {
            size = new SvgSize(getMeasuredWidth(), getMeasuredHeight());
            return;
        }

        // Uniform factor from the width change alone: width 600 to 900 gives 1.5, applied to both
        // axes.
        final float scaling = getMeasuredWidth() / size.width;
        Matrix matrix = new Matrix();
        matrix.setScale(scaling, scaling);

        // Every stored path and point list is scaled by the same matrix so that geometry and
        // recorded touches stay aligned.
        for (Path path : userStrokes) {
            path.transform(matrix);
        }
        for (Path path : dotPaths) {
            path.transform(matrix);
        }
        for (Path path : userDots) {
            path.transform(matrix);
        }
        for (Path path : letterPaths) {
            path.transform(matrix);
        }
        for (int i = 0; i < allPoints.size(); i++) {
            PointF pointF = allPoints.get(i);
            PointF newPointF = new PointF(pointF.x * scaling, pointF.y * scaling);
            allPoints.set(i, newPointF);
        }

        for (int i = 0; i < currentPoints.size(); i++) {
            PointF pointF = currentPoints.get(i);
            PointF newPointF = new PointF(pointF.x * scaling, pointF.y * scaling);
            currentPoints.set(i, newPointF);
        }

        // Only when a stroke is active; the derived length, endpoints and region are recomputed
        // from the scaled copies rather than scaled themselves.
        if (currentStroke != null && outlinePath != null && letterPath != null) {
            currentStroke.transform(matrix);
            outlinePath.transform(matrix);
            letterPath.transform(matrix);

            PathMeasure measure = new PathMeasure(letterPath, false);
            letterLength = measure.getLength();
            measure.getPosTan(0, startPoint, null);
            measure.getPosTan(letterLength, endPoint, null);
            strokeRegion = new Region();
            strokeRegion.setPath(outlinePath, clipRegion);
        }

        // Passes the factor to the listener 100 ms after layout.
        if (listener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((StrokeListener) listener).onProgress(scaling);
                }
            }, 100);
        }

        // Becomes the base for the next rescale.
        this.size = new SvgSize(getMeasuredWidth(), getMeasuredHeight());
    }

    public Paint basePaint;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Resets progress and starts an asynchronous load of the asset under number/; touches stay
     * blocked until the callback runs.
     */
    public void setLetterFile(String fileName) {
        finished = false;
        letterIndex = -1;
        // Touches wait for the new letter's strokes; the load callback sets ready again.
        ready = false;

        SvgLoader loader = SvgLoader.INSTANCE;
        new AssetSvgLoadTask(loader, "number/" + fileName, new SvgLoader.Callback() {
            @Override
            public void onLoaded(SvgDocument svgDocument) {
                // Runs in the loader's callback; each list is replaced rather than cleared, so the
                // previous letter's geometry is dropped.
                WritingView.svg = svgDocument;

                letterPaths = new ArrayList<>();
                userStrokes = new ArrayList<>();
                userDots = new ArrayList<>();
                dotPaths = new ArrayList<>();
                // Path 0 is skipped; every later path becomes one stroke. With no paths there are
                // no strokes, and advance then marks the letter finished at once.
                for (int i = 1; i < (svgDocument.paths == null ? 0 : svgDocument.paths.size()); i++) {
                    SvgPath svgPath = svgDocument.getPath(i);

                    // Scaled to the view's current measured size, which onLayout later uses as its
                    // base.
                    Path path = svgPath.createScaledPath(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), 1);
                    letterPaths.add(path);
                    userStrokes.add(new Path());
                    userDots.add(new Path());
                    // Reads the current field, so the circles use the brushRadius from the last
                    // layout before loading.
                    float brushRadius = WritingView.this.brushRadius;
                    // Area around the letter path, built from circles placed along it
                    Path outlinePath = new Path();
                    PathMeasure metric = new PathMeasure(path, false);
                    float pathLength = metric.getLength();
                    float[] position = new float[2];
                    // About a hundred evenly spaced offsets along the path, each adding a circle
                    // of brushRadius to the tolerance area.
                    for (float offset = 0; offset < 1; offset += 0.01) {
                        metric.getPosTan(offset * pathLength, position, null);
                        outlinePath.addCircle(position[0], position[1], brushRadius, Path.Direction.CW);
                    }
                    dotPaths.add(outlinePath);
                }

                if (listener != null) {
                    StrokeListener strokeListener = (StrokeListener) listener;
                    Path fullPath = new Path();
                    float width = strokeListener.fragment.writingView.getMeasuredWidth();
                    float height = strokeListener.fragment.writingView.getMeasuredHeight();
                    // Rebuilds every stroke into one path for the listener's outline and completed
                    // views, sized with the same 1/300 ratio as the other views.
                    for (int i = 1; i < (svgDocument.paths == null ? 0 : svgDocument.paths.size()); i++) {
                        SvgPath svgPath = svgDocument.getPath(i);
                        fullPath.addPath(svgPath.createScaledPath(new RectF(0, 0, width, height), 1));
                    }
                    strokeListener.outlineView.setColor(Color.parseColor("#FFFFFF"));
                    float min = Math.min(width, height);
                    strokeListener.outlineView.setStrokeWidth(strokeListener.fragment.strokeBase / 300.0F * min);
                    strokeListener.outlineView.setPath(AppUtils.copyPath(fullPath));
                    // Touch input is re-enabled only here, inside the listener branch.
                    strokeListener.fragment.writingView.setReady(true);
                    strokeListener.completedView.setColor(Color.parseColor("#00B1F5"));
                    strokeListener.completedView.setStrokeWidth(strokeListener.fragment.strokeBase / 300.0F * min);
                    strokeListener.completedView.setPath(AppUtils.copyPath(fullPath));
                    // Kept nearly transparent until advance fades it to 1 after the last stroke.
                    strokeListener.completedView.setAlpha(0.0001F);
                    // Fresh accumulated path for the done view; each accepted stroke is added to
                    // it.
                    strokeListener.donePath = new Path();
                }

                // Selects stroke 0, or finishes at once if the document gave no strokes.
                advance();
                invalidate();
            }
        }).executeOnExecutor(loader.executor, new Void[]{null, null});
    }

}
