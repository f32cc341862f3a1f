package app.floatwindow.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the floating speed window needs. Before Android M
 * it is granted at install.
 */
public class FloatWindowController {
    public static final FloatWindowController instance = new FloatWindowController();

    public static FloatWindowController getInstance() {
        return instance;
    }

    public boolean hasOverlayPermission(Context context) {
        // The version check must come first: canDrawOverlays exists only from API 23, and before
        // that the permission is granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page where the user turns the permission, and so the window, on or off;
     * the setup screen reads the result when it resumes.
     */
    public void openOverlayPermissionSettings(Context context) {
        // The package URI opens this app's own entry rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // Needed because the context may not be an Activity. Starting an activity from any other
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
