package app.signin;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the map screens: the map runs under a transparent status bar whose icons are dark.
 */
public class DarkFontStatusBarActivity extends StatusBarColorActivity {

    @Override
    public void initStatusBar() {
        // Overrides the base's light icons with dark ones, and the bar stays transparent.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
    }
}
