package app.signin;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

import app.language.LanguageManager;
import luo.app.ActivityRegistry;

/**
 * Base of the full-screen activities: the status bar is drawn over the content in the app's
 * colour, with light icons.
 */
public class StatusBarColorActivity extends AppCompatActivity {

    /** The chosen language, as the other base activities apply it. */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before resources load, which is what applies the chosen language
        // to this activity.
        super.attachBaseContext(LanguageManager.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override initStatusBar. It runs after super.onCreate, so the window already
        // exists.
        initStatusBar();
        // The notification tap reopens the activity on top of the registry.
        ActivityRegistry.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the registry drops the activity before it is
        // torn down.
        ActivityRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    public void initStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init();
    }
}
