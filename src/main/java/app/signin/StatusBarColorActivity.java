package app.signin;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

import app.language.LanguageManager;

/**
 * Base of the full-screen activities: the status bar is drawn over the content in the app's
 * colour, with light icons.
 */
public class StatusBarColorActivity extends AppCompatActivity {

    /** The chosen language, as the other base activities apply it. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
    }

    public void initStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init();
    }
}
