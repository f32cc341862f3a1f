/*
 * Taps rows of the dashboard's navigation drawer, the exit dialog, the about dialog and the
 * background-location help sheet, and checks which activity, service, permission request or intent
 * each one produces. dashboard() builds a MainActivity and drops the first started activity, so
 * later reads see only what the taps start. tap() moves the clock forward one second before each
 * menu action so that consecutive taps are not discarded. It then returns the next started
 * activity, which is null if nothing started. exitRow() opens the exit dialog and reaches its list
 * through DashboardTest.find.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import app.backup2.BackgroundPermissionDialog;
import luo.floatingwindow.FloatWindowService;
import luo.speedometergpspro.R;
import luo.welcome.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's rows, the exit dialog's rows, the about dialog's links and the background-location help. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    static MainActivity dashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling here runs the startup work the activity posts, including the intro start that is
        // then discarded.
        ShadowLooper.idleMainLooper();
        shadowOf(main).getNextStartedActivity();   // the first-run intro
        return main;
    }

    static Intent tap(MainActivity main, int row) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // taps closer than half a second are dropped
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(row, 0);
        // Idling after the action lets a posted start happen before Robolectric's started-activity
        // queue is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // The storage permission is granted up front so the track list row starts its screen
        // directly, instead of asking first as in the next test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = dashboard();
        int[] rows = {R.id.menu_item_settings, R.id.menu_item_track_info, R.id.menu_item_backup, R.id.menu_item_map_overlay, R.id.menu_item_help};
        Class<?>[] screens = {SetupActivity.class, TrackInfoListActivity.class, BackupActivity.class, SetupFloatSpeedActivity.class, IntroActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = tap(main, rows[i]);
            // Each row is matched by the class name in its explicit intent.
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Building each target screen from the row's own intent shows that the screen can
            // start with what the row sends.
            assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get().getWindow().getDecorView());
        }
        // The GPS row opens the system location settings, so it is checked by action because that
        // intent has no component.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap(main, R.id.menu_item_set_gps).getAction());
    }

    @Test
    public void trackListWaitsForTheStoragePermission() {
        MainActivity main = dashboard();
        tap(main, R.id.menu_item_track_info);
        // Without the grant, the tap requests storage permission with request code 0 instead of
        // starting the list.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand: code 0 with grant result 0, which is
        // PERMISSION_GRANTED, follows the path the system callback would take.
        main.onRequestPermissionsResult(0, MainActivity.storagePermissions, new int[]{0});
        // Intents with no component are skipped until the list's explicit intent turns up.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackInfoListActivity.class.getName(), next.getComponent().getClassName());
    }

    static void exitRow(MainActivity main, int position) {
        tap(main, R.id.menu_item_exit);
        ListView rows = DashboardTest.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        // With a null view, the position doubles as the row id.
        rows.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exitDialogRows() {
        MainActivity exit = dashboard();
        // Row 0 closes the dashboard.
        exitRow(exit, 0);
        assertTrue(exit.isFinishing());

        MainActivity noOverlay = dashboard();
        // Without overlay permission, row 1 sends the user to the overlay setup screen instead of
        // starting the floating window.
        exitRow(noOverlay, 1);
        assertEquals(SetupFloatSpeedActivity.class.getName(), shadowOf(noOverlay).getNextStartedActivity().getComponent().getClassName());

        // Once ShadowSettings allows overlays, the same row starts FloatWindowService and finishes
        // the dashboard.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity floating = dashboard();
        exitRow(floating, 1);
        Intent last = null;
        // Only the most recently started service is checked, because the loop keeps the last one
        // of all the services started.
        for (Intent started : shadowOf(floating.getApplication()).getAllStartedServices()) last = started;
        assertEquals(FloatWindowService.class.getName(), last.getComponent().getClassName());
        assertTrue(floating.isFinishing());

        // "Background" without the background float setting only closes the dashboard.
        MainActivity background = dashboard();
        exitRow(background, 2);
        assertTrue(background.isFinishing());
    }

    @Test
    public void aboutDialogLinks() {
        MainActivity main = dashboard();
        tap(main, R.id.menu_item_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        int[] links = {R.id.playstore, R.id.facebook, R.id.link, R.id.mail};
        // Each target is a substring of the link's data URI. A link that opens a chooser is
        // unwrapped to its inner intent first.
        String[] targets = {"play.google.com", "facebook.com", "http://", "mailto:"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(intent.getDataString(), intent.getDataString().contains(targets[i]));
        }
        // The dialog's negative button also opens a view intent.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backgroundLocationRefusedOffersHelpThatAsksAgain() {
        MainActivity main = dashboard();
        // Request code 1 with grant result -1, which is PERMISSION_DENIED, stands for a refused
        // background-location request and brings up the permission checker's dialog.
        main.onRequestPermissionsResult(1, MainActivity.backgroundLocationPermissions, new int[]{-1});
        main.permissionChecker.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The neutral button shows the help sheet, found here by its fragment tag. Its OK button
        // asks again with request code 1 for ACCESS_BACKGROUND_LOCATION.
        BackgroundPermissionDialog sheet = (BackgroundPermissionDialog) main.getSupportFragmentManager().findFragmentByTag("BackgroundLocationDialog");
        sheet.okButton.performClick();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
