/*
 * Starts each game fragment inside GameActivity under Robolectric with native graphics, picking
 * the game by its "id" intent extra. The choreographer is paused, so every test moves the clock by
 * hand through idle, waitPlaying and waitFor. Input comes from synthetic touches or clicks, and
 * each test checks the result by reading the fragment's public fields, such as state, indexes and
 * counters, and the activity's finishing flag. The activity field is shared: start sets it, and
 * the helpers that read it must run after start. Most tests share the round loop in play.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.GameActivity;
import com.obrivio.math.soroban.fragment.games.NumberMatrixFragment;
import com.obrivio.math.soroban.view.SorobanView;
import com.obrivio.math.soroban.view.WritingView;
import com.obrivio.math.soroban.view.XamlAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import app.backend.AppSettings;
import app.backend.ViewMorph;
import app.course.model.GameState;
import app.course.model.lesson.SlideElement;

/** Each game started through GameActivity with its id: a wrong answer keeps it, a right one moves it on, and it ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameActivityTest {
    /**
     * This is the activity started last. Each call to start replaces it, and waitPlaying, colourAt
     * and play read it, so inside a test they always refer to the newest game.
     */
    GameActivity activity;

    /** Animation frames run only as the clock moves on, so the endless pulses and wobbles do not spin the looper. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The class is set on the caller's intent, so callers pass only extras. After setup, one
     * simulated second of frames lets the game's opening run before its fragment is returned.
     */
    GameFragment start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), GameActivity.class);
        activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle(1000);
        return activity.gameFragment;
    }

    /**
     * The game id goes in as the "id" extra. startWriting builds its own intent so it can add a
     * "number" extra next to it.
     */
    GameFragment start(String id) {
        return start(new Intent().putExtra("id", id));
    }

    /** Moves the clock on frame by frame, so what each frame posts runs too. */
    static void idle(long ms) {
        // The clock moves in 20 ms steps, so a duration that is not a multiple of 20 rounds up:
        // idle(50) runs steps at 0, 20 and 40, which is 60 ms in all.
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the game takes input again, or has ended. */
    void waitPlaying(GameFragment game) {
        // This waits at most 300 × 100 ms, or 30 simulated seconds, and returns quietly when the
        // limit runs out. A stuck game is therefore caught by the caller's next assert, not here.
        for (int i = 0; i < 300 && game.state != GameState.Playing && !activity.isFinishing(); i++) idle(100);
    }

    static void waitFor(BooleanSupplier done) {
        // This polls up to 100 times with 100 ms of frames in between, about ten simulated
        // seconds. Like waitPlaying it never fails by itself.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) idle(100);
    }

    static void touch(View view, int action, float x, float y) {
        // The event goes straight to dispatchTouchEvent, so x and y are in the view's own
        // coordinates. Down time and event time are both 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned, so the view must not keep hold
        // of it.
        event.recycle();
    }

    /** Drags view by finger until its centre lies on the target's centre. */
    static void drag(View view, View target) {
        // The offset is measured before any touch, while the view still sits where it started.
        // Moving the finger from (0,0) by that offset is what carries the view onto the target.
        Point offset = ViewMorph.computeOffset(target, view);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, offset.x, offset.y);
        // The frames between the move and the release let work posted by the move run first. The
        // 300 ms after the release let the drop's effects settle before the caller asserts.
        idle(50);
        touch(view, MotionEvent.ACTION_UP, offset.x, offset.y);
        idle(300);
    }

    /** The colour the screen shows at the middle of view's top edge, 4 px in. */
    int colourAt(View view) {
        View root = activity.getWindow().getDecorView();
        // The whole decor view is drawn into a bitmap rather than this view alone, so the sampled
        // pixel is what the screen shows there, including anything drawn over it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // x is half of the width times scaleX past the view's window position; for example, a view
        // 200 wide at scale 0.5 is sampled 50 px in.
        return screen.getPixel(at[0] + (int) (view.getWidth() * view.getScaleX() / 2), at[1] + 4);
    }

    static void tapCentre(View view) {
        // Only a down is sent and no up follows, so this works only for views that react to the
        // press itself.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The common round: a wrong answer keeps the progress, each right one moves it on, until the game ends. */
    <T extends GameFragment> T play(String id, Function<T, View> right, Function<T, View> wrong, ToIntFunction<T> progress) {
        // The cast is unchecked: T is fixed by the lambda's declared parameter type at the call
        // site, and a game of another class would fail in the first lambda call.
        @SuppressWarnings("unchecked") T game = (T) start(id);
        waitPlaying(game);
        int before = progress.applyAsInt(game);
        // A wrong answer comes first. After 1.1 s and a wait for Playing, the progress value must
        // be the same as before.
        wrong.apply(game).performClick();
        idle(1100);
        waitPlaying(game);
        assertEquals(before, progress.applyAsInt(game));
        // At most 60 right answers are given, and the loop stops as soon as the activity finishes.
        // Each right answer must change progress unless it was the one that ended the game.
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            before = progress.applyAsInt(game);
            right.apply(game).performClick();
            idle(1100);
            waitPlaying(game);
            assertTrue(activity.isFinishing() || progress.applyAsInt(game) != before);
        }
        // Three more seconds let the game's closing run, so callers can assert on finishing or the
        // final state.
        idle(3000);
        return game;
    }

    static View other(List<? extends View> items, int index) {
        // Returns the next item and wraps past the end: with 4 items and index 3 it returns item
        // 0. The result differs from the item at index whenever there are at least two items.
        return items.get((index + 1) % items.size());
    }

    /**
     * Samples the path at 21 evenly spaced points from 0 to its full length. It puts the finger
     * down on the first point, moves through the rest and lifts on the last, using the path's
     * coordinates directly as view-local touch positions.
     */
    static void trace(View view, Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        float[] point = new float[2];
        for (int i = 0; i <= 20; i++) {
            measure.getPosTan(measure.getLength() * i / 20, point, null);
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, point[0], point[1]);
        }
        touch(view, MotionEvent.ACTION_UP, point[0], point[1]);
    }

    WritingView startWriting() throws InterruptedException {
        WritingView view = ((WriteNumberFragment) start(new Intent().putExtra("id", "tap-viet-so").putExtra("number", 4))).writingView;
        // Each round sleeps 10 ms of real time as well as moving the clock 50 ms. There are at
        // most 100 rounds, and the view is returned even if ready never turns true.
        for (int i = 0; i < 100 && !view.ready; i++) {
            Thread.sleep(10);
            idle(50);
        }
        return view;
    }

    @Test
    public void writingAcceptsTheStrokesInOrderAndFinishes() throws InterruptedException {
        WritingView view = startWriting();
        assertEquals(2, view.letterPaths.size());
        // The second stroke, traced first, leaves letterIndex at 0, so only the expected stroke
        // moves it on. Stroke 0 then takes it to 1, and stroke 1 finishes the letter.
        trace(view, view.letterPaths.get(1));
        assertEquals(0, view.letterIndex);
        trace(view, view.letterPaths.get(0));
        assertEquals(1, view.letterIndex);
        trace(view, view.letterPaths.get(1));
        assertTrue(view.finished);
        // About 2.5 simulated seconds after the last stroke, the activity must be finishing by
        // itself.
        idle(2500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void writingIgnoresTouchesWhileALetterLoadsAndRescalesOnResize() throws InterruptedException {
        WritingView view = startWriting();
        // The trace made right after setLetterFile leaves letterIndex at -1: touches are not taken
        // while the new letter loads.
        view.setLetterFile("4.svg");
        trace(view, view.letterPaths.get(0));
        assertEquals(-1, view.letterIndex);

        // A WritingView made outside the game holds a 100 px horizontal path. It is laid out at a
        // side of 100 and then 200, and the path ends up 200 long, so a resize scales the paths by
        // the change in side: 100 to 200 doubles them.
        WritingView alone = new WritingView(activity, null);
        Path path = new Path();
        path.lineTo(100, 0);
        alone.letterPaths.add(path);
        for (int side : new int[] {100, 200}) {
            alone.measure(View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY));
            alone.layout(0, 0, side, side);
        }
        assertEquals(200, new PathMeasure(path, false).getLength(), 0.1);
    }

    @Test
    public void chooseNumberFinishesAfterEveryRound() {
        // The lambda's parameter type fixes T for play. The wrong answer is the item after the
        // right one, and roundIndex is the progress watched.
        play("chon-dung-so", (ChooseNumberFragment g) -> g.answerLayout.items.get(g.answerIndex),
                g -> other(g.answerLayout.items, g.answerIndex), g -> g.roundIndex);
        assertTrue(activity.isFinishing());
        // Besides the activity finishing, the fragment must report the Finished state.
        assertEquals(GameState.Finished, activity.gameFragment.state);
    }

    @Test
    public void numberToCardFinishes() {
        play("chon-dung-the", (NumberToCardGameFragment g) -> g.answerLayout.items.get(g.answerIndex),
                g -> other(g.answerLayout.items, g.answerIndex), g -> g.questionIndex);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numberGroupFinishesAfterItsQuestions() {
        NumberGroupGameFragment game = play("nhom-so", (NumberGroupGameFragment g) -> g.answerLayout.items.get(g.answerIndex),
                g -> other(g.answerLayout.items, g.answerIndex), g -> g.questionIndex);
        assertTrue(activity.isFinishing());
        // When the game ends, questionIndex must stand at 50.
        assertEquals(50, game.questionIndex);
    }

    @Test
    public void handGestureCardsLoadAndPlayTheirXaml() {
        HandGestureFragment game = (HandGestureFragment) start("thao-tac-tay");
        waitPlaying(game);
        // Only the first card's animation view is checked, and it must have loaded a duration
        // above zero.
        XamlAnimationView xaml = game.answerLayout.items.get(0).findViewById(R.id.xaml_view);
        assertTrue(xaml.getDuration() > 0);
        View hand = xaml.namedViews.get("hand");
        Set<Float> positions = new HashSet<>();
        // The hand's translationY is sampled 15 times, 100 ms apart. More than two distinct values
        // means it moves through in-between positions instead of jumping between two.
        for (int i = 0; i < 15; i++) {
            positions.add(hand.getTranslationY());
            idle(100);
        }
        assertTrue(positions.size() > 2);
    }

    @Test
    public void handGestureFinishes() {
        play("thao-tac-tay", (HandGestureFragment g) -> g.answerLayout.items.get(g.correctIndex),
                g -> other(g.answerLayout.items, g.correctIndex), g -> g.cardIndex);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nameGameAsksEveryPart() {
        // Finds the child whose tag equals the part being asked for. If none matches it returns
        // null, and the click in play then throws.
        Function<NameGameFragment, View> part = g -> {
            for (int i = 0; i < g.partContainer.getChildCount(); i++)
                if (g.currentPart.equals(g.partContainer.getChildAt(i).getTag())) return g.partContainer.getChildAt(i);
            return null;
        };
        // The wrong pick is child 1 when the part asked for is "frame" and child 0 otherwise, and
        // partIndex is the progress watched.
        play("doc-ten-bo-phan", part, g -> g.partContainer.getChildAt("frame".equals(g.currentPart) ? 1 : 0), g -> g.partIndex);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countingGameMovesOnOnlyWhenRight() {
        // As written, the game started without a range draws new rounds and never ends.
        play("dem-so", (NumberGameFragment g) -> g.answerLayout.items.get(g.correctIndex),
                g -> other(g.answerLayout.items, g.correctIndex), g -> g.questionIndex);
        // play has given all 60 right answers here, and each one had to move questionIndex on.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void countingInStepsOffersTheCountAmongTheCards() {
        SlideElement config = new SlideElement();
        config.min = 1;
        config.max = 3;
        config.multiple = 2;
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("id", "dem-so"));
        // The game data is placed on the activity before setup runs, so the game starts with the
        // range 1 to 3 and the multiple 2 instead of without a range.
        controller.get().gameData = config;
        activity = controller.setup().get();
        idle(1000);
        NumberGameFragment game = (NumberGameFragment) activity.gameFragment;
        // The right choice must equal the first entry of the game's numbers.
        assertEquals(game.numbers.get(0), game.choices.get(game.correctIndex));
    }

    @Test
    public void sumGameIsPlayedAndFinished() {
        EquationGameFragment game = (EquationGameFragment) start("phep-toan");
        // No waiting is needed: the game is Playing right after start. One wrong click leaves it
        // running, and one right click ends it.
        assertEquals(GameState.Playing, game.state);
        other(game.answerLayout.items, game.answerIndex).performClick();
        assertFalse(activity.isFinishing());
        game.answerLayout.items.get(game.answerIndex).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashcardsShowEachCardThenFinish() {
        // Đọc số: Có (0) speaks each card's number after the intro, Không (1) speaks none.
        for (int voice = 0; voice < 2; voice++) {
            // The setting lives on a shared singleton, so its value carries over into later games
            // and later tests.
            AppSettings.INSTANCE.voiceFlashcards = voice;
            FlashcardsFragment game = (FlashcardsFragment) start("flashcards");
            // Each game gets up to 20 simulated seconds to show every card and finish.
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) idle(100);
            assertEquals(game.numbers.size(), game.index);
            assertTrue(activity.isFinishing());
            // results holds one entry for the intro plus one per card when voice is 0; with 10
            // cards that is 11 entries, against 1 when voice is 1.
            assertEquals(1 + (voice == 0 ? game.numbers.size() : 0), game.results.size());
        }
    }

    @Test
    public void bubblesPopOnlyTheSpokenNumber() {
        NumberBubbleFragment game = (NumberBubbleFragment) start("chon-so");
        ViewGroup bubbles = game.bubbleContainer;
        String target = null;
        // The bubbles are tapped in order. The first pop fixes target to its label, and from then
        // on a bubble must pop exactly when its label equals target. Before the first pop target
        // is null, so label.equals(target) is false and those bubbles must not pop.
        for (int i = 0; i < bubbles.getChildCount() && !activity.isFinishing(); i++) {
            View bubble = bubbles.getChildAt(i);
            String label = ((TextView) bubble.findViewById(R.id.text_0)).getText().toString();
            int before = game.remainingTargetBubbles;
            tapCentre(bubble);
            boolean popped = game.remainingTargetBubbles == before - 1;
            if (popped) target = label;
            assertEquals(popped, label.equals(target));
            idle(100);
        }
        // After the taps, 2.5 seconds must be enough for the game to finish.
        idle(2500);
        assertTrue(activity.isFinishing());
    }

    /** A popped bubble, a matched number or a placed part tapped again counts no more. */
    @Test
    public void aDoneItemTappedAgainCountsOnce() {
        NumberBubbleFragment bubbles = (NumberBubbleFragment) start("chon-so");
        int left = bubbles.remainingTargetBubbles, i = -1;
        // i starts at -1, so the first tap hits child 0. The loop stops on the first bubble that
        // lowers the count, and that same bubble is tapped again next.
        do tapCentre(bubbles.bubbleContainer.getChildAt(++i)); while (bubbles.remainingTargetBubbles == left);
        tapCentre(bubbles.bubbleContainer.getChildAt(i));
        assertEquals(left - 1, bubbles.remainingTargetBubbles);

        NumbersGameFragment numbers = (NumbersGameFragment) start("day-so-0-9");
        idle(2500);
        View slot = numbers.buttonsLayout.getChildAt(0);
        // The card index is the slot's tag divided by config.multiple; for example, tag 6 with
        // multiple 2 goes to card 3.
        drag(slot, numbers.gridView.items.get((Integer) slot.getTag() / numbers.config.multiple));
        // A press and release on the number already matched must leave matchedCount at 1.
        touch(slot, MotionEvent.ACTION_DOWN, 0, 0);
        touch(slot, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(1, numbers.matchedCount);

        PuzzlePartsFragment puzzle = (PuzzlePartsFragment) start("keo-tha-bo-phan");
        idle(500);
        // After the frame is dropped on the soroban, a tap on the placed frame must leave
        // partIndex at 2.
        drag(puzzle.imageFrame, puzzle.sorobanBg);
        touch(puzzle.imageFrame, MotionEvent.ACTION_DOWN, 0, 0);
        touch(puzzle.imageFrame, MotionEvent.ACTION_UP, 0, 0);
        idle(300);
        assertEquals(2, puzzle.partIndex);
    }

    @Test
    public void writingListOpensTheTappedNumber() {
        BubbleGameFragment game = (BubbleGameFragment) start("tap-viet-so-list");
        // The fourth bubble is tapped. Robolectric records the started activity instead of
        // launching it, so its intent can be read back.
        View bubble = game.bubbleContainer.getChildAt(3);
        tapCentre(bubble);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("tap-viet-so", next.getStringExtra("id"));
        // The bubble's label must match the "number" extra, which reads as 0 when the extra is
        // absent.
        assertEquals(((TextView) bubble.findViewById(R.id.text_0)).getText().toString(), "" + next.getIntExtra("number", 0));
    }

    @Test
    public void numbersAreDraggedOntoTheirCards() {
        NumbersGameFragment game = (NumbersGameFragment) start("day-so-0-9");
        // Frames run for 2.5 seconds before dragging, so the opening has played out.
        idle(2500);
        List<? extends View> cards = game.gridView.items;
        for (int i = 0; i < game.buttonsLayout.getChildCount(); i++) {
            View slot = game.buttonsLayout.getChildAt(i);
            int value = (Integer) slot.getTag();
            // The wrong card is card 1 when the value is 0 and card 0 otherwise. A drop there must
            // leave matchedCount at i.
            drag(slot, cards.get(value == 0 ? 1 : 0));
            assertEquals(i, game.matchedCount);
            // A drop on the right card adds exactly one to matchedCount. The matched slot's
            // container must then show the expected colour at the top middle.
            drag(slot, cards.get(value / game.config.multiple));
            assertEquals(i + 1, game.matchedCount);
            assertEquals(0xffffca28, colourAt(slot.findViewById(R.id.view_container)));
        }
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void puzzlePartsAreDroppedOnTheSoroban() {
        PuzzlePartsFragment game = (PuzzlePartsFragment) start("keo-tha-bo-phan");
        // The parts are listed in the order the game asks for them, each next to the colour it
        // must show once placed.
        View[] parts = {game.imageFrame, game.imageRod, game.imageBeam, game.imageBead};
        int[] colours = {0xff6d4c41, 0xffbdbdbd, 0xff263238, 0xffff7043};
        // The bead starts invisible before any part is placed.
        assertEquals(View.INVISIBLE, game.imageBead.getVisibility());
        for (int i = 0; i < parts.length; i++) {
            idle(500);
            // Tapping the part asked for takes partIndex to i + 1 before it is dragged.
            touch(parts[i], MotionEvent.ACTION_DOWN, 0, 0);
            touch(parts[i], MotionEvent.ACTION_UP, 0, 0);
            idle(300);
            assertEquals(i + 1, game.partIndex);
            drag(parts[i], game.sorobanBg);
            assertEquals(colours[i], colourAt(parts[i]));
            // After each drop partIndex goes to i + 2, held at 4 for the last part: 2, 3, 4, 4.
            assertEquals(i + 2 > parts.length ? parts.length : i + 2, game.partIndex);
        }
        idle(1500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matrixFollowsTheRisingNumbers() {
        NumberMatrixFragment game = (NumberMatrixFragment) start("day-so-tang-dan");
        ViewGroup grid = game.itemsContainer;
        // The grid is read as 4 × 4 equal cells, and a cell's centre is ((column + .5) × cellW,
        // (row + .5) × cellH); for example, in a grid 400 wide, column 2 is touched at x = 250.
        float cellW = grid.getWidth() / 4f, cellH = grid.getHeight() / 4f;
        NumberMatrixFragment.CellPosition first = game.solutionPath.get(0);
        touch(grid, MotionEvent.ACTION_DOWN, (first.column + .5f) * cellW, (first.row + .5f) * cellH);
        // The move goes to row 3 from rows 0 and 1, and to row 0 from rows 2 and 3, so it always
        // skips at least one row. That jump must pause the game, and after 600 ms the player's
        // path must be back to its one starting cell.
        int far = first.row < 2 ? 3 : 0;
        touch(grid, MotionEvent.ACTION_MOVE, (first.column + .5f) * cellW, (far + .5f) * cellH);
        assertEquals(GameState.Paused, game.state);
        idle(600);
        assertEquals(1, game.playerPath.size());
        // A new press on the first cell, then moves through every cell of the solution, including
        // the first, must build a player path as long as the solution.
        touch(grid, MotionEvent.ACTION_DOWN, (first.column + .5f) * cellW, (first.row + .5f) * cellH);
        for (NumberMatrixFragment.CellPosition cell : game.solutionPath) {
            touch(grid, MotionEvent.ACTION_MOVE, (cell.column + .5f) * cellW, (cell.row + .5f) * cellH);
        }
        assertEquals(game.solutionPath.size(), game.playerPath.size());
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twinsMatchOnlyEqualCards() {
        TwinsGameFragment game = (TwinsGameFragment) start("lat-cap-the");
        idle(3000);
        int cards = game.cardViews.size();
        View a = game.cardViews.get(0), b = null, twin = null;
        // Tags are compared with == and !=, by reference. b becomes the last card whose tag is not
        // the first card's tag.
        for (View v : game.cardViews) if (v.getTag() != a.getTag()) b = v;
        a.performClick();
        b.performClick();
        // After the mismatched pair is turned back and the game is Playing again, no card may have
        // been removed.
        waitFor(() -> game.selectedViews.isEmpty() && game.state == GameState.Playing);
        assertEquals(cards, game.cardViews.size());
        while (!game.cardViews.isEmpty()) {
            a = game.cardViews.get(0);
            for (View v : game.cardViews) if (v != a && v.getTag() == a.getTag()) twin = v;
            a.performClick();
            twin.performClick();
            // left copies the new count so the lambda below captures an effectively final value.
            // Each matched pair must take two cards off the list.
            int left = cards -= 2;
            waitFor(() -> game.cardViews.size() == left);
            assertEquals(left, game.cardViews.size());
        }
        idle(2000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numberIsSetOnTheSoroban() {
        NumberAskFragment game = (NumberAskFragment) start("gat-so");
        SorobanView soroban = game.askNumberView.sorobanView;
        // A move on digit 1 before any answer is given: after 1.1 s value must read 0 and the game
        // must still be Playing.
        soroban.snapDigit(1, 5);
        idle(1100);
        assertEquals(0, soroban.value);
        assertEquals(GameState.Playing, game.state);
        // Ten numbers are asked, with numberIndex counting from 1 to 10.
        for (int i = 0; i < 10; i++) {
            assertEquals(i + 1, game.numberIndex);
            int n = game.currentNumber;
            // Digits are set from the units (digit 0) to the tens (digit 1). A digit of 5 or more
            // snaps the five bead, and its remainder mod 5 is added as ones; for example, 37 gives
            // units 7 as snap 5 plus adjust 2, and tens 3 as adjust 3.
            for (int digit = 0; digit < 2; digit++, n /= 10) {
                if (n % 10 >= 5) soroban.snapDigit(digit, 5);
                if (n % 5 > 0) soroban.adjustDigit(digit, n % 5);
            }
            idle(1100);
        }
        assertTrue(activity.isFinishing());
    }
}

