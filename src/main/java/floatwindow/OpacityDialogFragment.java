/*
 * Builds a dialog where opacity is edited through a percentage field and a seek bar that are kept
 * in step. Each valid change is saved at once and the float window service is restarted, so the
 * overlay previews it live. OK only closes the dialog, keeping what was saved, while cancel goes
 * through OpacityCancelListener to restore the value captured at creation. The optional
 * DialogCallback hears user seek-bar changes and cancellation.
 */
package floatwindow;

import app.util.AnalyticsLogger;
import androidx.fragment.app.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import luo.floatingwindow.FloatWindowService;
import luo.speedometergpspro.R;

public class OpacityDialogFragment extends DialogFragment {
    public DialogCallback listener;
    /**
     * Opacity at dialog creation; OpacityCancelListener writes it back on cancel.
     */
    public int initialOpacity;
    public TextView percentSignText;
    public EditText percentEdit;
    public SeekBar seekBar;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View viewInflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_floatview_opacity, (ViewGroup) null, false);
        this.percentSignText = (TextView) viewInflate.findViewById(R.id.text_percent);
        this.percentEdit = (EditText) viewInflate.findViewById(R.id.edittext_percent);
        this.seekBar = (SeekBar) viewInflate.findViewById(R.id.seekbar_percent);
        // Read before any listener is attached, so it holds the value from before any edit made in
        // this dialog.
        this.initialOpacity = AnalyticsLogger.getOpacity(getActivity());
        this.percentSignText.setText("%");
        // The field is filled before the watcher is added, so this initial text triggers no save
        // or restart.
        this.percentEdit.setText(String.valueOf(AnalyticsLogger.getOpacity(getActivity())));
        this.percentEdit.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
                try {
                    // Typed values go straight to the seek bar; an empty or non-numeric field,
                    // such as one just cleared, sets the bar to 100.
                    OpacityDialogFragment.this.seekBar.setProgress(Integer.parseInt(editable.toString()));
                } catch (NumberFormatException e) {
                    OpacityDialogFragment.this.seekBar.setProgress(100);
                }
                try {
                    // The field is parsed again for saving, and a failed parse skips the save, so
                    // clearing the field leaves the stored opacity as it was even though the bar
                    // shows 100.
                    AnalyticsLogger.setOpacity(OpacityDialogFragment.this.getActivity(), Integer.parseInt(OpacityDialogFragment.this.percentEdit.getText().toString()));
                    FloatWindowService.restartWithPrefChange(OpacityDialogFragment.this.getActivity());
                } catch (NumberFormatException e) {
                }
            }
        });
        // Set before the change listener is attached so this initial position is not echoed into
        // the field.
        this.seekBar.setProgress(AnalyticsLogger.getOpacity(getActivity()));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only user moves are handled, so the watcher's setProgress calls do not write
                // back into the field; setting the field here also runs the watcher, which saves
                // and restarts as well.
                if (fromUser) {
                    String string = String.valueOf(i);
                    OpacityDialogFragment.this.percentEdit.setText(string);
                    if (OpacityDialogFragment.this.listener != null) {
                        OpacityDialogFragment.this.listener.onValueChanged(string);
                    }
                    try {
                        AnalyticsLogger.setOpacity(OpacityDialogFragment.this.getActivity(), Integer.parseInt(OpacityDialogFragment.this.percentEdit.getText().toString()));
                        FloatWindowService.restartWithPrefChange(OpacityDialogFragment.this.getActivity());
                    } catch (NumberFormatException e) {
                    }
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null positive listener only dismisses the dialog, keeping the values already saved.
        builder.setView(viewInflate).setTitle(R.string.transparency).setNegativeButton(android.R.string.cancel, new OpacityCancelListener(this)).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
