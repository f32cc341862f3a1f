/*
 * Restores the speedometer size captured when the size dialog opened, restarts the float window
 * service so the overlay redraws at that size, then notifies the optional callback.
 */
package floatwindow;

import android.content.DialogInterface;

import luo.floatingwindow.FloatWindowService;

public final class SizeCancelListener implements DialogInterface.OnClickListener {
    public final SizeDialogFragment dialog;

    public SizeCancelListener(SizeDialogFragment sizeDialogFragment) {
        this.dialog = sizeDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SizeDialogFragment sizeDialogFragment = this.dialog;
        // false selects the speedometer size key rather than the speed-limit one.
        sizeDialogFragment.saveSize(false, sizeDialogFragment.initialSize);
        FloatWindowService.restartWithPrefChange(sizeDialogFragment.getActivity());
        DialogCallback dialogCallback = sizeDialogFragment.listener;
        if (dialogCallback != null) {
            dialogCallback.onCancel();
        }
    }
}
