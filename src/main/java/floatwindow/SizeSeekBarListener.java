/*
 * Turns user seek-bar moves into a size percentage by adding 50, writes it to the text field,
 * informs the dialog's optional callback, and saves the percentage divided by 100 as the scale
 * factor before restarting the float window service.
 */
package floatwindow;

import android.widget.EditText;
import android.widget.SeekBar;

import luo.floatingwindow.FloatWindowService;

public class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SizeDialogFragment dialog;
    public final EditText editText;
    public final boolean isSpeedLimit;

    public SizeSeekBarListener(SizeDialogFragment sizeDialogFragment, EditText editText, boolean isSpeedLimit) {
        this.dialog = sizeDialogFragment;
        this.editText = editText;
        this.isSpeedLimit = isSpeedLimit;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Moves made in code, such as SizeEditWatcher's setProgress, are ignored, which keeps the
        // two from updating each other in a loop.
        if (fromUser) {
            String string = String.valueOf(i + 50);
            // Setting the field also runs SizeEditWatcher, which sets the bar to the same position
            // (i + 50 − 50) and saves as well.
            this.editText.setText(string);
            if (this.dialog.listener != null) {
                this.dialog.listener.onValueChanged(string);
            }
            try {
                // Progress 30 puts "80" in the field and saves a size of 0.8.
                this.dialog.saveSize(this.isSpeedLimit, Float.parseFloat(this.editText.getText().toString()) / 100.0f);
                FloatWindowService.restartWithPrefChange(this.dialog.getActivity());
            } catch (NumberFormatException e) {
            }
        }
    }
}
