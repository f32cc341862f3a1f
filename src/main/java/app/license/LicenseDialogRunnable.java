/*
 * Builds and shows the unlicensed dialog on the controller's activity. The controller's
 * dialogShowing flag guards it, and the button and cancel listeners clear that flag again. The
 * retry flag picks both the message and whether the positive button retries or buys; the negative
 * button quits.
 */
package app.license;

import android.app.AlertDialog;

import luo.speedometergpspro.R;

/** A Runnable whose job is to display the "Unlicensed" dialog. */
public class LicenseDialogRunnable implements Runnable {
	public final LicenseController controller;   
	public final boolean retry;
	public LicenseDialogRunnable(LicenseController controller,  boolean retry){
		this.controller = controller;
		this.retry = retry;
	}
	public void run() {
		if (!controller.dialogShowing) { // only one dialog at a time
			controller.dialogShowing = true;
			boolean retry = this.retry;
			AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
			// Back presses do not dismiss the dialog, so it is closed through its buttons.
			builder.setCancelable(false);
			LicenseCancelListener onCancel = new LicenseCancelListener(controller);
			builder.setOnCancelListener(onCancel);
			builder.setTitle(R.string.unlicensed_dialog_title)
					.setMessage(
							retry ? R.string.unlicensed_dialog_retry_body
									: R.string.unlicensed_dialog_body)
					.setPositiveButton( retry ? R.string.retry_button
											: R.string.buy_button,
									new LicenseRetryListener(controller, retry))
					.setNegativeButton(R.string.quit_button,
									new LicenseQuitListener(controller));
			builder.show();
		}
	}
}
