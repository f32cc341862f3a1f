/*
 * Launch screen that makes sure fine location permission is granted, then posts SplashNavigator
 * with a one-second delay. When shouldCheckPermissions is set, onResume checks the permission. If
 * it is missing, a rationale dialog requests it with code 2, and the result either schedules
 * navigation or shows PermissionHelper's dialog. That dialog's callbacks set or clear the flag to
 * decide whether the next resume checks again. If Play services are unavailable, a stored map type
 * of 0 is switched to 1.
 */
package luo.speedometergps;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.permission.PermissionHelper;
import app.base.SpeedUnit;
import app.ui2.SplashNavigator;
import app.backup2.PermissionRationaleDialog;
import app.signin.StatusBarColorActivity;

import luo.app.App;
import luo.floatingwindow.FloatWindowService;
import luo.speedometergpspro.R;

public class SplashActivity extends StatusBarColorActivity implements PermissionHelper.PermissionCallback {

    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Created with the activity on the main thread, so the delayed SplashNavigator runs on the UI
     * thread.
     */
    public Handler handler = new Handler();
    public PermissionHelper permissionHelper;
    /**
     * When true, the next onResume checks permissions. It is cleared after each check, so the
     * resume that follows the system permission prompt does not open the rationale dialog a second
     * time.
     */
    public boolean shouldCheckPermissions = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatWindowService.startService(this, false);
        setContentView(R.layout.activity_splash);

        TextView appVersion = findViewById(R.id.app_version);
        appVersion.setText("4.053");

        permissionHelper = new PermissionHelper(this);

        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            SpeedUnit unit = App.instance.getMapManager();
            // Without Play services the map type 0 cannot be shown, so fall back to type 1
            if (unit.mapType == 0) {
                unit.setMapProvider(1);
            }
        }
    }



    @Override
    public void onDestroy() {
        System.out.println(TAG + ":onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed, so the splash screen can't be left with the back key while it
            // waits.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 2 matches the requests made from onResume and onHelp. The outcome is re-read
            // through filterUngranted rather than grantResults, so it reflects the current
            // permission state.
            case 2:
                String[] ungranted = permissionHelper.filterUngranted(LOCATION_PERMISSIONS);
                if (ungranted.length == 0) {
                    handler.postDelayed(new SplashNavigator(this), 1000);
                } else {
                    permissionHelper.showPermissionDialog(this, false, R.drawable.ic_location, true, this);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared below in both branches, so each time it is set, onResume runs this
        // check at most once.
        if (shouldCheckPermissions) {
            final String[] ungranted = permissionHelper.filterUngranted(LOCATION_PERMISSIONS);
            if (ungranted.length > 0) {
                new PermissionRationaleDialog(new PermissionRationaleDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        permissionHelper.requestPermissions(ungranted, 2);
                    }
                }).showNow(getSupportFragmentManager(), LOCATION_DIALOG_TAG);
            } else {
                handler.postDelayed(new SplashNavigator(this), 1000);
            }
            shouldCheckPermissions = false;
        }

        System.out.println(TAG + ":onResume");
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onExit() {
        // Setting the flag makes the next onResume, for example after returning from elsewhere,
        // run the permission check again.
        shouldCheckPermissions = true;
    }

    @Override
    public void onHelp() {
        // Cleared first so the resume that follows the request prompt opened from this dialog does
        // not start a second check.
        shouldCheckPermissions = false;
        PermissionRationaleDialog.ActionListener actionListener = new PermissionRationaleDialog.ActionListener() {
            @Override
            public void onConfirm() {
                String[] ungranted = permissionHelper.filterUngranted(LOCATION_PERMISSIONS);
                permissionHelper.requestPermissions(ungranted, 2);
            }
        };
        new PermissionRationaleDialog(actionListener).showNow(getSupportFragmentManager(), LOCATION_DIALOG_TAG);
    }

    @Override
    public void onGrant() {
        // Granting re-arms the check, so the next onResume finds nothing ungranted and schedules
        // navigation.
        shouldCheckPermissions = true;
    }

    public static final String TAG = SplashActivity.class.getSimpleName();
    static final String LOCATION_DIALOG_TAG = "LocationRequireDialogFragment";

}
