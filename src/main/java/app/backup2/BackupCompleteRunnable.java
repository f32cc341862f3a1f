/*
 * Runnable that puts the backup dialog in its finished state: it hides parent's dialog bar, shows
 * the completion icon and starts its animation, and lets the dialog be cancelled again.
 */
package app.backup2;

import android.view.View;

public class BackupCompleteRunnable implements Runnable {
    public final BackupProgressHolder parent;

    public BackupCompleteRunnable(BackupProgressHolder backupProgressHolder) {
        parent = backupProgressHolder;
    }

    @Override
    public void run() {
        parent.outer.dialogBar.setVisibility(View.INVISIBLE);
        parent.outer.outer.progressComplete.setVisibility(View.VISIBLE);
        parent.outer.outer.progressComplete.animator.start();
        parent.outer.dialog.setCancelable(true);
    }
}
