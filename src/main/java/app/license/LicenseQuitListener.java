/*
 * Handles the quit button. It clears the dialog flag, then exits through MainActivity when the
 * controller holds an activity reference, and otherwise finishes the controller's activity.
 */
package app.license;

import android.content.DialogInterface;

import luo.speedometergps.MainActivity;

public class LicenseQuitListener implements DialogInterface.OnClickListener {
	public final LicenseController controller;
	public LicenseQuitListener(LicenseController controller){
		this.controller = controller;
	}
	public void onClick(DialogInterface dialog, int which){
		controller.dialogShowing = false;
		// activityRef must be a MainActivity.MainActivityRef, or the cast throws.
		if(controller.activityRef != null)
			MainActivity.exitApp(((MainActivity.MainActivityRef) controller.activityRef).getActivity());
		else
			controller.activity.finish();
	}
}
