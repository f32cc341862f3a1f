/*
 * Runs the main speedometer screen: it finds the speed dial, the four info panels and the unit,
 * vehicle, tab and record buttons, sizes them from the screen width, and sends every button and
 * drawer tap to one shared SpeedUnit state object that it gets from App.instance.getMapManager().
 * onCreate wires the views and listeners, starts LocalService with the current recording flag,
 * shows the EULA or accepts it, lays out the screen, and opens the intro screen on first run.
 * onResume checks the licence and brings the unit buttons and panels back in line with the shared
 * state. The paused flag in that state is shown in three places that must stay in step: the
 * start/pause tabs, the drawer's record item and the service. Actions that need storage access
 * first request permission, store a code in pendingPermissionAction, and resume in
 * onRequestPermissionsResult.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.vending.licensing.LicenseChecker;

import app.util.AnalyticsLogger;

import app.util.ClickFilter;
import app.utils.AppHelper;
import app.eula.EulaDialog;
import app.gps.GpsTracker;
import app.language.LanguageCancelListener;
import app.language.LanguageManager;
import app.language.LanguageRestartListener;
import app.language.LanguageSelectListener;
import app.license.LicenseController;
import app.ui2.MenuItemClickListener;
import app.signin.StatusBarColorActivity;
import app.permission.PermissionHelper;
import app.base.SpeedUnit;
import app.track.CancelClickListener;
import app.track.ConfirmClickListener;
import app.track.SaveConfirmClickListener;
import app.track.SaveDialogState;
import app.track.TrackStats;
import app.track.VehicleClickListener;
import app.ui.FacebookClickListener;
import app.ui.FeedbackClickListener;
import app.ui.MoreAppsClickListener;
import app.ui.OkClickListener;
import app.ui.PlayStoreClickListener;
import app.ui.WebsiteClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import luo.app.App;
import luo.customview.SurfaceViewDistributionOfSatellites;
import luo.customview.SurfaceViewSignalIntensityOfSatellites;
import luo.customview.SurfaceViewSpeedChart;
import luo.customview.SurfaceViewSpeedPanel;
import luo.customview.SurfaceViewTrackInfo;
import luo.service.LocalService;
import luo.speedometergpspro.R;
import luo.welcome.IntroActivity;

public class MainActivity extends StatusBarColorActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Requested with request code 0 before the save dialog, the track list and the backup screen;
     * onRequestPermissionsResult checks it again under that same code.
     */
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Checked only when request code 1 comes back; if it is still not granted, a permission dialog
     * with a BackgroundLocationCallback is shown.
     */
    public static final String[] backgroundLocationPermissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /**
     * Non-null only while the scale colour picker is open; its dismiss listener sets it back to
     * null, so a long press while the picker is showing does not build a second one.
     */
    public androidx.appcompat.app.AlertDialog colorDialog = null;
    /**
     * Created in onCreate; onResume calls checkLicense on it, and onDestroy shuts down its
     * LicenseChecker if one exists.
     */
    public LicenseController licenseManager;
    /**
     * Scale colour of the speed dial, loaded from the "speedPanelScaleColor" preference (white by
     * default) and written back whenever either picker button is pressed.
     */
    public int speedPanelScaleColor;
    /**
     * Paired with speedPanelScaleColor and stored under "speedPanelIsDefaultColor"; the picker's
     * OK button sets it false and its default button sets it true.
     */
    public boolean isDefaultScaleColor;

    public EulaDialog eulaDialog;
    public ConstraintLayout constraintLayout;
    /**
     * Shared tracking state read throughout this class: paused, speedUnit (1 km/h, 2 mph, any
     * other value knot), vehicleMode (1 bike, otherwise car), currentTab (1 track, 2 satellite
     * distribution, 3 signal intensity, 4 chart) and distanceMode.
     */
    public SpeedUnit appState;
    public Resources resources;
    public DrawerLayout drawerLayout;
    public SurfaceViewSpeedPanel speedPanel;
    public SurfaceViewSpeedChart speedChartView;
    public SurfaceViewTrackInfo trackInfoView;
    public SurfaceViewDistributionOfSatellites satelliteDistributionView;
    public SurfaceViewSignalIntensityOfSatellites signalIntensityView;
    public ImageButton refreshButton;
    public ImageButton mapButton;
    public ImageButton bikeButton;
    public ImageButton carButton;
    public Button mphButton;
    public Button kmhButton;
    public Button knotButton;
    public Button trackButton;
    public Button satelliteButton;
    public Button chartButton;
    public Button startTrackButton;
    public Button pauseTrackButton;
    /**
     * Taken from appState in onCreate; showSaveTrackDialog reads its paused flag and point list to
     * decide whether a save is possible.
     */
    public TrackStats trackRecord;
    /**
     * Taken from appState in onCreate; it is passed into the save dialog state and stopped by
     * exitApp.
     */
    public GpsTracker locationHelper;

    /**
     * Built in onCreate. Its context is cast to Activity for permission requests, so it must be
     * constructed with this activity.
     */
    public PermissionHelper permissionChecker = null;

    /** Weak reference to the activity, held by the licence controller. */
    public static class MainActivityRef extends java.lang.ref.WeakReference<MainActivity> {
        public MainActivityRef(MainActivity activity) {
            super(activity);
        }

        /**
         * Returns null once the activity has been garbage collected, so callers have to check the
         * result before using it.
         */
        public MainActivity getActivity() {
            return get();
        }
    }

    // Action to perform after granting the storage permission.
    public int pendingPermissionAction = 0;

    /**
     * Shuts down in a set order: the background service first, then location updates, then the
     * shared state is released, and last the activity finishes. It is static and takes the
     * activity as a parameter, so any holder of a MainActivity reference can call it.
     */
    public static void exitApp(MainActivity activity) {
        //Stop the tracking service.
        activity.stopService(new Intent(activity, LocalService.class));
        activity.locationHelper.stopLocating();
        activity.appState.release();
        activity.finish();
    }

    /**
     * One of three tab selectors. Each one highlights its own button in orange, greys the other
     * two, saves its tab number in appState and leaves exactly one of the four panels visible.
     * This one saves 4 and shows the speed chart.
     */
    public void selectChartTab() {
        // Switch to the Chart  tab.
        trackButton.setBackgroundResource(R.drawable.button_tab);
        satelliteButton.setBackgroundResource(R.drawable.button_tab);
        chartButton.setBackgroundResource(R.drawable.tabbattonpush);
        trackButton.setTextColor(resources.getColor(R.color.gray));
        satelliteButton.setTextColor(resources.getColor(R.color.gray));
        chartButton.setTextColor(resources.getColor(R.color.orange));
        appState.setCurrentTab(4);
        trackInfoView.setVisibility(View.GONE);
        speedChartView.setVisibility(View.VISIBLE);
        satelliteDistributionView.setVisibility(View.GONE);
        signalIntensityView.setVisibility(View.GONE);
    }

    /**
     * Sizes the controls against a 640-pixel design width. For example, a portrait width of 1080
     * gives scaleFactor 1.6875, a background of 548*1.6875=924.75, stored as 924, and top buttons
     * of 270 by 307. In landscape, half the width is used, so 1920 becomes 960 and the scale
     * becomes 1.5. After sizing it sets padding, vehicle images, the active tab (portrait only),
     * font sizes and labels.
     */
    public final void updateLayout(int orientation) {
        ConstraintSet constraintSet = new ConstraintSet();
        int screenWidth = AppHelper.getScreenSize(MainActivity.this)[0];
        float scaleFactor;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Select the layout template used when the screen orientation is set to the portrait mode.
            constraintSet.clone(MainActivity.this, R.layout.content_main);
        } else {
            // Select the layout template used when the screen orientation is set to the landscape mode.
            screenWidth = (int) (screenWidth * 0.5f);
            // Each branch clones a different layout template into the ConstraintSet. The size
            // constraints that follow override the sizes in whichever template was loaded.
            constraintSet.clone(MainActivity.this, R.layout.content_main_landscape);
        }

        // Float division, so a width that does not divide evenly still gives a fractional scale.
        // Every size below is truncated to int after multiplying by it.
        scaleFactor = screenWidth / 640.f;

        int backgroundWidth = screenWidth;
        // The height follows the design aspect ratio of 640 by 548, so the dial keeps its shape at
        // any width.
        int backgroundHeight = (int) (548 * scaleFactor);
        constraintSet.constrainWidth(R.id.speedometerBackGround, backgroundWidth);
        constraintSet.constrainHeight(R.id.speedometerBackGround, backgroundHeight);

        int toplBtnWidth = (int) (160 * scaleFactor);
        int toplBtnHeight = (int) (182 * scaleFactor);
        constraintSet.constrainWidth(R.id.refresh_button, toplBtnWidth);
        constraintSet.constrainHeight(R.id.refresh_button, toplBtnHeight);
        constraintSet.constrainWidth(R.id.map_button, toplBtnWidth);
        constraintSet.constrainHeight(R.id.map_button, toplBtnHeight);

        int bikeAndCarBtnWidth = (int) (121 * scaleFactor);
        int bikeAndCarBtnHeight = (int) (206 * scaleFactor);
        constraintSet.constrainWidth(R.id.car_button, bikeAndCarBtnWidth);
        constraintSet.constrainHeight(R.id.car_button, bikeAndCarBtnHeight);
        constraintSet.constrainWidth(R.id.bike_button, bikeAndCarBtnWidth);
        constraintSet.constrainHeight(R.id.bike_button, bikeAndCarBtnHeight);

        int speedModeBtnWidth = (int) (135 * scaleFactor);
        int speedModeBtnHeight = (int) (78 * scaleFactor);
        constraintSet.constrainWidth(R.id.mph_button, speedModeBtnWidth);
        constraintSet.constrainHeight(R.id.mph_button, speedModeBtnHeight);
        constraintSet.constrainWidth(R.id.kmh_button, speedModeBtnWidth);
        constraintSet.constrainHeight(R.id.kmh_button, speedModeBtnHeight);
        // The knot button is narrower than mph and km/h (114 against 135 design pixels) but gets
        // the same height.
        int knotWidth = (int) (114 * scaleFactor);
        constraintSet.constrainWidth(R.id.knot_button, knotWidth);
        constraintSet.constrainHeight(R.id.knot_button, speedModeBtnHeight);

        // Only the heights of the tab buttons are fixed here; their widths come from the layout
        // template.
        int tabHeight = (int) (84 * scaleFactor);
        constraintSet.constrainHeight(R.id.track_button, tabHeight);
        constraintSet.constrainHeight(R.id.satellite_button, tabHeight);
        constraintSet.constrainHeight(R.id.chart_button, tabHeight);

        // The start and pause buttons are 80% of the tab height. At scale 1.6875 the tab height is
        // 141 (from 141.75), so these buttons are 112 (from 112.8).
        int trackBtnHeight = (int) (0.8f * tabHeight);
        constraintSet.constrainHeight(R.id.start_track_button, trackBtnHeight);
        constraintSet.constrainHeight(R.id.pause_track_button, trackBtnHeight);

        // Pushes every size above onto the layout in one step. Any constrain call made on the set
        // after this line would not reach the screen unless applyTo ran again.
        constraintSet.applyTo(constraintLayout);

        {
            // The padding has to be set after applyTo and is recomputed on each call. At scale
            // 1.6875, speedModeBtnHeight is 131, so paddingTop is 13.
            int paddingTop = (int) (0.1f * speedModeBtnHeight);
            // Trace at scale 1.6875: widths 227+227+192=646, times 0.41284403 gives 266.7, times
            // 0.08 gives 21.33, stored as 21. The mph button gets this as right padding and the
            // km/h button as left padding, which pushes their labels apart.
            int paddingLeft = (int) ((speedModeBtnWidth * 2 + knotWidth) * 0.41284403f * 0.08f);
            mphButton.setPadding(0, paddingTop, paddingLeft, 0);
            kmhButton.setPadding(paddingLeft, paddingTop, 0, 0);
        }

        // Any vehicleMode other than 1 is drawn as car. Both branches then pass the mode and unit
        // to the dial and redraw it, so the dial is correct after every relayout.
        if (appState.vehicleMode == 1) {
            bikeButton.setBackgroundResource(R.drawable.bikebuttonpush);
            carButton.setBackgroundResource(R.drawable.button_car);
            speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);
            speedPanel.updateSpeed();
        } else {
            bikeButton.setBackgroundResource(R.drawable.button_bike);
            carButton.setBackgroundResource(R.drawable.carbuttonpush);
            speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);
            speedPanel.updateSpeed();
        }

        // The tab is restored only in portrait. Tab 2 or 3 goes through selectSatelliteTab, which
        // keeps 3 and turns 2 into the distribution view; tab 4 opens the chart; any other value,
        // including 1, opens the track tab.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (appState.currentTab == 2
                    || appState.currentTab == 3) selectSatelliteTab();
            else if (appState.currentTab == 4) selectChartTab();
            else selectTrackTab();
        }

        // The base size is 28 design pixels, so at scale 1.6875 the text is 47.25 px. Because the
        // unit is COMPLEX_UNIT_PX, the labels grow with the layout scale rather than with the
        // user's font size setting.
        float fontSize = 28.f * scaleFactor;
        mphButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mphButton.setText("mph");
        kmhButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        kmhButton.setText("km/h");
        knotButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        knotButton.setText("knot");

        trackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        trackButton.setText(resources.getString(R.string.current_track));
        satelliteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        satelliteButton.setText(resources.getString(R.string.GPS_compass));
        chartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        chartButton.setText(resources.getString(R.string.GPS_chart));

        startTrackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        startTrackButton.setText(R.string.start);
        pauseTrackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        pauseTrackButton.setText(R.string.pause);

        // Start and pause visibility is changed here only in portrait, following the
        // AnalyticsLogger setting. onResume handles landscape by hiding both buttons.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AnalyticsLogger.isStartPauseButtonShown(MainActivity.this)) {
                startTrackButton.setVisibility(View.VISIBLE);
                pauseTrackButton.setVisibility(View.VISIBLE);
            } else {
                startTrackButton.setVisibility(View.GONE);
                pauseTrackButton.setVisibility(View.GONE);
            }
        }
    }

    // Swap the Pause/Start track menu item icon.
    public final void updateRecordMenuItem() {
        // Looked up on every call. The item shows the action a tap will take: pause while
        // recording, start while paused.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().findItem(R.id.menu_item_record);
        if (!appState.paused) {
            item.setIcon(R.drawable.ic_pause);
            item.setTitle(R.string.pause);
        } else {
            item.setIcon(R.drawable.ic_start);
            item.setTitle(R.string.start);
        }
    }

    /**
     * Changes only the look of the unit buttons: km/h gets the pressed image and white text, and
     * the other two are reset. The caller must update appState and the panels itself.
     */
    public void selectKmhUnit() {
        kmhButton.setBackgroundResource(R.drawable.kmhpush);
        mphButton.setBackgroundResource(R.drawable.button_mph);
        mphButton.setTextColor(resources.getColor(R.color.gray));
        kmhButton.setTextColor(resources.getColor(R.color.white));
        knotButton.setBackgroundResource(R.drawable.button_knot);
        knotButton.setTextColor(resources.getColor(R.color.gray));
    }

    /**
     * The knot version of the unit highlight. It changes only button images and text colours.
     */
    public void selectKnotUnit() {
        knotButton.setBackgroundResource(R.drawable.knotpush);
        knotButton.setTextColor(resources.getColor(R.color.white));
        kmhButton.setBackgroundResource(R.drawable.button_kmh);
        mphButton.setBackgroundResource(R.drawable.button_mph);
        kmhButton.setTextColor(resources.getColor(R.color.gray));
        mphButton.setTextColor(resources.getColor(R.color.gray));
    }

    /**
     * The mph version of the unit highlight. It changes only button images and text colours.
     */
    public void selectMphUnit() {
        kmhButton.setBackgroundResource(R.drawable.button_kmh);
        mphButton.setBackgroundResource(R.drawable.mphpush);
        mphButton.setTextColor(resources.getColor(R.color.white));
        kmhButton.setTextColor(resources.getColor(R.color.gray));
        knotButton.setBackgroundResource(R.drawable.button_knot);
        knotButton.setTextColor(resources.getColor(R.color.gray));
    }

    /**
     * Marks pause as the active button in red and start in grey. It does not change
     * appState.paused.
     */
    public void showPausedTab() {
        pauseTrackButton.setBackgroundResource(R.drawable.tabbattonpush);
        startTrackButton.setBackgroundResource(R.drawable.button_tab);
        pauseTrackButton.setTextColor(resources.getColor(R.color.red));
        startTrackButton.setTextColor(resources.getColor(R.color.gray));
    }

    /**
     * Unlike the other tab selectors, this keeps the signal-intensity sub-view (3) if it is
     * already stored and otherwise falls back to the distribution view (2). Calling it therefore
     * never switches between the two satellite views.
     */
    public void selectSatelliteTab() {
        // Switch to the Satellites tab.
        trackButton.setBackgroundResource(R.drawable.button_tab);
        satelliteButton.setBackgroundResource(R.drawable.tabbattonpush);
        chartButton.setBackgroundResource(R.drawable.button_tab);
        trackButton.setTextColor(resources.getColor(R.color.gray));
        satelliteButton.setTextColor(resources.getColor(R.color.orange));
        chartButton.setTextColor(resources.getColor(R.color.gray));
        trackInfoView.setVisibility(View.GONE);
        speedChartView.setVisibility(View.GONE);
        if (appState.currentTab == 3) {
            // Display the single-line satellite signal intensity chart.
            appState.setCurrentTab(3);
            satelliteDistributionView.setVisibility(View.GONE);
            signalIntensityView.setVisibility(View.VISIBLE);
        } else {
            // Display the satellite distribution chart (default).
            appState.setCurrentTab(2);
            satelliteDistributionView.setVisibility(View.VISIBLE);
            signalIntensityView.setVisibility(View.GONE);
        }
    }

    /**
     * Saving needs trackRecord to be paused and to hold at least one point. Otherwise a long toast
     * is shown and nothing else happens. Its state lives in a new SaveDialogState that all the
     * dialog's listeners share.
     */
    public final void showSaveTrackDialog() {
        SaveDialogState dialogState = new SaveDialogState(this, trackRecord, locationHelper);

        // Check the status of the current track.
        if (!trackRecord.paused || trackRecord.points.size() <= 0) {
            // If the cycle has no record data, discard the operation.
            AnalyticsLogger.showToast(dialogState.context, R.string.track_not_start, Toast.LENGTH_LONG);
            return;
        }

        if (!dialogState.saveDialogShowing) {
            dialogState.saveDialogShowing = true;

            // Construct the "Save track data" dialog box.
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                    new androidx.appcompat.app.AlertDialog.Builder(dialogState.context);
            androidx.appcompat.app.AlertDialog alertDialog;
            alertDialogBuilder.setIcon(R.drawable.ic_content_save);

            alertDialogBuilder.setTitle(R.string.save_and_refresh);

            // Inflated with a null parent because the AlertDialog supplies the container through
            // setView below.
            View view = LayoutInflater.from(dialogState.context).inflate(R.layout.dialog_save_trackinfo, null);
            TextInputEditText editText_title = (TextInputEditText) view.findViewById(R.id.title);
            ImageView vehicleImage = (ImageView) view.findViewById(R.id.vehicle_image);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(dialogState.context);
            // The vehicle last chosen when saving is remembered under "last_save_vehicle" and
            // falls back to "car". Tapping the image hands it to VehicleClickListener, which works
            // with the same dialogState.
            String vehicleImageName = pref.getString("last_save_vehicle", "car");
            vehicleImage.setImageResource(AppHelper.getTransportIcon(vehicleImageName));

            // The default title joins the start and end time texts, each from index 11 onward,
            // with " - ". Both texts must be at least 11 characters long, or substring throws.
            String defaultTitle = dialogState.startTimeText.substring(11) + " - " + dialogState.endTimeText.substring(11);

            editText_title.setText(defaultTitle);

            TextView textView_start_time = (TextView) view.findViewById(R.id.trackinfo_start_time);
            textView_start_time.setText(dialogState.startDateText);

            TextView textView_time_elapsed = (TextView) view.findViewById(R.id.trackinfo_time_elapased);

            textView_time_elapsed.setText(dialogState.durationText);

            DecimalFormat df = new DecimalFormat();
            // The pattern always shows three decimal places. With a distanceScale of 0.001, a
            // distance of 1234.56 is shown as "1.235" followed by the unit label.
            df.applyPattern("0.000");

            TextView textView_distance = (TextView) view.findViewById(R.id.trackinfo_distance);
            // Uses the same accessor that gave appState in onCreate. Its scale and label convert
            // the stored distance into the chosen unit.
            SpeedUnit appState2 = App.instance.getMapManager();
            textView_distance.setText(df.format(dialogState.distance * appState2.distanceScale) + appState2.distanceUnitLabel);

            vehicleImage.setOnClickListener(new VehicleClickListener(dialogState, vehicleImage));

            alertDialogBuilder.setView(view);
            // Confirm saves using the edited title and keeps defaultTitle to compare against.
            // Discard and Cancel get their own listeners. All three share dialogState, so the
            // title field and the chosen vehicle reach whichever one runs.
            alertDialogBuilder.setPositiveButton(R.string.confirm, new SaveConfirmClickListener(
                    dialogState, editText_title, defaultTitle, appState2));
            alertDialogBuilder.setNeutralButton(R.string.discard, new ConfirmClickListener(
                    dialogState));
            alertDialogBuilder.setNegativeButton(R.string.cancel, new CancelClickListener(
                    dialogState));

            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public void showRecordingTab() {
        startTrackButton.setBackgroundResource(R.drawable.tabbattonpush);
        pauseTrackButton.setBackgroundResource(R.drawable.button_tab);
        startTrackButton.setTextColor(resources.getColor(R.color.orange));
        pauseTrackButton.setTextColor(resources.getColor(R.color.gray));
    }

    // Switch between opening/closing the slide-in drawer.
    public final void toggleDrawer() {
        // Uses Gravity.START, so the same drawer opens and closes in both left-to-right and
        // right-to-left layouts.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs the whole sizing pass again for the orientation now in effect, including the tab
        // restore and the start/pause visibility.
        updateLayout(getResources().getConfiguration().orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // create license checker
        {
            String publicKey = "YOUR_BASE64_PUBLIC_KEY";
            // The controller is created before anything else so that onResume and onDestroy can
            // always use licenseManager.
            licenseManager = new LicenseController(this, publicKey);
            // The anonymous callback overrides no methods.
            licenseManager.callback = new LicenseController.Callback() {
            };
        }

        // Cached here because the tab and unit selectors use resources, and they run later in
        // onCreate through updateLayout.
        resources = getResources();

        // Set up the PermissionHelper object to check and request permissions.
        permissionChecker = new PermissionHelper(this);

        // Retrieve the tracking state.
        appState = App.instance.getMapManager();
        // Both of these read from appState, so they have to come after it is assigned.
        trackRecord = appState.getTrackStats();
        locationHelper = appState.getGpsTracker();

        // Start the background tracking service.
        LocalService.startService(this, !appState.paused);

        {
            // Both values are read before the dial view is found. They are applied to it by
            // setScaleColor once the long-press listener is attached.
            speedPanelScaleColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("speedPanelScaleColor", getResources().getColor(R.color.white));
            isDefaultScaleColor = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("speedPanelIsDefaultColor", false);

            speedPanel = (SurfaceViewSpeedPanel) findViewById(R.id.surfaceViewSpeedPanel);

            // A long press on the dial opens the scale colour picker. It is skipped while
            // colorDialog is non-null, meaning a picker is already open.
            speedPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // vibrate as feedback
                    Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Gives a 30 ms vibration as touch feedback. It is skipped if the system
                    // returns no Vibrator.
                    if (myVibrator != null) myVibrator.vibrate(30);

                    if (colorDialog == null) {
                        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(MainActivity.this);
                        // The picker opens on the dial's current custom colour, so pressing OK
                        // without moving the wheel keeps that colour.
                        int currentColor = speedPanel.getCustomScaleColor();
                        builder.initialColor(currentColor);
                        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
                        builder.setTitle(R.string.color);
                        builder.density(12);
                        builder.showColorEdit(true);
                        builder.noSliders();
                        builder.showBorder(true);
                        // Live selection does nothing. The dial changes only when one of the
                        // dialog buttons is pressed.
                        builder.setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        });

                        final ColorPickerClickListener runWhenColorIsSelected = new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // OK stores the chosen colour as a custom colour: it turns off the
                                // gradient, rebuilds the sweep gradient from the colour, and sets
                                // firstFrame, as the default button also does.
                                speedPanelScaleColor = selectedColor;
                                isDefaultScaleColor = false;

                                speedPanel.customScaleColor = selectedColor;
                                speedPanel.gradientEnabled = false;
                                speedPanel.updateSweepGradient(selectedColor, false);

                                speedPanel.firstFrame = true;
                                // The two values are written through separate editors, each saved
                                // asynchronously by apply.
                                AnalyticsLogger.getPrefEditorDefault(MainActivity.this).putInt("speedPanelScaleColor", speedPanelScaleColor).apply();
                                AnalyticsLogger.getPrefEditorDefault(MainActivity.this).putBoolean("speedPanelIsDefaultColor", isDefaultScaleColor).apply();
                            }
                        };
                        builder.setPositiveButton(R.string.OK, runWhenColorIsSelected);

                        final DialogInterface.OnClickListener runWhenDefaultColorIsSelected = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button labelled with R.string.default_language takes the
                                // dial's current custom colour, sets the default flag to true and
                                // hands both to setScaleColor. It saves the same pair of
                                // preferences as OK.
                                int selectedColor = speedPanel.getCustomScaleColor();
                                speedPanelScaleColor = selectedColor;
                                isDefaultScaleColor = true;
                                speedPanel.setScaleColor(selectedColor, true);

                                speedPanel.firstFrame = true;
                                AnalyticsLogger.getPrefEditorDefault(MainActivity.this).putInt("speedPanelScaleColor", speedPanelScaleColor).apply();
                                AnalyticsLogger.getPrefEditorDefault(MainActivity.this).putBoolean("speedPanelIsDefaultColor", isDefaultScaleColor).apply();
                            }
                        };
                        builder.setNegativeButton(R.string.default_language, runWhenDefaultColorIsSelected);

                        colorDialog = builder.build();
                        colorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Clearing the reference on every dismiss, whichever way it
                                // happens, lets the next long press build a fresh picker.
                                MainActivity.this.colorDialog = null;
                            }
                        });

                        colorDialog.show();
                    }
                    // Returning false means the long press is not consumed, so a normal click may
                    // also follow.
                    return false;
                }
            });
        }

        // The saved colour is applied as soon as the dial is found, before the remaining views are
        // looked up.
        speedPanel.setScaleColor(speedPanelScaleColor, isDefaultScaleColor);
        speedChartView = (SurfaceViewSpeedChart) findViewById(R.id.surfaceViewSpeedChart);
        trackInfoView = (SurfaceViewTrackInfo) findViewById(R.id.surfaceViewTrackInfo);
        satelliteDistributionView = (SurfaceViewDistributionOfSatellites) findViewById(R.id.surfaceViewDistributionOfSatellites);
        signalIntensityView = (SurfaceViewSignalIntensityOfSatellites) findViewById(R.id.surfaceViewSignalIntensityOfSatellites);

        refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        mapButton = (ImageButton) findViewById(R.id.map_button);
        bikeButton = (ImageButton) findViewById(R.id.bike_button);
        carButton = (ImageButton) findViewById(R.id.car_button);
        mphButton = (Button) findViewById(R.id.mph_button);
        kmhButton = (Button) findViewById(R.id.kmh_button);
        knotButton = (Button) findViewById(R.id.knot_button);
        trackButton = (Button) findViewById(R.id.track_button);
        satelliteButton = (Button) findViewById(R.id.satellite_button);
        chartButton = (Button) findViewById(R.id.chart_button);
        startTrackButton = (Button) findViewById(R.id.start_track_button);

        pauseTrackButton = (Button) findViewById(R.id.pause_track_button);

        // A single listener serves all twelve buttons and tells them apart by view id.
        ButtonClickListener buttonClickListener = new ButtonClickListener();

        refreshButton.setOnClickListener(buttonClickListener);
        mapButton.setOnClickListener(buttonClickListener);
        bikeButton.setOnClickListener(buttonClickListener);
        carButton.setOnClickListener(buttonClickListener);
        mphButton.setOnClickListener(buttonClickListener);
        kmhButton.setOnClickListener(buttonClickListener);
        knotButton.setOnClickListener(buttonClickListener);
        trackButton.setOnClickListener(buttonClickListener);
        satelliteButton.setOnClickListener(buttonClickListener);
        chartButton.setOnClickListener(buttonClickListener);
        startTrackButton.setOnClickListener(buttonClickListener);
        pauseTrackButton.setOnClickListener(buttonClickListener);

        // Apply the contents of the menu to the slide-in drawer.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The activity handles its own drawer item taps in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        // Disable icon tinting.
        navigationView.setItemIconTintList(null);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Slide the content along with the drawer.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The first child of the DrawerLayout is the main content. It is moved by
                // slideOffset times the drawer width, so the content slides with the drawer.
                View mContent = drawerLayout.getChildAt(0);
                // In a right-to-left locale the drawer comes from the right, so the content moves
                // the other way. For example, slideOffset 0.5 with a 600 px drawer moves the
                // content 300 px to the left instead of to the right.
                if (LanguageManager.isRtlLocale && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mContent.setTranslationX(-slideOffset * drawerView.getMeasuredWidth());
                } else {
                    mContent.setTranslationX(slideOffset * drawerView.getMeasuredWidth());
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Swap the Pause/Start track menu item icon.
        updateRecordMenuItem();

        // Highlight the start or pause button according to the recording state.
        if (!appState.paused) {
            // Puts the start/pause highlight in line with the state restored from appState.
            showRecordingTab();
        } else {
            showPausedTab();
        }

        constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);
        eulaDialog = new EulaDialog(this);
        eulaDialog.listener = new EulaDialog.EulaListener() {
            @Override
            public void onAccept() {
                AppHelper.onAccepted(MainActivity.this);
            }

            @Override
            public void onRefuse() {
                AppHelper.onRefused(MainActivity.this);
            }
        };

        // When the EULA is already accepted, the accept handler runs at once. Otherwise the
        // dialog's listener calls AppHelper.onAccepted or onRefused later.
        if (!eulaDialog.isAccepted()) {
            eulaDialog.showDialog();
        } else {
            // Already accepted.
            AppHelper.onAccepted(this);
        }

        // Must run after constraintLayout is assigned and every view field is set, because
        // updateLayout uses all of them.
        updateLayout(getResources().getConfiguration().orientation);
        // Launch the welcome screen the first time the app is run.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        // A first-run flag with a default of true. commit writes it synchronously, so the intro
        // screen is started only once.
        boolean firstTime = prefs.getBoolean("isShowWelcomeForFirstTime_2", true);
        if (firstTime) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, IntroActivity.class);
            startActivity(intent);
            editor.putBoolean("isShowWelcomeForFirstTime_2", false);
            editor.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // AppHelper is told before the LicenseChecker is shut down. super.onDestroy is called
        // last.
        AppHelper.onDestroyed(this);
        LicenseChecker checker = licenseManager.licenseChecker;
        if (checker != null) {
            checker.onDestroy();
        }
        super.onDestroy();
    }

    // Handle special keys such as the hardware Back button to open/close
    // the slide-in drawer.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves this screen; like the Menu key, it only opens or closes the drawer.
        // Leaving the app goes through the drawer's exit item.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toggleDrawer();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Designate an action to perform based on which drawer menu item is selected.
    // Called automatically by Android when a drawer item is selected.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Ignore double clicks in the drawer.
        if (ClickFilter.isFastClick()) return true;

        // Double taps are dropped just above, and the method still returns true. Every branch
        // returns true, including ids it does not handle.
        switch (item.getItemId()) {
            case R.id.menu_item_settings:
                // Launch the Settings activity.
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(MainActivity.this, SetupActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.menu_item_share:
                // Send a share intent.
                String subject = getResources().getString(R.string.shareText);
                String body = "https://play.google.com/store/apps/details?id=" + getPackageName();
                // The same text is put in EXTRA_TEXT, in the "subject" and "body" extras, and in
                // "sms_body", so different receiving apps can each pick up the field they read.
                Intent plainTextShareIntent = new Intent(Intent.ACTION_SEND);
                plainTextShareIntent.setType("text/plain");
                String shareText = subject + "\n" + body;
                plainTextShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                plainTextShareIntent.putExtra("subject", subject);
                plainTextShareIntent.putExtra("body", body);
                // SMS
                plainTextShareIntent.putExtra("sms_body", body);
                // FLAG_ACTIVITY_NEW_TASK is set on the inner intent, which the chooser below
                // wraps.
                plainTextShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(plainTextShareIntent, getResources().getString(
                        R.string.share)));
                break;
            case R.id.menu_item_help:
                // Launch the help activity.
                Intent intent = new Intent();
                intent.setClass(this, IntroActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_item_track_info:
                // Launch the Track Info(List of rescord list) activity.

                if (permissionChecker.filterUngranted(storagePermissions).length > 0) {
                    // Code 1 tells onRequestPermissionsResult to open the track list once storage
                    // access is granted.
                    pendingPermissionAction = 1;
                    ActivityCompat.requestPermissions((Activity) permissionChecker.context, storagePermissions, 0);
                } else
                    startActivity(new Intent(MainActivity.this, TrackInfoListActivity.class));
                break;
            case R.id.menu_item_backup:
                // Launch the Settings Backup activity.
                if (permissionChecker.filterUngranted(storagePermissions).length > 0) {
                    // Code 2 tells onRequestPermissionsResult to open the backup screen once
                    // storage access is granted.
                    pendingPermissionAction = 2;
                    ActivityCompat.requestPermissions((Activity) permissionChecker.context, storagePermissions, 0);
                } else startActivity(new Intent(MainActivity.this, BackupActivity.class));
                break;
            case R.id.menu_item_record:
                // Pause or start recording a Track.
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                MenuItem recordMenuItem = navigationView.getMenu().findItem(R.id.menu_item_record);
                // The drawer version of the start/pause toggle. It flips appState.paused, updates
                // the menu item and the tabs, and then restarts the service with the new flag,
                // matching the start and pause buttons.
                if (!appState.paused) {
                    appState.paused = true;
                    recordMenuItem.setIcon(R.drawable.ic_start);
                    recordMenuItem.setTitle(R.string.start);
                    showPausedTab();
                } else {
                    appState.paused = false;
                    recordMenuItem.setIcon(R.drawable.ic_pause);
                    recordMenuItem.setTitle(R.string.pause);
                    showRecordingTab();
                }
                // Update the tracking service.
                LocalService.startService(this, !appState.paused);
                break;
            case R.id.menu_item_map_overlay:
                // Launch the Float Panel activity.
                Intent floatSpeedIntent = new Intent(MainActivity.this, SetupFloatSpeedActivity.class);
                startActivity(floatSpeedIntent);
                break;
            case R.id.menu_item_exit:
                // Display the Exit/Background dialog box.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(resources.getString(R.string.messageBox));
                // The row order (exit, map overlay, background, cancel) matters, because
                // MenuItemClickListener receives the tapped position along with the dialog it may
                // close.
                List<HashMap<String, Object>> exitRows = new ArrayList<HashMap<String, Object>>();

                HashMap<String, Object> map0 = new HashMap<String, Object>();
                map0.put("img", R.drawable.ic_exit);
                map0.put("label", resources.getString(R.string.exit_app));
                exitRows.add(map0);

                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("img", R.drawable.ic_map_speed);
                map1.put("label", resources.getString(R.string.map_overlay));
                exitRows.add(map1);

                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("img", R.drawable.ic_closed_eye);
                map2.put("label", resources.getString(R.string.background));
                exitRows.add(map2);

                HashMap<String, Object> map3 = new HashMap<String, Object>();
                map3.put("img", R.drawable.ic_cancel);
                map3.put("label", resources.getString(R.string.cancel));
                exitRows.add(map3);

                ListView list = new ListView(this);
                list.setCacheColorHint(Color.TRANSPARENT);
                // Each row's "img" value is bound to the chose_exit view and its "label" value to
                // chose_exit_label, using the list_item_exit layout.
                SimpleAdapter listAdapter = new SimpleAdapter(this, exitRows, R.layout.list_item_exit, new String[]{"img", "label"}, new int[]{R.id.chose_exit, R.id.chose_exit_label});
                list.setAdapter(listAdapter);
                builder.setView(list);
                final AlertDialog dialog = builder.create();
                list.setOnItemClickListener(new MenuItemClickListener(this, dialog));
                dialog.show();

                break;
            case R.id.menu_item_set_gps:

                // Launch the Android Location Settings activity.
                startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                break;
            case R.id.menu_item_about:
                // Display an about dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

                //build the layout.
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);

                TextView appVersionName = (TextView) view.findViewById(R.id.tv_app_version);

                ImageView playstore = (ImageView) view.findViewById(R.id.playstore);

                ImageView facebook = (ImageView) view.findViewById(R.id.facebook);

                ImageView link = (ImageView) view.findViewById(R.id.link);

                ImageView mail = (ImageView) view.findViewById(R.id.mail);
                // The version text is the localized prefix with a fixed version string appended.
                appVersionName.setText(getResources().getString(R.string.version) + "4.053");

                // Each icon in the about dialog gets its own listener, and each listener receives
                // this activity as its context.
                playstore.setOnClickListener(new PlayStoreClickListener(this));
                facebook.setOnClickListener(new FacebookClickListener(this));
                link.setOnClickListener(new WebsiteClickListener(this));
                mail.setOnClickListener(new FeedbackClickListener(this));

                dialogBuilder.setView(view);
                dialogBuilder.setPositiveButton(R.string.OK, new OkClickListener());
                dialogBuilder.setNegativeButton(R.string.more_apps, new MoreAppsClickListener(this));
                AlertDialog about = dialogBuilder.create();
                about.show();
                break;
            case R.id.menu_item_language:
                // Display the language selector.
                String[] items = getResources().getStringArray(R.array.languages);
                AlertDialog.Builder langbuilder = new AlertDialog.Builder(this);
                langbuilder.setTitle(R.string.language_choice);
                    /*
                     * Get the id of the selected language.
                     * Set all the above configurations in the AlertDialog.Builder.
                     */
                LanguageManager.prefs = getSharedPreferences("language_choice", Context.MODE_PRIVATE);
                // The stored language index defaults to 0. It is copied into LanguageManager
                // before the listeners are made, so they start from the option that is checked.
                int checkItem = LanguageManager.prefs.getInt("id", 0);
                LanguageManager.languageId = checkItem;
                langbuilder.setSingleChoiceItems(items, checkItem, new LanguageSelectListener());
                langbuilder.setPositiveButton(
                        R.string.save,
                        new LanguageRestartListener(checkItem,
                                this));
                langbuilder.setOnCancelListener(new LanguageCancelListener());
                langbuilder.show();
                break;
            default:
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permission, int[] grantResults) {
        // Code 0 is the storage request and code 1 the background-location request. Any other code
        // goes to the superclass.
        switch (requestCode) {
            case 0:
                // This checks the live permission state again rather than reading grantResults.
                if (permissionChecker.filterUngranted(storagePermissions).length == 0) {
                    // pendingPermissionAction chooses what to resume: 1 opens the track list, 2
                    // the backup screen, and 0 opens the save dialog again.
                    switch (pendingPermissionAction) {
                        case 1:
                            startActivity(new Intent(MainActivity.this, TrackInfoListActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(MainActivity.this, BackupActivity.class));
                            break;
                        case 0:
                            // Try again.
                            showSaveTrackDialog();
                    }
                } else {
                    // If storage access is still not granted, a permission dialog with the folder
                    // icon is shown, and no action is resumed.
                    permissionChecker.showPermissionDialog(
                            this, true, R.drawable.ic_folder_outline, false, null);
                }
                break;
            case 1:
                // If background location is still not granted, a permission dialog with the
                // location icon is shown, with BackgroundLocationCallback passed in.
                if (permissionChecker.filterUngranted(backgroundLocationPermissions).length != 0) {
                    permissionChecker.showPermissionDialog(
                            this, true, R.drawable.ic_location, false, new BackgroundLocationCallback(MainActivity.this));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permission, grantResults);
        }
    }


    // Called by Android when the app is first launched, and again when launched subsequently.
    @Override
    public void onResume() {
        super.onResume();
        // The licence is checked on every resume, not only on the first launch.
        licenseManager.checkLicense();

        // If the displayed unit mode has changed, update the display mode accordingly.
        if (appState.speedUnit == 2) {
            // Unit 2 is mph and unit 1 is km/h; any other value is shown as knot, matching
            // selectKnotUnit.
            selectMphUnit();
        } else if (appState.speedUnit == 1) {
            selectKmhUnit();
        } else {
            selectKnotUnit();
        }

        // The dial, the chart and the track panel all receive the current unit, and the track
        // panel also gets distanceMode, as the unit buttons do when pressed.
        speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);
        speedPanel.updateSpeed();
        speedChartView.setSpeedMode(appState.speedUnit);
        trackInfoView.unitMode = appState.speedUnit;
        trackInfoView.mode = appState.distanceMode;

        // In landscape both record buttons are always hidden. In portrait the AnalyticsLogger
        // setting decides, just as in updateLayout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AnalyticsLogger.isStartPauseButtonShown(MainActivity.this)) {
                startTrackButton.setVisibility(View.VISIBLE);
                pauseTrackButton.setVisibility(View.VISIBLE);
            } else {
                startTrackButton.setVisibility(View.GONE);
                pauseTrackButton.setVisibility(View.GONE);
            }
        } else {
            startTrackButton.setVisibility(View.GONE);
            pauseTrackButton.setVisibility(View.GONE);
        }

    }

    // Display the current track.
    public void selectTrackTab() {
        // Saves tab 1 and shows only the track info panel.
        trackButton.setBackgroundResource(R.drawable.tabbattonpush);
        satelliteButton.setBackgroundResource(R.drawable.button_tab);
        chartButton.setBackgroundResource(R.drawable.button_tab);
        trackButton.setTextColor(resources.getColor(R.color.orange));
        satelliteButton.setTextColor(resources.getColor(R.color.gray));
        chartButton.setTextColor(resources.getColor(R.color.gray));
        appState.setCurrentTab(1);
        trackInfoView.setVisibility(View.VISIBLE);
        speedChartView.setVisibility(View.GONE);
        satelliteDistributionView.setVisibility(View.GONE);
        signalIntensityView.setVisibility(View.GONE);
    }

    /**
     * Each case first checks whether the tapped value is already active, so repeated taps on an
     * active button only dismiss. The fast-click filter works per view id.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Make sure we don't handle a double-click of this button.
            if (ClickFilter.isFastClick(view.getId())) {
                // A second tap on the same view id within the filter window is ignored.
                return;
            }

            // Act based on which button was clicked.
            switch (view.getId()) {
                case R.id.bike_button:
                    //Switch from car to bike mode.
                    if (appState.vehicleMode != 1) {
                        // Switching to bike stores 1 in memory and in the "bike_or_car"
                        // preference. It then updates both button images and redraws the dial in
                        // the current unit.
                        appState.vehicleMode = 1;

                        appState.prefs.edit().putInt("bike_or_car", 1).apply();
                        bikeButton.setBackgroundResource(R.drawable.bikebuttonpush);
                        carButton.setBackgroundResource(R.drawable.button_car);
                        speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);

                        speedPanel.updateSpeed();
                    }
                    break;
                case R.id.car_button:
                    // Switch from bike to car mode.
                    if (appState.vehicleMode != 2) {
                        // Switching to car stores 2 under the same preference key. It swaps the
                        // button images the other way and redraws the dial.
                        appState.vehicleMode = 2;

                        appState.prefs.edit().putInt("bike_or_car", 2).apply();

                        bikeButton.setBackgroundResource(R.drawable.button_bike);
                        carButton.setBackgroundResource(R.drawable.carbuttonpush);
                        speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);
                        speedPanel.updateSpeed();

                    }
                    break;
                case R.id.mph_button:
                    // Switch to MPH mode.
                    if (appState.speedUnit != 2) {
                        // The unit is stored through appState before the views are refreshed, so
                        // the dial, the chart and the track panel all read the new value.
                        appState.setSpeedUnit(2);
                        selectMphUnit();
                        speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);
                        speedPanel.updateSpeed();
                        speedChartView.setSpeedMode(appState.speedUnit);
                        trackInfoView.unitMode = appState.speedUnit;
                        trackInfoView.mode = appState.distanceMode;
                    }
                    break;
                case R.id.kmh_button:
                    // Switch to KMH mode.
                    if (appState.speedUnit != 1) {
                        // The same refresh order as the mph case, with unit 1 for km/h.
                        appState.setSpeedUnit(1);
                        selectKmhUnit();
                        speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);
                        speedPanel.updateSpeed();
                        speedChartView.setSpeedMode(appState.speedUnit);
                        trackInfoView.unitMode = appState.speedUnit;
                        trackInfoView.mode = appState.distanceMode;
                    }
                    break;
                case R.id.knot_button:
                    // Switch to knot mode.
                    if (appState.speedUnit != 3) {
                        // The same refresh order as the mph case, with unit 3 for knot.
                        appState.setSpeedUnit(3);
                        selectKnotUnit();
                        speedPanel.setUnitMode(appState.vehicleMode, appState.speedUnit);
                        speedPanel.updateSpeed();
                        speedChartView.setSpeedMode(appState.speedUnit);
                        trackInfoView.unitMode = appState.speedUnit;
                        trackInfoView.mode = appState.distanceMode;
                    }
                    break;
                case R.id.refresh_button:
                    // Save the current Track.
                    if (permissionChecker.filterUngranted(storagePermissions).length > 0) {
                        // Code 0 makes onRequestPermissionsResult open the save dialog again after
                        // storage access is granted.
                        pendingPermissionAction = 0;
                        ActivityCompat.requestPermissions((Activity) permissionChecker.context, storagePermissions, 0);
                    } else {
                        showSaveTrackDialog();
                    }
                    break;
                case R.id.map_button:
                    // Launch the real-time map activity.
                    Intent mapIntent = new Intent();
                    // The real-time map is opened in its own activity. No result is expected back.
                    mapIntent.setClass(MainActivity.this, MapRealtimeActivity.class);
                    startActivity(mapIntent);
                    break;
                case R.id.track_button:
                    // Display the current track.
                    if (appState.currentTab != 1) {
                        // Selected only when tab 1 is not already active.
                        selectTrackTab();
                    }
                    break;
                case R.id.satellite_button:
                    // Select the satellite layout view.
                    int currentTab = appState.currentTab;
                    if (currentTab == 2 && currentTab == 3) {
                        break;
                    }
                    // selectSatelliteTab chooses between the distribution view (2) and the
                    // signal-intensity view (3) by itself.
                    selectSatelliteTab();
                    break;
                case R.id.chart_button:
                    // Switch to the Chart  tab.
                    if (appState.currentTab != 4) {
                        // Selected only when tab 4 is not already active.
                        selectChartTab();
                    }
                    break;
                case R.id.pause_track_button:
                    //Switching to non-recording mode.
                    if (!appState.paused) {
                        // The flag is set first, then the tabs and the drawer item are redrawn
                        // from it, and the service is restarted with it. The start branch does the
                        // same in reverse.
                        appState.paused = true;
                        showPausedTab();
                        updateRecordMenuItem();
                        // Update the tracking service.
                        LocalService.startService(MainActivity.this, !appState.paused);
                    }
                    break;
                case R.id.start_track_button:
                    //Switching to track recording mode.
                    if (appState.paused) {
                        // Resuming recording sets paused to false, updates the start/pause
                        // highlight and the drawer item, and then restarts LocalService with
                        // recording on.
                        appState.paused = false;
                        showRecordingTab();
                        updateRecordMenuItem();
                        // Update the tracking service.
                        LocalService.startService(MainActivity.this, !appState.paused);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
