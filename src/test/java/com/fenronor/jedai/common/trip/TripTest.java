/*
 * Checks that a Trip read back from a cursor row equals the Trip whose values that row holds, and
 * that its ContentValues include the id only after setId.
 */
package com.fenronor.jedai.common.trip;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripTest {

    @Test
    public void restoredTripEqualsTheStoredOne() {
        Trip trip = new Trip(7, 1000, 2000, 3000, 4000, 2000, 12.5, 22.5, 48.1, 11.5, 48.2, 11.6);
        // The column names carry no meaning, so restore has to take the twelve values by position,
        // in constructor order.
        MatrixCursor cursor = new MatrixCursor(new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"});
        cursor.addRow(new Object[]{7L, 1000L, 2000L, 3000L, 4000L, 2000L, 12.5, 22.5, 48.1, 11.5, 48.2, 11.6});
        cursor.moveToFirst();
        Trip restored = new Trip();
        restored.restore(cursor);
        assertEquals(trip, restored);
    }

    @Test
    public void contentValuesCarryTheIdOnlyOnceItIsSet() {
        Trip trip = new Trip(0, 1000, 2000, 3000, 4000, 2000, 12.5, 22.5, 48.1, 11.5, 48.2, 11.6);
        // An id of 0 counts as unset: 11 values at first, then 12 once the id is 3.
        assertEquals(11, trip.toContentValues().size());
        trip.setId(3);
        assertEquals(12, trip.toContentValues().size());
    }
}
