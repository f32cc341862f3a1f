/*
 * Startup screen that makes sure fine location permission is granted before opening MainActivity.
 * onCreate fills the version and page labels and runs FirstRunSetup once, tracked by the
 * "isFirstStart" preference. onResume, guarded by isStarted, either asks PermissionHelper to
 * request the missing permission or schedules the MainActivity launch after a delay. A permission
 * result either clears isStarted, so the next onResume checks again and launches, or shows a
 * dialog offering exit, settings or help. Each dialog choice also clears isStarted, so coming back
 * from settings or help runs the check again.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import luo.a.FirstRunSetup;
import luo.j.PermissionHelper;
import luo.speedometergpspro.R;

public class Splash extends BaseActivity {
    private TextView versionText;
    private TextView facebookText;
    private Resources res;
    /**
     * Wait in milliseconds between a passed permission check and the start of MainActivity.
     */
    private final int delayMillis = 1000;
    /**
     * Set once a request or launch has been started, so repeated onResume calls do not start
     * another; cleared wherever the check must run again.
     */
    private boolean isStarted = false;
    /**
     * Holds a single permission, and index 0 is the one showPermissionDialog inspects.
     */
    static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private PermissionHelper permissionHelper;

    private Handler handler = new Handler();
    private SharedPreferences prefs;

    /**
     * The splash finishes right after starting MainActivity, so pressing back there does not
     * return here.
     */
    private void launchMainAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent();
                mainIntent.setClass(Splash.this, MainActivity.class);
                startActivity(mainIntent);
                finish();

            }
        }, delayMillis);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the three buttons. Settings and
     * help both clear isStarted, so when the activity resumes afterwards the permission is checked
     * again; exit closes the splash.
     */
    private void showPermissionDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(
                R.layout.dialog_permissions_location, null);

        ImageView imgLocationOnOff = (ImageView) dialogView
                .findViewById(R.id.permissions_location);
        // The icon and its background shape are chosen from the current grant state of the
        // permission.
        if (!permissionHelper.isPermissionGranted(LOCATION_PERMISSIONS[0])) {
            imgLocationOnOff.setBackgroundResource(R.drawable.shape_permission_on);
            imgLocationOnOff.setImageDrawable(res
                    .getDrawable(R.drawable.location_on));
        } else {
            imgLocationOnOff
                    .setBackgroundResource(R.drawable.shape_permission_off);
            imgLocationOnOff.setImageDrawable(res
                    .getDrawable(R.drawable.location_off));
        }

        dialog.setView(dialogView);
        dialog.setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isStarted = false;
                Splash.this.finish();
            }
        });

        dialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isStarted = false;
                permissionHelper.openAppSettings();
            }
        });

        dialog.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isStarted = false;
                permissionHelper.openHelp();
            }
        });

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Splash:startForeground");
        setContentView(R.layout.activity_splash);
        permissionHelper = new PermissionHelper(this);
        res = getResources();

        versionText = (TextView) findViewById(R.id.textview_version);
        facebookText = (TextView) findViewById(R.id.textview_facebook);

        versionText.setTextColor(Color.WHITE);
        facebookText.setTextColor(Color.WHITE);

        versionText.setText(res.getString(R.string.version) + String.valueOf("3.7.80") + "(googlemap)");

        facebookText.setText("https://social.example/app-page");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default true means a fresh install, which has no stored key, runs FirstRunSetup. The
        // flag is written with commit, which is synchronous, right after setup, so setup runs
        // again only if the process dies in between.
        if (prefs.getBoolean("isFirstStart", true)) {
            FirstRunSetup firstRunSetup = new FirstRunSetup(this);
            firstRunSetup.apply();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstStart", false);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("Splash:onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is ignored on the splash screen.
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        System.out.println("Splash:onRequestPermissionsResult");
        switch (requestCode) {
            case 0: {
                // Counts as granted only when every result is PERMISSION_GRANTED. An empty
                // permissions array, as when the request is interrupted, also counts as granted
                // here, so the next onResume simply checks again.
                boolean isGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    isStarted = false;
                }
                else {
                    showPermissionDialog();
                }

                return;
            }
        }
        // Other request codes are left to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Splash:onResume");

        if (!isStarted) {
            // Only permissions not yet granted are returned; an empty array means nothing is
            // missing and the launch is scheduled.
            String[] requestPermissions = permissionHelper.getMissingPermissions(LOCATION_PERMISSIONS);
            if(requestPermissions.length > 0){
                permissionHelper.requestPermissions(requestPermissions);
            }
            else{
                launchMainAfterDelay();
            }
            // Set after either branch, so a resume while the system permission prompt is open, or
            // during the launch delay, starts nothing new.
            isStarted = true;
        }
    }
}
