/*
 * Drives MainActivity under Robolectric through its dashboard controls and checks the view
 * visibility, stored preferences and unit modes that result. Each test builds a fresh activity
 * with setup(), which runs the lifecycle up to resumed. The colour test then builds a second
 * activity to show that a preference written by the first one is read back on the next start. The
 * static find helper walks a view tree depth first, and DrawerMenuTest reuses it to reach views
 * inside dialogs.
 */
package luo.speedometergps;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dashboard's own controls: tabs, vehicle, the views following the unit, the dial colour. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void tabsVehicleAndUnitDriveTheDashboardViews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.satellite_button).performClick();
        assertEquals(View.VISIBLE, main.satelliteDistributionView.getVisibility());
        assertEquals(View.GONE, main.trackInfoView.getVisibility());
        main.findViewById(R.id.chart_button).performClick();
        assertEquals(View.VISIBLE, main.speedChartView.getVisibility());
        // The chart tab is recorded in the shared app state as tab index 4.
        assertEquals(4, main.appState.currentTab);

        // A bike keeps a fixed dial scale: knots on a bike is dial mode 6, figures in nautical units.
        main.findViewById(R.id.bike_button).performClick();
        main.findViewById(R.id.knot_button).performClick();
        // The tap writes the vehicle choice straight into preferences, with a bike stored as 1.
        assertEquals(1, main.appState.prefs.getInt("bike_or_car", 0));
        // The same knot choice appears under two different codes: 6 on the dial and 3 in the track
        // info view.
        assertEquals(6, main.speedPanel.unitMode);
        assertEquals(3, main.trackInfoView.unitMode);
    }

    @Test
    public void longPressOnTheDialStoresTheChosenScaleColourForTheNextStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The long press is what creates colorDialog, so the dialog must not be read before it.
        main.speedPanel.performLongClick();
        EditText hex = find(main.colorDialog.getWindow().getDecorView(), EditText.class);
        hex.setText("#FF3366CC");
        // Idling the main looper after the click lets any posted work that stores the colour run
        // before the preference is read.
        main.colorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The stored int carries the same hex digits as the text typed into the box.
        assertEquals(0xFF3366CC, PreferenceManager.getDefaultSharedPreferences(main).getInt("speedPanelScaleColor", 0));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity has no dialog interaction, so this colour can only have come from
        // the stored preference.
        assertEquals(0xFF3366CC, again.speedPanel.getCustomScaleColor());

        // The other button puts the dial back on its default colour scheme, kept as well.
        again.speedPanel.performLongClick();
        again.colorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.speedPanel.gradientEnabled);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("speedPanelIsDefaultColor", false));
    }

    /** The first view of the type in the window's tree. */
    static <T> T find(View view, Class<T> type) {
        // The check is pre-order: the view itself is tested before its children, so the first
        // match in child order wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Null means that nothing in this subtree has the type, and the search then moves on to
        // the next sibling.
        return null;
    }
}
