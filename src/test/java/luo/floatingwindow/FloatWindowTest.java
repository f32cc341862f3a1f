/*
 * Exercises the floating speed window from three sides. The first is the setup screen, which asks
 * for overlay permission and sets size, opacity and colour. The second is the main menu path when
 * the permission is refused, and the third is speed fixes arriving from both location clients.
 * Settings reach FloatWindowService only as start requests queued on the application; deliver
 * drains that queue and runs the service on the latest request, creating the service the first
 * time. The window's views are then read straight from the service's floatView.
 */
package luo.floatingwindow;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.baidu.location.BDLocation;
import com.flask.colorpicker.ColorPickerView;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import luo.app.App;
import luo.speedometergps.SetupFloatSpeedActivity;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The floating speed window: turned on from its setup screen, styled there, fed speed fixes. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userTurnsTheWindowOnAndSetsSizeOpacityAndColour() {
        ActivityController<SetupFloatSpeedActivity> screen = Robolectric.buildActivity(SetupFloatSpeedActivity.class).setup();
        SetupFloatSpeedActivity setup = screen.get();
        // Confirming the explanation dialog is expected to send the user to the overlay permission
        // settings.
        setup.findViewById(R.id.button_floating_enabled).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(setup).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Pause and resume model granting the permission and returning to the screen, after which
        // the screen is expected to have queued a start of the service.
        screen.pause().resume();
        FloatWindowService service = deliver(null);
        assertNotNull(service.floatView);

        setup.findViewById(R.id.linear_size).performClick();
        // The text is set without confirming the dialog; the change is expected to reach the
        // service as a start request, which the following deliver call picks up.
        dialogEdit("dialog_size", setup).setText("120");
        deliver(service);
        setup.findViewById(R.id.linear_opacity).performClick();
        dialogEdit("dialog_opacity", setup).setText("50");
        deliver(service);
        setup.findViewById(R.id.linear_color).performClick();
        ShadowLooper.idleMainLooper();
        ColorPickerView picker = picker(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
        // A release at the picker's left edge, half way down its height, is expected to choose
        // cyan.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, picker.getHeight() / 2f, 0));
        deliver(service);

        // 120 percent is expected to give 36 sp, converted to pixels with the scaled density.
        assertEquals(36 * app.getResources().getDisplayMetrics().scaledDensity, service.floatView.speedText.getTextSize(), 0.01);
        assertEquals(0.5f, ((WindowManager.LayoutParams) service.floatView.rootView.getLayoutParams()).alpha, 0.001);
        assertEquals(Color.CYAN, service.floatView.speedText.getCurrentTextColor());
    }

    @Test
    public void refusedOverlayPermissionShowsTheSetupScreenInsteadOfTheWindow() {
        ShadowSettings.setCanDrawOverlays(false);
        luo.speedometergps.MainActivity main = Robolectric.buildActivity(luo.speedometergps.MainActivity.class).setup().get();
        // Without overlay permission, the menu listener's item at position 1 is expected to open
        // the setup screen.
        new app.ui2.MenuItemClickListener(main, new AlertDialog.Builder(main).create()).onItemClick(null, null, 1, 1);
        assertEquals(SetupFloatSpeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Even when started directly, the service is expected to create no window while the
        // permission is missing.
        FloatWindowService.startService(app, true);
        assertNull(deliver(null).floatView);
    }

    @Test
    public void speedFixesReachTheWindowInTheChosenUnit() {
        ShadowSettings.setCanDrawOverlays(true);
        // Unit 2 is miles, shown as MPH.
        App.instance.getMapManager().setSpeedUnit(2);
        FloatWindowService.startService(app, true);
        FloatWindowService service = deliver(null);
        assertEquals("MPH", service.floatView.unitsText.getText().toString());

        Location fix = new Location("fused");
        // 10 m/s from the fused provider: 10 × 3.6 = 36 km/h, and 36 × 0.62137 ≈ 22.4 mph, shown
        // as 22.
        fix.setSpeed(10);
        service.googleLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        assertEquals("22", service.floatView.speedText.getText().toString());
        BDLocation baidu = new BDLocation();
        // The Baidu fix's 50 is taken as km/h: 50 × 0.62137 ≈ 31.1, shown as 31.
        baidu.setSpeed(50);
        service.baiduLocationClient.receiveLocation(baidu);
        assertEquals("31", service.floatView.speedText.getText().toString());
    }

    /** Runs the service on the last start request, as Android would; creates it if none is given. */
    FloatWindowService deliver(FloatWindowService service) {
        // Drains every queued start request and keeps only the last; last stays null if the queue
        // is empty, and the service then gets a null intent.
        Intent request = shadowOf(app).getNextStartedService();
        Intent last = request;
        while (request != null) {
            last = request;
            request = shadowOf(app).getNextStartedService();
        }
        if (service == null) {
            // A new service runs create and its first start with start id 1; an existing service
            // gets the request with start id 2.
            return Robolectric.buildService(FloatWindowService.class, last).create().startCommand(0, 1).get();
        }
        service.onStartCommand(last, 0, 2);
        return service;
    }

    ColorPickerView picker(android.view.View view) {
        // Depth-first search of the view tree; it returns null if no picker is found.
        if (view instanceof ColorPickerView) return (ColorPickerView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ColorPickerView found = picker(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    EditText dialogEdit(String tag, SetupFloatSpeedActivity setup) {
        // Idling first lets the dialog fragment the tap asked for be added before it is looked up
        // by tag.
        ShadowLooper.idleMainLooper();
        SetupFloatSpeedFragment fragment = (SetupFloatSpeedFragment) setup.getSupportFragmentManager().findFragmentById(R.id.fragment_setup_float_speed);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        // The size dialog has its own percent field; every other tag uses the shared one.
        return dialog.getDialog().findViewById(tag.equals("dialog_size") ? R.id.edittext_percent_speedometer : R.id.edittext_percent);
    }
}
