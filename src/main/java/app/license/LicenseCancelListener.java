/*
 * On dialog cancel, clears the controller's dialog flag so a later dialog can show, then runs the
 * license check again.
 */
package app.license;

import android.content.DialogInterface;

public class LicenseCancelListener implements DialogInterface.OnCancelListener {
	public final LicenseController controller;
	public LicenseCancelListener(LicenseController controller){
		this.controller = controller;
	}
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog starts a new license check.
		controller.dialogShowing = false;
		controller.recheck();
	}
}
