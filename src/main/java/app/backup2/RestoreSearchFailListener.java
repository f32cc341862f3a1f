/*
 * Ends a restore when the Drive folder search Task fails: the dialog becomes cancelable and is
 * dismissed, and a toast with the "1:" prefix reports the failed search.
 */
package app.backup2;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import app.util.AnalyticsLogger;

public class RestoreSearchFailListener implements OnFailureListener {
    public final DriveRestoreTask task;

    public RestoreSearchFailListener (DriveRestoreTask task) {
        this.task = task;
    }

    @Override
    public void onFailure (Exception e) {
        task.dialog.setCancelable (true);
        task.dialog.dismiss ();
        AnalyticsLogger.showToast(task.clickListener.fragment.getContext (), "1:Search App folder failed", Toast.LENGTH_LONG);
    }
}
