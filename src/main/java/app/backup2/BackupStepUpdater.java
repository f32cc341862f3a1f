/*
 * Runnable that BackupTask.StepHolder posts for each copied file. It updates the fragment's count
 * and name and the dialog's file count and percentage. On the last step it also makes the dialog
 * cancelable and plays the completion icon.
 */
package app.backup2;

import android.view.View;

import common.text.view.format.StringUtils;

public class BackupStepUpdater implements Runnable {

    public final BackupTask.StepHolder holder;
    public final int step;
    public final String message;

    public BackupStepUpdater(BackupTask.StepHolder holder, int step, String message) {
        this.holder = holder;
        this.step = step;
        this.message = message;
    }

    @Override
    public void run() {
        // The first reported file hides the indeterminate spinner; the numbered bar shows progress
        // from then on.
        if (step == 1) {
            holder.outer.progressBar.setVisibility(View.INVISIBLE);
        }
        StringUtils.setProgressText(new StringBuilder().append(step).append("/"), holder.total, holder.outer.fragment.tvFileCount);
        holder.outer.fragment.tvFileName.setText(message);
        StringUtils.setProgressText(StringUtils.newBuilder(""), step, holder.outer.fileView);
        // Step 5 of total 8 gives 500/8 = 62; only step equal to total gives 100 and enters the
        // finish block.
        holder.outer.numberProgressBar.setProgress(step * 100 / holder.total);
        if (step == holder.total) {
            holder.outer.dialog.setCancelable(true);
            holder.outer.fragment.progressComplete.setVisibility(View.VISIBLE);
            holder.outer.fragment.progressComplete.animator.start();
        }
    }
}
