/*
 * Item click handler for a list in a main-screen dialog. It always dismisses the dialog, then by
 * position exits the app, starts the floating speed window, or finishes the main screen. Positions
 * 1 and 2 start FloatWindowService only with overlay permission. Without it they open
 * SetupFloatSpeedActivity and leave MainActivity running.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import app.floatwindow.overlay.FloatWindowController;
import luo.floatingwindow.FloatWindowService;
import luo.speedometergps.MainActivity;
import luo.speedometergps.SetupFloatSpeedActivity;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {

    public final AlertDialog dialog;

    public final MainActivity mainActivity;

    public MenuItemClickListener(MainActivity activity, AlertDialog dialog) {
        this.mainActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed first, so the dialog closes for every position, including ones the switch does
        // not handle.
        dialog.dismiss();
        switch (position) {
            case 0: {
                MainActivity.exitApp(this.mainActivity);
                break;
            }
            case 1: {
                if (FloatWindowController.getInstance().hasOverlayPermission(mainActivity)) {
                    // The window service is started before exitApp closes the app.
                    FloatWindowService.startService(mainActivity, true);
                    MainActivity.exitApp(mainActivity);
                } else {
                    mainActivity.startActivity(new Intent(mainActivity, SetupFloatSpeedActivity.class));
                }
                break;
            }
            case 2: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                boolean floatSpeedEnabled = prefs.getBoolean("float_speed_with_background_running", false);
                // When "float_speed_with_background_running" is false or unset, position 2 only
                // finishes the activity and starts no service.
                if (!floatSpeedEnabled) {
                    mainActivity.finish();
                    break;
                }
                if (FloatWindowController.getInstance().hasOverlayPermission(mainActivity)) {
                    FloatWindowService.startService(mainActivity, true);
                    // 悬浮窗运行时退出主页
                    mainActivity.finish();
                } else {
                    mainActivity.startActivity(new Intent(mainActivity, SetupFloatSpeedActivity.class));
                }
            }
        }
    }
}
