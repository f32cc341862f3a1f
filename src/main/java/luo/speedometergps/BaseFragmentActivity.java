package luo.speedometergps;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import luo.app.ActivityRegistry;
import luo.app.App;
import luo.f.ActivityThemeHelper;
import luo.f.LocaleHelper;

///////////////////////////////////////////////////////////////////////////////////////////
/// @class	    BaseFragmentActivity.java
///
/// @remarks	Base Fragment activity for the FragmentActivity classes used. It applies the
///             theme and locale, registers the activity in the global activity stack
///             and holds the wake lock while the activity is in the foreground.
///
///////////////////////////////////////////////////////////////////////////////////////////
public class BaseFragmentActivity extends FragmentActivity {
  /**
    * App object link.
    */
  private App app = null;

  /**
    * @brief       Power manager wakelock object.
    */
  private PowerManager.WakeLock wakeLock = null;

  /**
    * @brief		Sets the application locale before the activity starts.
    */
  @Override
  protected void attachBaseContext(Context newBase) {
    // Obtain base context attached first.
    super.attachBaseContext(LocaleHelper.attachLocale(newBase));
  }

  /**
    * @brief Manage configuration changes - e.g. locale changes and orientation changes.
    */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Obtain config changes.
    super.onConfigurationChanged(newConfig);

    // Apply the locale again.
    LocaleHelper.applyLocale(this);
  }

  /**
    * @brief Applies theme and locale and registers this activity.
    */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Obtain base data.
    super.onCreate(savedInstanceState);

    // Set the app theme selected by user.
    ActivityThemeHelper.applyTheme(this, LocaleHelper.getSelectedTheme(this));

    // Apply the locale.
    LocaleHelper.applyLocale(this);

    // Set app object link.
    this.app = (App) this.getApplication();

    // Push this activity to the Global activity stack.
    ActivityRegistry.getInstance().addActivity(this);
  }

  /**
   * Only calls super; kept as a place for lifecycle hooks.
   */
  @Override
  protected void onStart() {
    // Obtain base data.
    super.onStart();
  }

  @Override
  protected void onRestart() {
    // Obtain base data.
    super.onRestart();
  }

  /**
    * @brief Applies the locale and acquires the wake lock if it is enabled.
    */
  @Override
  protected void onResume() {
    // Apply the locale.
    LocaleHelper.applyLocale(this);

    // Create the power manager lock object if needed and acquire it.
    if (this.app.isKeepScreenOn()) {
      // The lock is created once and reused across resumes; if keep-screen-on is off, it stays
      // null and nothing is acquired.
      if (this.wakeLock == null)
        this.wakeLock = this.app.createWakeLock();

      // Each resume acquires once and each pause releases once, so the acquires and releases stay
      // paired.
      this.wakeLock.acquire();
    }

    // Obtain base data.
    super.onResume();
  }

  /**
    * @brief Releases the wake lock.
    */
  @Override
  protected void onPause() {
    // Release power manager lock object.
    if (this.wakeLock != null && this.wakeLock.isHeld()) {
      // Released only when this lock is currently held, so a pause without a matching acquire
      // releases nothing.
      this.wakeLock.release();
    }

    // Obtain base data.
    super.onPause();
  }

  /**
   * Only calls super; nothing is released on stop because the wake lock is already freed in
   * onPause.
   */
  @Override
  protected void onStop() {
    // Obtain base data.
    super.onStop();
  }

  /**
    * @brief Removes this activity from the global activity stack.
    */
  @Override
  protected void onDestroy() {
    // Remove references from the global activity stack.
    ActivityRegistry.getInstance().removeActivity(this);

    // Obtain base data.
    super.onDestroy();
  }
}
