/*
 * Ends a restore when listing the backed-up files in the Drive folder fails: the dialog is made
 * cancelable and dismissed, and a toast with the "3:" prefix names the failed step.
 */
package app.backup2;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import app.util.AnalyticsLogger;

public class RestoreFileQueryFailListener implements OnFailureListener {
    public final RestoreSearchSuccessListener parent;

    public RestoreFileQueryFailListener (RestoreSearchSuccessListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure (Exception e) {
        parent.task.dialog.setCancelable (true);
        parent.task.dialog.dismiss ();
        AnalyticsLogger.showToast(parent.task.clickListener.fragment.getContext (),
                "3:queryFiles files failed",
                Toast.LENGTH_LONG);
    }
}
