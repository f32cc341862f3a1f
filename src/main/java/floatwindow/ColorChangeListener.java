/*
 * Reacts to live colour changes from the colour picker: it saves the colour as the speed colour
 * preference, restarts the float window service so the overlay picks it up, and shows the colour
 * and its hex code in the fragment's label.
 */
package floatwindow;

import app.util.AnalyticsLogger;

import luo.floatingwindow.FloatWindowService;
import luo.floatingwindow.SetupFloatSpeedFragment.SpeedColorClickListener;

public final class ColorChangeListener implements com.flask.colorpicker.OnColorChangedListener {
    public final SpeedColorClickListener clickListener;

    public ColorChangeListener(SpeedColorClickListener speedColorClickListener) {
        this.clickListener = speedColorClickListener;
    }

    @Override // com.flask.colorpicker.OnColorChangedListener
    public final void onColorChanged(int i) {
        SpeedColorClickListener speedColorClickListener = this.clickListener;
        AnalyticsLogger.getPrefEditor(speedColorClickListener.fragment.getContext()).putInt("pref_speed_color", i).apply();
        FloatWindowService.restartWithPrefChange(speedColorClickListener.fragment.getContext());
        speedColorClickListener.fragment.colorText.setTextColor(i);
        // The whole string is upper-cased, prefix included, so opaque red 0xFFFF0000 gives
        // toHexString "ffff0000" and is shown as "0XFFFF0000".
        speedColorClickListener.fragment.colorText.setText(new StringBuilder("0x").append(Integer.toHexString(i)).toString().toUpperCase());
    }
}
