/*
 * Opens thirteen popups, one after another, over the home screen of a 360 by 640 dp portrait
 * phone. For each popup it walks the view tree and checks two things: no visible view runs past
 * the screen's sides, and each visible button lies within the screen's height once it has been
 * scrolled to. The message and lesson-complete popups get their fields filled in before they are
 * shown. Each popup is tagged with its class's simple name and gets 500 ms of looper time before
 * the check.
 */
package app.payment.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obrivio.math.soroban.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Popups on a portrait phone: each is seen whole across the screen and each of its buttons can be pressed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class PortraitPopupsTest {

    @Test
    public void popupsFitAPortraitPhone() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageDialog message = new MessageDialog();
        message.title = "Thông báo";
        message.description = "Con hãy đăng ký khóa học để học tiếp nhé!";
        message.showConfirm = true;
        LessonCompleteDialog complete = new LessonCompleteDialog();
        complete.testQuestionCount = 10;
        complete.testScore = 7;
        complete.canImprove = true;
        // The message popup carries a title, a description and showConfirm. The lesson-complete
        // popup carries a 7 of 10 score with canImprove set. Both are therefore checked in a
        // filled form rather than with empty fields.
        PopupDialog[] popups = {new NeedBuyDialog(), message, new SoundPickerDialog(), complete, new LessonChooseDialog(),
                new UpdateInfoDialog(), new PaymentSuccessDialog(), new ActivationDialog(), new ProfileListDialog(),
                new ProfileAvatarDialog(), new TeacherDialog(), new MainSettingsDialog(), new SettingsDialog()};
        for (PopupDialog popup : popups) {
            popup.show(home.getSupportFragmentManager(), popup.getClass().getSimpleName());
            // Popups are never dismissed, so later ones stack over earlier ones. Each check starts
            // from the new popup's own view, so earlier popups are not walked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFits(popup.getView());
        }
    }

    /** Each view shown lies across the screen, and each button scrolled to lies on it. */
    static void assertFits(View view) {
        // The root view's width and height serve as the screen's size in both checks.
        View screen = view.getRootView();
        int[] at = new int[2];
        // An invisible or gone view returns before its children are reached, so its whole subtree
        // is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            // Asks the scrolling parents to bring the whole button into view immediately. The
            // position read next is then the scrolled one, and a button lower down a scroll view
            // is not failed for being off screen before scrolling.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            view.getLocationInWindow(at);
            assertTrue(view + " below the screen", at[1] >= 0 && at[1] + view.getHeight() <= screen.getHeight());
        }
        // The position is read again for every view, because scrolling to a button may have moved
        // it.
        view.getLocationInWindow(at);
        assertTrue(view + " beyond the screen's sides", at[0] >= 0 && at[0] + view.getWidth() <= screen.getWidth());
        // Groups recurse into each child, so every visible view at any depth gets the side check.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertFits(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
