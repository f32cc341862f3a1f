package luo.speedometergps;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.appcompat.app.AppCompatActivity;

import luo.app.ActivityRegistry;
import luo.app.App;
import luo.f.ActivityThemeHelper;
import app.language.LanguageManager;

///////////////////////////////////////////////////////////////////////////////////////////
/// @class	    BaseAppCompatActivity.java
///
/// @remarks	Base activity for the AppCompatActivity classes used. It applies the
///             theme and locale, registers the activity in the global activity stack
///             and holds the wake lock while the activity is in the foreground.
///
///////////////////////////////////////////////////////////////////////////////////////////
public class BaseAppCompatActivity extends AppCompatActivity {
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
    super.attachBaseContext(LanguageManager.wrapContext(newBase));
  }

  /**
    * @brief Manage configuration changes - eg locale changes and orientation changes.
    */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Obtain config changes.
    super.onConfigurationChanged(newConfig);

    // Apply the locale again.
    LanguageManager.updateLocale(this);
  }

  /**
    * @brief Applies theme and locale and registers this activity.
    */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Obtain base data.
    super.onCreate(savedInstanceState);

    // Set the app theme selected by user.
    ActivityThemeHelper.applyTheme(this, LanguageManager.getSelectedTheme(this));

    // Apply the locale.
    LanguageManager.updateLocale(this);

    // Set app object link.
    this.app = (App) this.getApplication();

    // Push this activity to the Global activity stack.
    ActivityRegistry.getInstance().register(this);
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
    LanguageManager.updateLocale(this);

    // Create the power manager lock object if needed and acquire it.
    if (this.app.isKeepScreenOn()) {
      // The lock is obtained on each resume that acquires it; if keep-screen-on is off, it stays
      // null and nothing is acquired.
      if (this.wakeLock == null)
        this.wakeLock = this.app.getWakeLock();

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
    if (this.wakeLock != null) {
      // The reference is set only by a resume that acquired the lock, so release it once and
      // clear the reference.
      this.wakeLock.release();
      this.wakeLock = null;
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
    ActivityRegistry.getInstance().unregister(this);

    // Obtain base data.
    super.onDestroy();
  }
}
