/*
 * Builds a dialog that edits the speedometer size as a percentage, with a text field and a seek
 * bar offset by 50 so bar position 0 means 50 %. SizeEditWatcher and SizeSeekBarListener save each
 * change immediately and restart the float window service, and cancel restores the size read at
 * creation. readSize and saveSize choose between the speedometer and speed-limit preference keys
 * by a flag, and this dialog passes false everywhere.
 */
package floatwindow;

import app.util.AnalyticsLogger;
import androidx.fragment.app.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import luo.speedometergpspro.R;

public class SizeDialogFragment extends DialogFragment {
    public static final int MODE_DEFAULT = 0;
    public DialogCallback listener;
    public float initialSize;
    public TextView percentSignText;
    public EditText percentEdit;
    public SeekBar seekBar;

    /**
     * Reads the speed-limit size straight from preferences with a default of 1.0, or the
     * speedometer size through AnalyticsLogger.
     */
    public final float readSize(boolean isSpeedLimit) {
        return isSpeedLimit ? PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("pref_speedlimit_size", 1.0f) : AnalyticsLogger.getSpeedometerSize(getActivity());
    }

    /**
     * Stores f as given, so callers pass a scale factor such as 1.2 for 120 %, dividing the
     * percentage by 100 first.
     */
    public final void saveSize(boolean isSpeedLimit, float f) {
        if (isSpeedLimit) {
            AnalyticsLogger.getPrefEditor(getActivity()).putFloat("pref_speedlimit_size", f).apply();
        } else {
            AnalyticsLogger.getPrefEditor(getActivity()).putFloat("pref_speedometer_size", f).apply();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View viewInflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_floatview_size, (ViewGroup) null, false);
        this.percentSignText = (TextView) viewInflate.findViewById(R.id.text_percent_speedometer);
        this.percentEdit = (EditText) viewInflate.findViewById(R.id.edittext_percent_speedometer);
        this.seekBar = (SeekBar) viewInflate.findViewById(R.id.seekbar_percent_speedometer);
        this.initialSize = readSize(false);
        TextView textView = this.percentSignText;
        textView.setText("%");
        // A size of 1.25 shows as 125; the int cast truncates, so 1.257 also shows as 125.
        this.percentEdit.setText(String.valueOf((int) (readSize(false) * 100.0f)));
        // The watcher is added after the field is filled, and the seek-bar listener after the bar
        // is set, so neither initial value triggers a save or restart.
        this.percentEdit.addTextChangedListener(new SizeEditWatcher(this, this.seekBar, false, this.percentEdit));
        // The bar is offset by 50: 125 % sets progress 75, and 50 % sets progress 0.
        this.seekBar.setProgress(((int) (readSize(false) * 100.0f)) - 50);
        this.seekBar.setOnSeekBarChangeListener(new SizeSeekBarListener(this, this.percentEdit, false));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewInflate).setTitle(R.string.size).setNegativeButton(android.R.string.cancel, new SizeCancelListener(this)).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
