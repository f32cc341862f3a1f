/*
 * Runnable that leaves the splash screen: it starts MainActivity and finishes SplashActivity, so
 * Back does not return to the splash.
 */
package app.ui2;

import android.content.Intent;

import luo.speedometergps.MainActivity;
import luo.speedometergps.SplashActivity;

public class SplashNavigator implements Runnable {

    public final SplashActivity splashActivity;

    public SplashNavigator(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void run() {
        Intent it = new Intent(this.splashActivity, MainActivity.class);
        this.splashActivity.startActivity(it);
        this.splashActivity.finish();
    }
}
