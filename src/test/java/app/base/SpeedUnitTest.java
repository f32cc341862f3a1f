/*
 * Checks that SpeedUnit starts in km/h with minDistance -1, and that the unit, map type and
 * distance interval set on one instance are read back by a new instance on the same context, with
 * unit 2 giving miles.
 */
package app.base;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedUnitTest {

    @Test
    public void chosenUnitsConvertAndLastAcrossRestart() {
        Context context = RuntimeEnvironment.getApplication();
        SpeedUnit state = new SpeedUnit(context);
        assertEquals("km/h", state.speedUnitLabel);
        assertEquals(-1.0, state.minDistance, 0);

        state.setSpeedUnit(2);
        state.setMapProvider(1);
        state.setDistanceInterval(20);

        SpeedUnit restarted = new SpeedUnit(context);
        assertEquals(2, restarted.speedUnit);
        assertEquals("mile", restarted.distanceUnitLabel);
        // A scale of 0.62137, the kilometre-to-mile factor, times 100.
        assertEquals(62.137f, 100 * restarted.speedScale, 0.001f);
        assertEquals(1, restarted.mapType);
        assertEquals(20.0, restarted.minDistance, 0);
    }
}
