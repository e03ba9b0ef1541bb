/*
 * Robolectric tests of the shop list, run with native graphics on a 360 by 640 dp portrait screen
 * so that text is measured for real. open sets the diamond balance in AppSettings and builds the
 * shop. press checks that the row's price and chosen button each fit their text and that the
 * button lies inside the window, then taps its centre with a down and up pair sent through the
 * decor view, so the press goes through normal touch dispatch rather than performClick. The tests
 * buy with enough and with too few diamonds and use an owned frame.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.backend.AppSettings;
import app.payment.dialog.MessageDialog;

/** The shop on a portrait phone: each row's price and button are seen whole and pressed where they are seen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class ShopActivityTest {
    static ShopActivity open(int diamonds) {
        AppSettings.INSTANCE.diamonds = diamonds;
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    // Taps the row's "Đổi" or "Dùng" at the point of the screen where it shows, its label and the price seen whole.
    static void press(ShopActivity shop, int row, boolean buy) {
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        ShopActivity.ItemViewHolder holder = (ShopActivity.ItemViewHolder) list.findViewHolderForAdapterPosition(row);
        TextView button = (TextView) (buy ? holder.buyButton : holder.useButton);
        for (TextView text : new TextView[] {holder.priceText, button}) {
            // Width one line of this text needs: left padding, measured glyph width and right
            // padding; a narrower view would not show it whole.
            float needed = text.getTotalPaddingLeft() + text.getPaint().measureText(text.getText().toString()) + text.getTotalPaddingRight();
            assertTrue(text.getText() + " cut to " + text.getWidth() + " px", text.getWidth() >= needed);
        }
        View screen = shop.getWindow().getDecorView();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Both the right and the bottom edge must fall within the decor view, or the centre tap
        // could land off the screen.
        assertTrue(at[0] + button.getWidth() <= screen.getWidth() && at[1] + button.getHeight() <= screen.getHeight());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The second frame costs 15 in shop.txt.
    @Test
    public void buyingWithEnoughDiamondsUnlocksTheItem() {
        ShopActivity shop = open(20);
        // Adapter row 2 is paired with items[1] in the checks below.
        press(shop, 2, true);
        ((MessageDialog) shop.getSupportFragmentManager().findFragmentByTag("not enough diamonds")).confirmButton.performClick();
        assertTrue(AppSettings.INSTANCE.isItemUnlocked(shop.items[1]));
        // 20 diamonds less the price of 15 leaves 5.
        assertEquals(5, AppSettings.INSTANCE.diamonds);
    }

    @Test
    public void buyingWithTooFewDiamondsLeavesTheItemLocked() {
        ShopActivity shop = open(14);
        press(shop, 2, true);
        MessageDialog dialog = (MessageDialog) shop.getSupportFragmentManager().findFragmentByTag("not enough diamonds");
        // With 14 diamonds, one short of 15, the same tagged dialog comes up without a confirm
        // button and nothing is spent.
        assertFalse(dialog.showConfirm);
        assertFalse(AppSettings.INSTANCE.isItemUnlocked(shop.items[1]));
        assertEquals(14, AppSettings.INSTANCE.diamonds);
    }

    // The third frame costs 30; once owned, "Dùng" puts it on the abacus.
    @Test
    public void usingAnOwnedFrameShowsIt() {
        // commit writes the owned flag synchronously, so the shop sees the frame as owned when it
        // is built.
        AppSettings.INSTANCE.getEditor().putBoolean("itemframe3", true).commit();
        ShopActivity shop = open(0);
        press(shop, 3, false);
        // Row 3 and the key itemframe3 both lead to background theme 3.
        assertEquals(3, AppSettings.INSTANCE.themeBg);
    }
}
