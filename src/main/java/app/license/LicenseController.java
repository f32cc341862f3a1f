/*
 * Wraps the licensing library's LicenseChecker for one activity. The constructor builds the
 * checker with a ServerManagedPolicy, and recheck hands the nested Callback to checkAccess, which
 * answers through allow, dontAllow or applicationError. The callback field must be set before
 * recheck, which links it back to this controller. While dialogShowing is true, checkLicense
 * starts no new check.
 */
package app.license;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import luo.speedometergps.MainActivity;

/**
 * Runs the licence check for an activity; a refusal posts the "Unlicensed" dialog.
 */
public class LicenseController {
    public static final byte[] SALT = new byte[20];
    public Activity activity;
    public Object activityRef = null;
    public LicenseChecker licenseChecker;
    public Callback callback;
    public boolean dialogShowing = false;

    /** Answers of the licence server; every refusal shows the dialog. */
    public static class Callback implements LicenseCheckerCallback {
        public LicenseController controller;

        public void allow(int reason) {
        }

        public void dontAllow(int reason) {
            if (controller.activity.isFinishing()) return;
            // The library may answer off the main thread, so the dialog is posted to the UI
            // thread; its flag is true only for Policy.RETRY.
            controller.activity.runOnUiThread(new LicenseDialogRunnable(controller, reason == Policy.RETRY));
        }

        public void applicationError(int errorCode) {
            // Any error is handled as a plain refusal, so the dialog opens without the retry flag.
            dontAllow(Policy.NOT_LICENSED);
        }
    }

    public LicenseController(Activity activity, String publicKey) {
        this.activity = activity;
        if (activity instanceof MainActivity)
            activityRef = new MainActivity.MainActivityRef((MainActivity) activity);
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        licenseChecker = new LicenseChecker(activity, new ServerManagedPolicy(activity,
                new AESObfuscator(SALT, activity.getPackageName(), deviceId)), publicKey);
    }

    public void checkLicense() {
        if (!dialogShowing) recheck();
    }

    public void recheck() {
        callback.controller = this;
        licenseChecker.checkAccess(callback);
    }
}
