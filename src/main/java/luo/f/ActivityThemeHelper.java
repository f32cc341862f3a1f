package luo.f;

import android.app.Activity;

/**
 * Sets the theme chosen for the app on an activity.
 */
public class ActivityThemeHelper {

    public static void applyTheme(Activity activity, int theme) {
        // Must run before setContentView for the theme to reach the inflated views.
        activity.setTheme(theme);
    }
}
