/*
 * Plays the start of the course in the study screen with lesson 0 marked as a heading. Two slides
 * are each waited on and passed with next, and the screen should then be in lesson 1-1. After 1.5
 * s the hand animation is fully opaque and raised, and the bottom bar is pushed down. After 2 s
 * more the soroban shows 3, the sum 3 is shown and the bar is back.
 */
package lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.view.XamlAnimationView;

import app.backend.AppStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slides of data_vi.txt as the study screen plays them. */
@RunWith(RobolectricTestRunner.class)
public class LessonFragmentTest {
    /**
     * Runs the main-looper tasks due within the next ms milliseconds of emulated time.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void afterTheFirstHeadingLessonOneOnePlaysWithTheHandShowsTheSumThenBringsUpNext() {
        // As the lessons list marks a chapter heading, so that its end loads the next lesson in place.
        AppStore.INSTANCE.lessons.get(0).noScore = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class).putExtra("lessonIndex", 0);
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
        for (int slide = 0; slide < 2; slide++) {
            idle(3000);
            study.findViewById(R.id.btn_next).performClick();
        }
        idle(1500);
        LessonFragment lesson = (LessonFragment) study.currentFragment;
        XamlAnimationView hand = lesson.sorobanView.handViewOne;
        assertEquals("1-1", study.currentLesson.id);
        assertEquals(1f, hand.getAlpha(), 0);
        // A negative Y translation means the view named hand sits above its place.
        assertTrue(hand.namedViews.get("hand").getTranslationY() < 0);
        assertTrue(study.bottomView.getTranslationY() > 0);
        idle(2000);
        assertEquals(3, lesson.sorobanView.getCurrentValue());
        assertEquals("3", lesson.mathView.sumText.getText().toString());
        assertEquals(1f, lesson.mathView.sumText.getAlpha(), 0.01f);
        assertEquals(0f, study.bottomView.getTranslationY(), 0.01f);
    }
}
