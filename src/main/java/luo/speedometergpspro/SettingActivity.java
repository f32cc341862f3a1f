/*
 * Settings screen loaded from a preference XML, with this activity handling clicks and value
 * changes itself. It applies the current theme on create, resume and configuration change, and
 * keeps the distance-interval title in step with the chosen value. It also passes a new interval
 * to App as a number. App's wake lock is acquired on resume when App reports keep-screen-on,
 * toggled by the keep-screen-on checkbox and released on pause.
 */
package luo.speedometergpspro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import luo.app.App;
import luo.gps.SpeedSource;
import luo.theme.ThemeHelper;
import luo.util.ShareHelper;

public class SettingActivity extends PreferenceActivity implements
  Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener {
 private App app;
 private Resources resources;
 private SpeedSource speedSource;
 private SharedPreferences preferences;

 private CheckBoxPreference keepScreenOnPreference = null;
 private Preference aboutPreference = null;
 private Preference sharePreference = null;
 private Preference moreAppsPreference = null;
 private ListPreference distancePreference = null;
 private Preference gpsSettingPreference = null;
 private PowerManager.WakeLock wakeLock = null;
 private int speedUnit = 1;

 /**
  * Reads the stored interval and falls back to "-1" when none is saved. "-1" shows the auto-record
  * label, and any other value is shown in metres, so "50" gives the title followed by ":50m".
  */
 public void updateDistanceTitle() {
  String distanceValue = preferences.getString("distanceSelect", "-1");

  if (distanceValue.equals("-1")) {
   distancePreference.setTitle(resources
     .getString(R.string.intervalSelecttitle)
     + ":"
     + resources.getString(R.string.auto_record));
  } else {
   distancePreference.setTitle(resources
     .getString(R.string.intervalSelecttitle)
     + ":"
     + distanceValue + "m");
  }

 }

 /**
  * Opens a market search for the given publisher name through an ACTION_VIEW intent.
  */
 public void openDeveloperPage(String devName) {
  Intent intent = new Intent(Intent.ACTION_VIEW, Uri
    .parse("market://search?q=pub:" + devName));
  startActivity(intent);
 }

 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
  ThemeHelper.applyTheme(this);

 }

 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  ThemeHelper.applyTheme(this);
  app = (App) getApplication();
  speedSource = app.getSpeedSource();
  wakeLock = app.getWakeLock();
  // get default preferences
  preferences = PreferenceManager.getDefaultSharedPreferences(this);
  resources = getResources();
  speedUnit = getIntent().getExtras().getInt("mph_or_kmh");
  addPreferencesFromResource(R.xml.setting_preference);

  // Find preferences so we can listen to click events
  keepScreenOnPreference = (CheckBoxPreference) findPreference("keepScreenOn");
  aboutPreference = findPreference("aboutPreference");
  sharePreference = findPreference("share");
  distancePreference = (ListPreference) findPreference("distanceSelect");

  gpsSettingPreference = findPreference("openGPSSetting");
  moreAppsPreference = findPreference("moreApps");
  aboutPreference.setOnPreferenceClickListener(this);
  sharePreference.setOnPreferenceClickListener(this);
  gpsSettingPreference.setOnPreferenceClickListener(this);
  keepScreenOnPreference.setOnPreferenceChangeListener(this);
  distancePreference.setOnPreferenceChangeListener(this);
  moreAppsPreference.setOnPreferenceClickListener(this);

 }

 protected void onDestroy() {
  super.onDestroy();
 }

 protected void onPause() {
  // Released on every pause when a lock object exists, to balance the acquire in onResume and in
  // the checkbox handler.
  if (wakeLock != null) {
   wakeLock.release();
  }
  super.onPause();
 }

 @Override
 public boolean onPreferenceChange(Preference preference, Object newValue) {
  if (preference == keepScreenOnPreference) {
   if (wakeLock == null) {
    wakeLock = app.getWakeLock();
   }
   // A checkbox delivers a Boolean, so its string form is compared with "true".
   if (newValue.toString().equals("true")) {
    wakeLock.acquire();
   } else {
    wakeLock.release();
   }
  } else if (preference == distancePreference) {
   // The title is built from newValue instead of preferences, because the new value is saved only
   // after this method returns true.
   String distanceValue = (String) newValue;
   if (distanceValue.equals("-1")) {
    distancePreference.setTitle(resources
      .getString(R.string.intervalSelecttitle)
      + ":" + resources.getString(R.string.auto_record));
   } else {
    distancePreference.setTitle(resources
      .getString(R.string.intervalSelecttitle)
      + ":" + distanceValue + "m");
   }
   // The value must parse as an integer or Integer.parseInt throws. "-1" passes -1.0 for auto
   // recording, and "100" passes 100.0.
   app.setRecordDistance((double) Integer.parseInt(distanceValue));
  }
  // Returning true accepts every change, so the preference always saves newValue.
  return true;
 }

 @Override
 public boolean onPreferenceClick(Preference preference) {
  // Every click, including one on an unmatched preference, is reported as handled.
  if (preference == aboutPreference) {
   new AboutDialog(this).show(this);
  } else if (preference == sharePreference) {
   ShareHelper.share(this);
  } else if (preference == gpsSettingPreference) {
   if (speedSource != null) {
    speedSource.openGpsSettings(this);
   }
  } else if (preference == moreAppsPreference) {
   openDeveloperPage("examplepublisher");
  }
  return true;
 }

 protected void onResume() {
  // Set current theme (based on user selection)
  ThemeHelper.applyTheme(this);
  updateDistanceTitle();
  // Acquires the lock only when App reports keep-screen-on, fetching it from App first if onCreate
  // got none.
  if (app.isKeepScreenOn()) {
   if (wakeLock == null) {
    wakeLock = app.getWakeLock();
   }
   wakeLock.acquire();
  }
  super.onResume();
 }

}
