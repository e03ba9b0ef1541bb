/*
 * Robolectric tests of the test, practice and mental stages. Each stage gets a Formula with row
 * [2], the none list 1 to 4, range maximum 9 and mental speed 1000, sent as JSON in data, with the
 * stage named in method. move plays a term on the soroban bead move by bead move, so the stages
 * see ordinary value changes. The tests answer right and wrong and check the counts in
 * StudyActivity and in the summary dialog.
 */
package lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.backend.JsonHelper;
import app.payment.dialog.LessonCompleteDialog;
import app.backend.ProblemGenerator;
import app.course.model.Range;
import app.course.model.lesson.Formula;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.view.SorobanView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The practice, test and mental stages, started as the practice settings screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class LessonStagesTest {

    private static StudyActivity study(String method, int questions) {
        Formula formula = new Formula();
        formula.question = questions;
        formula.row = Arrays.asList(2);
        formula.none = Arrays.asList(1, 2, 3, 4);
        formula.range = new Range();
        formula.range.max = 9;
        formula.mentalSpeed = 1000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class);
        intent.putExtra("data", JsonHelper.getInstance().toJson(formula));
        intent.putExtra("method", method);
        StudyActivity activity = Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
        // Five seconds let the stage's delayed start-up run before a test touches it.
        wait(5000);
        return activity;
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The child's hand: the bead moves of the term, made on the soroban's rods. */
    private static void move(SorobanView soroban, int term) throws Exception {
        // decomposeValues splits the term into moves from the current value; a part of magnitude
        // 10 or more goes to rod 1 in tens, the rest to rod 0 in ones.
        for (int part : ProblemGenerator.decomposeValues(soroban.value, term)) {
            int rod = Math.abs(part) >= 10 ? 1 : 0, unit = rod == 1 ? 10 : 1;
            // A part of exactly five units moves the upper bead, snapped to 5 when adding and to 0
            // when taking away; otherwise the rod's lower-bead count, digit % 5, shifts by the
            // part, so value 7 with part −2 on rod 0 gives 7 % 5 + (−2) = 0.
            if (Math.abs(part) == 5 * unit)
                soroban.snapDigit(rod, part > 0 ? 5 : 0);
            else
                soroban.adjustDigit(rod, soroban.value / unit % 5 + part / unit);
        }
    }

    @Test
    public void testStageScoresRightRoundsAndKeepsWrongOnes() throws Exception {
        StudyActivity activity = study("test", 2);
        LessonTestFragment test = (LessonTestFragment) activity.currentFragment;
        for (int term : test.problems)
            move(test.sorobanView, term);
        // Playing each listed term right gives one correct answer.
        assertEquals(1, activity.testCorrect);

        wait(7000);
        int first = test.problems.get(0);
        // After the next round starts, 4 on rod 1 sets a wrong value, and a second later it counts
        // as a wrong answer.
        test.sorobanView.adjustDigit(1, 4);
        wait(1000);
        assertEquals(1, activity.testCorrect);
        assertEquals(1, activity.answers.size());
        assertEquals(0, activity.answers.get(0).first);
        // The one recorded answer pairs 0 with the first term of the problems.
        assertEquals(first, activity.answers.get(0).second);
        LessonCompleteDialog done = (LessonCompleteDialog) activity.getSupportFragmentManager().findFragmentByTag("lesson complete");
        assertEquals(1, done.testScore);
        // One right answer of two gives a test score of 1 and leaves room to improve.
        assertTrue(done.canImprove);
    }

    @Test
    public void practiceStageRedoesAWrongTermThenAdvances() throws Exception {
        StudyActivity activity = study("practice", 1);
        PracticeLessonFragment practice = (PracticeLessonFragment) activity.currentFragment;
        // 4 on rod 1 is a wrong move, so the first number turns #FF5C88, and 1.5 s later the
        // abacus is cleared to 0 for a redo.
        practice.abacus.adjustDigit(1, 4);
        assertEquals(Color.parseColor("#FF5C88"), practice.numberList.digitViews[0].getCurrentTextColor());
        wait(1500);
        assertEquals(0, practice.abacus.value);
        wait(4000);
        for (int term : practice.currentProblem)
            move(practice.abacus, term);
        // After the redo, playing the terms right moves to step 2.
        assertEquals(2, practice.stepIndex);
        // With no scored questions the summary closes itself and the screen ends.
        wait(4500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMoveOffTheBeadMovesThatEndsTheRoundLeavesTheAbacusOff() {
        StudyActivity activity = study("practice", 1);
        PracticeLessonFragment practice = (PracticeLessonFragment) activity.currentFragment;
        // Sets the round to the single term 7 and restarts it.
        practice.problemSets.set(0, Arrays.asList(7));
        practice.startRound();
        wait(3000);
        // 7 is moved as +5 and +2; the soroban reports the whole 7 at once.
        practice.abacus.getListener().onValueChanged(practice.abacus, 0, 7);
        wait(2500);
        // A jump the bead moves did not expect should end the round with the abacus disabled.
        assertFalse(practice.abacus.isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void numpadAnswerReachesTheMentalStage() {
        StudyActivity activity = study("mental", 1);
        MentalLessonFragment mental = (MentalLessonFragment) activity.currentFragment;
        // With a mental speed of 1000, eight seconds let the numbers be shown before the answer is
        // typed.
        wait(8000);
        // Presses the numpad key for each digit of the sum, found through its number_ id.
        for (char digit : String.valueOf(mental.totalSum).toCharArray())
            mental.numpad.findViewById(activity.getResources().getIdentifier("number_" + digit, "id",
                    activity.getPackageName())).performClick();
        mental.numpad.findViewById(R.id.number_ok).performClick();
        assertEquals(String.valueOf(mental.totalSum), mental.answerText.getText().toString());
        // OK with the right sum shows the sum and counts one mental answer correct.
        assertEquals(1, activity.mentalCorrect);
        wait(1500);
        // The numbers' box, beside the numpad or under it, is wide enough for the number it shows.
        assertTrue(mental.answerText.getLayout().getLineWidth(0) <= mental.answerText.getWidth());
        LessonCompleteDialog done = (LessonCompleteDialog) activity.getSupportFragmentManager().findFragmentByTag("lesson complete");
        // The summary's mental score is the one right answer.
        assertEquals(1, done.mentalScore);
    }
}
