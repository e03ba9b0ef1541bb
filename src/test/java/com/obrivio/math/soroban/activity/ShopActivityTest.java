package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backend.AppSettings;
import app.payment.dialog.MessageDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    // Taps "buy" on the second frame (price 15 in shop.txt) holding the given diamonds.
    static ShopActivity buyFrameWith(int diamonds) {
        AppSettings.INSTANCE.diamonds = diamonds;
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        ((ShopActivity.ItemViewHolder) list.findViewHolderForAdapterPosition(2)).buyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    @Test
    public void buyingWithEnoughDiamondsUnlocksTheItem() {
        ShopActivity shop = buyFrameWith(20);
        ((MessageDialog) shop.getSupportFragmentManager().findFragmentByTag("not enough diamonds")).confirmButton.performClick();
        assertTrue(AppSettings.INSTANCE.isItemUnlocked(shop.items[1]));
        assertEquals(5, AppSettings.INSTANCE.diamonds);
    }

    @Test
    public void buyingWithTooFewDiamondsLeavesTheItemLocked() {
        ShopActivity shop = buyFrameWith(14);
        MessageDialog dialog = (MessageDialog) shop.getSupportFragmentManager().findFragmentByTag("not enough diamonds");
        assertFalse(dialog.showConfirm);
        assertFalse(AppSettings.INSTANCE.isItemUnlocked(shop.items[1]));
        assertEquals(14, AppSettings.INSTANCE.diamonds);
    }
}
