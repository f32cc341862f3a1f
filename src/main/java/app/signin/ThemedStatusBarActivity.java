package app.signin;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the screens with a toolbar: the status bar takes the window background with dark icons,
 * and the content starts below it.
 */
public class ThemedStatusBarActivity extends StatusBarColorActivity {

    @Override
    public void initStatusBar() {
        // fitsSystemWindows pads the content below the status bar instead of drawing under it.
        ImmersionBar.with(this).statusBarColor(android.R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }
}
