/*
 * Runnable that makes parent's dialog progress bar visible again, the reverse of
 * BackupCompleteRunnable hiding it.
 */
package app.backup2;

import android.view.View;

public class ShowProgressRunnable implements Runnable {
    public final BackupProgressHolder parent;

    public ShowProgressRunnable(BackupProgressHolder backupProgressHolder) {
        parent = backupProgressHolder;
    }

    @Override
    public void run() {
        parent.outer.dialogBar.setVisibility(View.VISIBLE);
    }
}
