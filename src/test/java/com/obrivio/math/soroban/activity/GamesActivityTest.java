/*
 * Taps the flashcards button on home and builds the GamesActivity that home started. It then taps
 * two tiles of its 15-tile list. Tile 1 starts GameActivity with the id "tap-viet-so-list". Tile 5
 * starts nothing and leaves a "buy dialog" fragment, since the test makes no purchase.
 */
package com.obrivio.math.soroban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obrivio.math.soroban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The games list, opened from home: free tiles open their game, locked ones show the buy dialog while unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GamesActivityTest {

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void homeOpensTheListWhoseFreeTilesOpenTheirGameAndLockedOnesAskToBuy() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_flashcards).performClick();
        idle(400);
        // Robolectric only records the start, so the list is built from the recorded intent.
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(GamesActivity.class.getName(), list.getComponent().getClassName());
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class, list).setup().get();
        idle(100);
        assertEquals(15, activity.adapter.getItemCount());
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(400);
        // Taking this intent off the queue here is what lets the later null check see only what
        // tile 5 started.
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("tap-viet-so-list", game.getStringExtra("id"));
        // Another 1100 ms of looper time passes before the locked tile is tapped.
        idle(1100);
        activity.recyclerView.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle(400);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("buy dialog"));
    }
}
