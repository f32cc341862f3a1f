/*
 * Undoes live opacity edits when the dialog is cancelled: it writes back the opacity captured when
 * the dialog was created, restarts the float window service so the overlay shows it, then notifies
 * the optional callback.
 */
package floatwindow;

import app.util.AnalyticsLogger;

import android.content.DialogInterface;

import luo.floatingwindow.FloatWindowService;

public final class OpacityCancelListener implements DialogInterface.OnClickListener {
    public final OpacityDialogFragment dialog;

    public OpacityCancelListener(OpacityDialogFragment opacityDialogFragment) {
        this.dialog = opacityDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        OpacityDialogFragment opacityDialogFragment = this.dialog;
        // The restore is needed because every edit in the dialog was already saved as it happened.
        AnalyticsLogger.setOpacity(opacityDialogFragment.getActivity(), opacityDialogFragment.initialOpacity);
        FloatWindowService.restartWithPrefChange(opacityDialogFragment.getActivity());
        DialogCallback dialogCallback = opacityDialogFragment.listener;
        if (dialogCallback != null) {
            dialogCallback.onCancel();
        }
    }
}
