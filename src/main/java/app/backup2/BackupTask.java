/*
 * Background Runnable behind BackupFragment's backup button. On Android 10 (Q) and later it counts
 * the GPX files, posts the totals to the dialog, records a backup time in preferences and hands
 * the folder to DownloadCopier.copyFilesToDownloads. Every view change goes through runOnUi. Copy
 * progress comes back through StepHolder, which wraps each reported file in a BackupStepUpdater.
 */
package app.backup2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.DownloadCopier;
import app.track.FileUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import app.util.AnalyticsLogger;
import common.text.view.format.StringUtils;

public class BackupTask implements Runnable {

    public final BackupFragment fragment;
    public final String folderPath;
    public final TextView dbView;
    public final TextView fileView;
    public final ProgressBar progressBar;
    public final NumberProgressBar numberProgressBar;
    public final AlertDialog dialog;

    public BackupTask(BackupFragment backupFragment,
               String folderPath,
               TextView dbView,
               TextView fileView,
               ProgressBar progressBar,
               NumberProgressBar numberProgressBar,
               AlertDialog dialog) {
        this.fragment = backupFragment;
        this.folderPath = folderPath;
        this.dbView = dbView;
        this.fileView = fileView;
        this.progressBar = progressBar;
        this.numberProgressBar = numberProgressBar;
        this.dialog = dialog;
    }

    // getActivity() is null once the fragment is detached; the view changes are dropped then.
    void runOnUi(Runnable r) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    @Override
    public void run() {
        // Q is API level 29; below it, run neither counts nor copies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // DownloadCopier.countOfFiles is static, so it is reset before each run.
            DownloadCopier.countOfFiles = 0;
            final int count = FileUtils.countFiles(folderPath);
            runOnUi(new Runnable() {

                @Override
                public void run() {

                    // Runs on the UI thread after the count: the database text gets the count and
                    // the copied-file text starts at 0.
                    StringUtils.setProgressText(StringUtils.newBuilder(""), count, dbView);
                    fileView.setText("0");
                    if (count == 0) {
                        progressBar.setVisibility(View.INVISIBLE);
                        fragment.tvFileCount.setText("0/0");
                        fragment.tvFileName.setText("N/A");
                        numberProgressBar.setProgress(100);
                        dialog.setCancelable(true);
                        fragment.progressComplete.setVisibility(View.VISIBLE);
                        fragment.progressComplete.animator.start();

                    }
                }
            });
            // For zero files the posted runnable has already finished the dialog. Returning here
            // also keeps StepHolder from being built with total 0, which BackupStepUpdater would
            // divide by.
            if (count == 0) {
                return;
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
            // Reads "backup_time", falling back to the current time when none is stored. It then
            // saves the value under the same key through AnalyticsLogger's editor and passes it to
            // the copier.
            long backupTime = sp.getLong("backup_time", System.currentTimeMillis());
            AnalyticsLogger.getPrefEditorDefault(fragment.getContext()).putLong("backup_time", backupTime).apply();

            DownloadCopier.copyFilesToDownloads(fragment.getContext(), backupTime, folderPath, "", new StepHolder(BackupTask.this, count));
        }
    }

    // Copy callback; each step is shown on the UI thread by BackupStepUpdater
    static class StepHolder implements DownloadCopier.CopyCallback {
        /**
         * outer gives access to the views and to runOnUi; total is the file count, at least 1
         * here.
         */
        final BackupTask outer;
        final int total;

         StepHolder(BackupTask outer, int total) {
            this.outer = outer;
            this.total = total;
        }

        @Override
        public void onFileCopied(int number, String relativePath) {
            outer.runOnUi(new BackupStepUpdater(this, number, relativePath));
        }
    }

}
