/*
 * Drives the settings screen as a user would and checks what its sheets store, then checks the
 * language restart started from the drawer. Each test builds real activities under Robolectric.
 * sheet() opens a row's sheet and tap() presses a control in it. The stored values are then read
 * back through a new SpeedUnit, so a pass shows the choice reached whatever SpeedUnit reads, not
 * only the fragment's fields.
 */
package luo.speedometergps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.base.SpeedUnit;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings chosen in their sheets, and the language switch from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void eachSheetStoresItsSettingForTheDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_item_settings));
        // Selecting the settings item only records the started intent, so the settings activity is
        // built by hand from that same intent.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), settings.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, settings).setup().get();
        SetupFragment rows = (SetupFragment) setup.getSupportFragmentManager().findFragmentById(R.id.fragment_setup);
        tap(rows, R.id.layout_setup_unit, "unit", R.id.bt_mph);
        NumberPicker kmh = sheet(rows, R.id.layout_setup_range, "range").requireView().findViewById(R.id.np_kmh);
        kmh.setValue(30);
        // Row 0 reuses the range sheet already showing instead of clicking its row again, so OK
        // confirms the picker value just set.
        tap(rows, 0, "range", R.id.bt_dialog_ok);
        tap(rows, R.id.layout_setup_interval, "interval", R.id.d2);
        tap(rows, R.id.layout_setup_map, "map", R.id.ib_google_map);

        // A fresh SpeedUnit reads the stored settings: the mph button gives 2, the picker 30, the
        // d2 interval 10 and the Google map button 0.
        SpeedUnit dashboard = new SpeedUnit(setup);
        assertEquals(2, dashboard.speedUnit);
        assertEquals(30, dashboard.kmhStepRange);
        assertEquals(10, dashboard.minDistance, 0);
        assertEquals(0, dashboard.mapType);
        assertEquals("mph", rows.unitText.getText().toString());
    }

    @Test
    public void aSheetRestoredAfterRotationStillStoresItsChoice() {
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        sheet((SetupFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_setup), R.id.layout_setup_interval, "interval");
        // Rebuilds the activity as a rotation would, while the interval sheet opened above is
        // still showing.
        controller.recreate();
        // Row 0 clicks nothing, so the sheet found must be the one restored by tag in the new
        // fragment, and its d3 button must still write 20.
        tap((SetupFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_setup), 0, "interval", R.id.d3);
        assertEquals(20, new SpeedUnit(controller.get()).minDistance, 0);
    }

    @Test
    public void chosenLanguageChangesTheRestartedScreensStrings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String before = main.getString(android.R.string.cancel);
        MenuItem language = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_item_language);
        main.onNavigationItemSelected(language);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The fifth entry of the chooser is the one whose strings give "Abbrechen" below.
        shadowOf(chooser.getListView()).performItemClick(4);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals("Abbrechen", splash.getString(android.R.string.cancel));
        assertEquals("Cancel", before);
    }

    Fragment sheet(SetupFragment rows, int row, String tag) {
        // A row id of 0 skips the click and only looks up a sheet that is already showing.
        if (row != 0) {
            rows.requireView().findViewById(row).performClick();
        }
        // Runs pending main-looper work, such as a queued fragment transaction, before the tag
        // lookup.
        ShadowLooper.idleMainLooper();
        return rows.getChildFragmentManager().findFragmentByTag(tag);
    }

    void tap(SetupFragment rows, int row, String tag, int button) {
        // Moves the main looper's clock a second forward first, so taps made through this helper
        // are at least a second apart.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        sheet(rows, row, tag).requireView().findViewById(button).performClick();
    }
}
