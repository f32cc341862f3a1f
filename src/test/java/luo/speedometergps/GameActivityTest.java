/*
 * Builds GameActivity, taps its download control, and checks that it opens a fixed store URL as a
 * view intent and finishes itself.
 */
package luo.speedometergps;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void downloadOpensStorePageAndCloses() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        activity.findViewById(R.id.download_game).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=luo.cookieblastmania", started.getDataString());
        // Finishing is checked after the start, so the activity closes as well as opening the
        // store.
        assertTrue(activity.isFinishing());
    }
}
