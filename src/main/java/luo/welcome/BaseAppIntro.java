package luo.welcome;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;

import com.github.paolorotolo.appintro.AppIntro2;

import luo.app.ActivityRegistry;
import luo.app.App;
import luo.f.ActivityThemeHelper;
import app.language.LanguageManager;

/**
 * Base for intro screens: keeps locale, theme and registry membership in step with the other
 * activities, and holds the app's wake lock while resumed.
 */
public class BaseAppIntro extends AppIntro2 {

    private App app = null;

    private PowerManager.WakeLock wl = null;

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Wrapping here, before any resources load, makes every string lookup in this activity use
        // the chosen locale.
        super.attachBaseContext(
                LanguageManager.wrapContext(baseContext));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LanguageManager.updateLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityThemeHelper.applyTheme(this,
                LanguageManager.getSelectedTheme(this));

        LanguageManager.updateLocale(this);

        // Cached so onResume can read the keep-screen-on setting without casting again.
        app = (App)getApplication();
        ActivityRegistry.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releasing in onPause balances the acquire in onResume, so the lock is never held while
        // the activity is hidden; a resume that acquired nothing leaves nothing to release.
        if(wl != null && wl.isHeld()) wl.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LanguageManager.updateLocale(this);

        // hold a wake lock while the screen should stay on
        if(app.isKeepScreenOn()) {
            // The lock is fetched once and reused across resumes.
            if (wl == null) wl = app.getWakeLock();
            wl.acquire();
        }
        super.onResume();
    }
}
