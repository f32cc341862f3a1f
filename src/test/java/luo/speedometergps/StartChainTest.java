/*
 * Robolectric tests of the launch path. SplashActivity asks for fine location and starts
 * MainActivity once it is granted; MainActivity shows its unlicensed dialog and stores the speed
 * unit the user picks. Each test builds its own activity, and the splash's rationale sheet is
 * found by SplashActivity.LOCATION_DIALOG_TAG.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.base.SpeedUnit;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The program's start as the manifest runs it: splash, location permission, dashboard, licence. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void grantedLocationOpensTheDashboardAfterOneSecond() {
        // With the permission granted up front, the splash skips the rationale and forwards after
        // one idle second.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedLocationKeepsTheSplashAndAsksAgain() {
        // No grant here, so the rationale sheet is shown under its tag.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(SplashActivity.LOCATION_DIALOG_TAG));
        // A denial leaves the splash in place: two idle seconds later, no activity has been
        // started.
        splash.onRequestPermissionsResult(2, SplashActivity.LOCATION_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theLocationRationaleStillAsksAfterARotation() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        DialogFragment rationale = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(SplashActivity.LOCATION_DIALOG_TAG);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, and the fragment manager restores the same
        // sheet instance into the new one.
        controller.configurationChange(landscape);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the one sheet shown before the rotation stays, with its listener
        assertSame(rationale, controller.get().getSupportFragmentManager().findFragmentByTag(SplashActivity.LOCATION_DIALOG_TAG));
        // The OK tap must reach the new activity, which then requests exactly
        // LOCATION_PERMISSIONS.
        rationale.requireView().findViewById(R.id.bt_ok).performClick();
        assertArrayEquals(SplashActivity.LOCATION_PERMISSIONS, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void dashboardIsRefusedItsLicenceAndStoresTheUnit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted licence check, so its dialog is the latest one shown.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());

        // The mph button stores unit 2, which a new SpeedUnit reads back.
        main.findViewById(R.id.mph_button).performClick();
        assertEquals(2, new SpeedUnit(main).speedUnit);
    }
}
