/*
 * Runnable that LegacyRestoreHolder posts for each copied file in BackupFragmentLegacy. It updates
 * the counts, name and percentage in the holder's views and finishes the dialog when step reaches
 * total.
 */
package app.backup2;

import android.view.View;

import common.text.view.format.StringUtils;

public class RestoreStepUpdater implements Runnable {
    public final BackupFragmentLegacy.LegacyRestoreHolder holder;
    public final int step;
    public final String message;

    public RestoreStepUpdater(BackupFragmentLegacy.LegacyRestoreHolder holder, int step, String message) {
        this.holder = holder;
        this.step = step;
        this.message = message;
    }

    @Override
    public void run() {
        if (step == 1) {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        StringUtils.setProgressText(new StringBuilder().append(step).append("/"), holder.total, holder.tvFileCount);
        holder.tvFileName.setText(message);
        StringUtils.setProgressText(StringUtils.newBuilder(""), step, holder.fileText);
        // Step 2 of total 3 gives 200/3 = 66; only step == total reaches 100 and triggers the
        // finish block.
        holder.numberProgressBar.setProgress(step * 100 / holder.total);
        if (step == holder.total) {
            holder.dialog.setCancelable(true);
            holder.progressComplete.setVisibility(View.VISIBLE);
            holder.progressComplete.animator.start();
        }
    }
}
