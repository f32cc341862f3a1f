/*
 * Keeps the size seek bar in step with the typed percentage and saves the typed value as a scale
 * factor, restarting the float window service each time so the overlay resizes live. The flag
 * chooses which size preference saveSize writes.
 */
package floatwindow;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

import luo.floatingwindow.FloatWindowService;

public class SizeEditWatcher implements TextWatcher {
    public final SizeDialogFragment dialog;
    public final EditText editText;
    public final boolean isSpeedLimit;
    public final SeekBar seekBar;

    public SizeEditWatcher(SizeDialogFragment sizeDialogFragment, SeekBar seekBar, boolean isSpeedLimit, EditText editText) {
        this.dialog = sizeDialogFragment;
        this.seekBar = seekBar;
        this.isSpeedLimit = isSpeedLimit;
        this.editText = editText;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        try {
            // Typing 130 sets progress 80; a field that does not parse as an integer, such as an
            // empty one, sets 50, the bar position for 100 %.
            this.seekBar.setProgress(Integer.parseInt(editable.toString()) - 50);
        } catch (NumberFormatException e) {
            this.seekBar.setProgress(50);
        }
        try {
            // This parse is a float parse, so "110.5" saves 1.105 even though the integer parse
            // above failed and moved the bar to 50; an empty field skips the save.
            this.dialog.saveSize(this.isSpeedLimit, Float.parseFloat(this.editText.getText().toString()) / 100.0f);
            FloatWindowService.restartWithPrefChange(this.dialog.getActivity());
        } catch (NumberFormatException e) {
        }
    }
}
