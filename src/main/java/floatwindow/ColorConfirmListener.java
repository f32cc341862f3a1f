/*
 * Commits a colour chosen in a dialog when a button is clicked, using the colour fixed at
 * construction, and performs the same save, service restart and label update as
 * ColorChangeListener.
 */
package floatwindow;

import app.util.AnalyticsLogger;

import android.content.DialogInterface;

import luo.floatingwindow.FloatWindowService;
import luo.floatingwindow.SetupFloatSpeedFragment.SpeedColorClickListener;

public final class ColorConfirmListener implements DialogInterface.OnClickListener {
    public final int color;
    public final SpeedColorClickListener clickListener;

    public ColorConfirmListener(SpeedColorClickListener speedColorClickListener, int i) {
        this.clickListener = speedColorClickListener;
        this.color = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SpeedColorClickListener speedColorClickListener = this.clickListener;
        // The button index passed to onClick is not consulted, so any button wired to this
        // listener commits the same colour.
        int i2 = this.color;
        AnalyticsLogger.getPrefEditor(speedColorClickListener.fragment.getContext()).putInt("pref_speed_color", i2).apply();
        FloatWindowService.restartWithPrefChange(speedColorClickListener.fragment.getContext());
        speedColorClickListener.fragment.colorText.setTextColor(i2);
        // Negative ints, which include every fully opaque colour, give eight hex digits because
        // toHexString treats the value as unsigned.
        speedColorClickListener.fragment.colorText.setText(new StringBuilder("0x").append(Integer.toHexString(i2)).toString().toUpperCase());
    }
}
