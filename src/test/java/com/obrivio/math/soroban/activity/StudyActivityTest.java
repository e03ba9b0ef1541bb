/*
 * Robolectric tests of the study screen on an 800 by 480 dp landscape screen with native graphics.
 * Before every test, setUp rebuilds AppStore's chapters from LessonsActivityTest.DATA, puts a
 * dem-so game on lesson 2's first intro slide and a complex bead-and-sum element on lesson 4's,
 * and copies the first chapter into store.lessons. study opens one of those lessons by index and
 * idles 100 ms. shown flushes pending fragment transactions before it finds a fragment by tag. The
 * tests cover the summary and exit dialogs, game and animation steps, chapter headings and the
 * star count.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.obrivio.math.soroban.R;

import app.backend.AppStore;
import app.course.model.GameState;
import app.course.model.lesson.Chapter;
import app.course.model.lesson.Formula;
import app.course.model.lesson.SlideElement;
import app.game.EquationGameFragment;
import app.payment.dialog.LessonCompleteDialog;
import lesson.LessonFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StudyActivityTest {
    @Before
    public void setUp() {
        AppStore store = AppStore.INSTANCE;
        // Parsed fresh each time, so changes a test makes to lessons, such as noScore or test, do
        // not reach the next test through the singleton.
        store.lessonGroups = new Gson().fromJson(LessonsActivityTest.DATA, Chapter[].class);
        store.lessonGroups[0].lessons.get(2).intro.get(0).animations = Arrays.asList(new Gson().fromJson(
                "[{\"name\":\"game\",\"game\":\"dem-so\",\"min\":1,\"max\":5}]", SlideElement[].class));
        store.lessonGroups[0].lessons.get(4).intro.get(0).animations = Arrays.asList(new Gson().fromJson(
                "[{\"name\":\"complex\",\"column\":2,\"text\":\"[math:1+2]#một [+1]~#cộng hai [+2]~#bằng ba\"}]", SlideElement[].class));
        // A new list, but holding the same Lesson objects as lessonGroups[0], so a change made
        // through store.lessons.get(i) also changes the chapter's lesson.
        store.lessons = new ArrayList<>(store.lessonGroups[0].lessons);
    }

    static StudyActivity study(int lessonIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class).putExtra("lessonIndex", lessonIndex);
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
        LessonsActivityTest.idle(100);
        return study;
    }

    static Fragment shown(StudyActivity study, String tag) {
        FragmentManager manager = study.getSupportFragmentManager();
        // Fragment commits run later on the main thread; executing them first means a dialog shown
        // just now is found and one just dismissed is gone.
        manager.executePendingTransactions();
        return manager.findFragmentByTag(tag);
    }

    @Test
    public void learnAgainFromTheSummaryRestartsTheLesson() {
        StudyActivity study = study(1);
        study.findViewById(R.id.btn_next).performClick();
        // The 1.5 s wait comes between the two presses, and the second press is expected to bring
        // up the summary.
        LessonsActivityTest.idle(1500);
        study.findViewById(R.id.btn_next).performClick();
        Fragment summary = shown(study, "lesson complete");
        summary.getView().findViewById(R.id.btn_learn).performClick();
        assertNull(shown(study, "lesson complete"));
        assertEquals("intro", study.currentStage);
        // Learning again returns to the intro stage at step 1 and keeps the screen open.
        assertEquals(1, study.currentStep);
        assertFalse(study.isFinishing());
    }

    @Test
    public void leavingWithoutStarsShowsTheSummaryAndKeepsTheProfile() {
        StudyActivity study = study(1);
        study.onBackPressed();
        shown(study, "Xác nhận thoát").getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(shown(study, "lesson complete") instanceof LessonCompleteDialog);
        assertNull(study.currentFragment);
        // Leaving without stars keeps the profile's level at 1.
        assertEquals(1, AppStore.INSTANCE.profile.getLevel());
    }

    @Test
    public void aGameStepPlaysInsideTheLesson() {
        StudyActivity study = study(2);
        LessonFragment lesson = (LessonFragment) study.currentFragment;
        assertNotNull(lesson.gameFragment);
        assertTrue(lesson.gameFragment.isAdded());
        assertEquals(View.VISIBLE, lesson.gameFragment.getView().getVisibility());
    }

    @Test
    public void theSumGameStepIsAnsweredAndFinishes() {
        // The game becomes phep-toan before the screen is built; store.lessons shares its objects
        // with the chapter, so the lesson shown gets the change.
        AppStore.INSTANCE.lessons.get(2).intro.get(0).animations = Arrays.asList(new Gson().fromJson(
                "[{\"name\":\"game\",\"game\":\"phep-toan\"}]", SlideElement[].class));
        StudyActivity study = study(2);
        EquationGameFragment game = (EquationGameFragment) ((LessonFragment) study.currentFragment).gameFragment;
        assertEquals(GameState.Playing, game.state);
        // Clicks the item at answerIndex, which should finish the game within a second.
        game.answerLayout.items.get(game.answerIndex).performClick();
        LessonsActivityTest.idle(1000);
        assertEquals(GameState.Finished, game.state);
        // Once the game has finished, the bottom bar is back at its rest position.
        assertEquals(0f, study.bottomView.getTranslationY(), 0.01f);
    }

    @Test
    public void aComplexStepMovesTheBeadsAndShowsTheSum() {
        StudyActivity study = study(4);
        LessonsActivityTest.idle(3000);
        LessonFragment lesson = (LessonFragment) study.currentFragment;
        // The text [math:1+2] on column 2 leaves 3 on the soroban after 3 s, with the equation
        // shown and its part at index 1 highlighted.
        assertEquals(3, lesson.sorobanView.getCurrentValue());
        assertEquals(View.VISIBLE, lesson.mathView.getVisibility());
        assertEquals(1, lesson.mathView.highlightIndex);
    }

    @Test
    public void aChapterHeadingLeadsInPlaceToTheNextLessonWithItsOwnCounts() {
        // Lesson 0 becomes a chapter heading and lesson 1 gets a 3-question test, so next should
        // load lesson 1 in the same screen, with testTotal 3 and one progress child.
        AppStore.INSTANCE.lessons.get(0).noScore = true;
        AppStore.INSTANCE.lessons.get(1).test = new Gson().fromJson("{\"question\":3,\"row\":[2]}", Formula.class);
        StudyActivity study = study(0);
        study.findViewById(R.id.btn_next).performClick();
        LessonsActivityTest.idle(100);
        assertSame(AppStore.INSTANCE.lessons.get(1), study.currentLesson);
        assertEquals("intro", study.currentStage);
        assertEquals(3, study.testTotal);
        assertEquals(1, study.progressView.getChildCount());
    }

    @Test
    public void aChapterHeadingThatIsTheLastLessonEndsTheScreen() {
        AppStore.INSTANCE.lessons.get(5).noScore = true;
        StudyActivity study = study(5);
        study.findViewById(R.id.btn_next).performClick();
        LessonsActivityTest.idle(100);
        // Next from this heading is expected to finish the activity.
        assertTrue(study.isFinishing());
    }

    @Test
    public void starsFollowTheShareOfRightAnswers() {
        StudyActivity study = study(1);
        study.testTotal = 10;
        int[] stars = new int[4];
        for (int correct = 6; correct <= 9; correct++) {
            study.testCorrect = correct;
            study.updateProgress(0);
            stars[correct - 6] = study.starsEarned;
        }
        // With 10 questions, 6, 7, 8 and 9 right answers give 0, 1, 2 and 3 stars.
        assertArrayEquals(new int[]{0, 1, 2, 3}, stars);
    }
}
