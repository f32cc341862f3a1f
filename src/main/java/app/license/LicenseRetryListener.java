package app.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Handles the positive button of the "Unlicensed" dialog:
 * Retry or Buy.
 */
public class LicenseRetryListener implements DialogInterface.OnClickListener {
	public final LicenseController controller;
	public final boolean retryAllowed;
	/**
	 * Starts equal to retryAllowed; decides at click time between checking again and opening the
	 * store page.
	 */
	public boolean retry;
	
	/** Listener for the end user's response to the "Unlicensed" dialog.
	 * @param allowRetry Whether to allow the user to retry the check on failure
	 * (the page will display either "Retry" or "Buy" accordingly).
	 * If the user presses "Retry", the license is checked again.
	 * Otherwise, this means the user will press "Buy" instead of "Retry",
	 * in which case we send them to Android Market.
	 */
	public LicenseRetryListener(LicenseController controller, boolean allowRetry){
		this.controller = controller;
		retryAllowed = allowRetry;
		retry = allowRetry;
	}

	/**
	 * Clearing dialogShowing first lets the next check raise a new dialog. With retry off, the
	 * store page for this package name is opened and the license is not checked again.
	 */
	public void onClick(DialogInterface dialog, int which) {
		controller.dialogShowing = false;
		if(retry){
			controller.recheck();
		}
		else {
			String dest = "http://market.android.com/details?id=" + controller.activity.getPackageName();
			Intent launchMarket = new Intent(Intent.ACTION_VIEW,
					Uri.parse(dest));
			controller.activity.startActivity(launchMarket);
		}
		

	}
}
