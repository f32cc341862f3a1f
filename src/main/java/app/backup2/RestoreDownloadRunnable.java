/*
 * Runs TrackBackup.restoreTracksFromGpx on the downloaded file at job.filePath with the holder's
 * BASE_FOLDER and turns its progress events into updates of the restore dialog and the fragment
 * views. Each event is posted to the UI thread through runOnUi. When the restore completes, the
 * downloaded file tree is deleted before the final UI update is posted.
 */
package app.backup2;

import android.app.Activity;
import android.view.View;

import java.io.File;

import app.backup.TrackBackup;
import app.track.FileUtils;
import common.text.view.format.StringUtils;

public class RestoreDownloadRunnable implements Runnable {
    public final RestoreDownloadCallback job;

    public RestoreDownloadRunnable (RestoreDownloadCallback job) {
        this.job = job;
    }

    private void runOnUi (Runnable r) {
        // The activity is looked up through the task's fragment at each post; once the fragment is
        // detached, getActivity() returns null and the update is dropped instead of posted.
        Activity activity = job.parent.holder.task.clickListener.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    @Override
    public void run () {
        TrackBackup.restoreTracksFromGpx(job.filePath, this.job.parent.holder.BASE_FOLDER, new TrackBackup.ProgressListener() {
            @Override
            public void onComplete(int total, int restored) {
                // Deletion runs on the restoring thread, before the completion UI is posted.
                FileUtils.deleteTree(new File(job.filePath));
                RestoreDownloadRunnable.this.runOnUi(new Runnable() {
                    public void run() {
                        // Completion hides the bar, makes the dialog cancelable and plays the hook
                        // animation; the dialog itself stays open.
                        job.parent.holder.task.progressBar.setVisibility(View.INVISIBLE);
                        job.parent.holder.task.dialog.setCancelable (true);
                        job.parent.holder.task.clickListener.fragment.progressIcon.setVisibility (View.VISIBLE);
                        job.parent.holder.task.clickListener.fragment.progressIcon.animator.start ();
                    }
                });
            }

            @Override
            public void onTotal(final int total) {
                RestoreDownloadRunnable.this.runOnUi(new Runnable() {
                    public void run() {
                        job.parent.holder.task.progressBar.setVisibility(View.INVISIBLE);
                        StringUtils.setProgressText(StringUtils.newBuilder("0/"), total, job.parent.holder.task.clickListener.fragment.fileCountView);
                    }
                });
            }

            @Override
            public void onItemRestored(final String name, final int total, final int index) {
                RestoreDownloadRunnable.this.runOnUi(new Runnable() {
                    public void run() {
                        job.parent.holder.task.clickListener.fragment.fileNameView.setText(name);
                        // index is the position restored so far: with index 3 of total 12, the bar
                        // is set to 3*100/12 = 25.
                        StringUtils.setProgressText(StringUtils.newBuilder(index + "/"), total, job.parent.holder.task.clickListener.fragment.fileCountView);
                        StringUtils.setProgressText(StringUtils.newBuilder(""), index, job.parent.holder.task.databaseView);
                        job.parent.holder.task.numberProgressBar.setProgress(index * 100 / total);
                    }
                });
            }

            @Override
            public void onItemsFinished(final int total, final int restored) {
                RestoreDownloadRunnable.this.runOnUi(new Runnable() {
                    public void run() {
                        job.parent.holder.task.progressBar.setVisibility(View.VISIBLE);
                        // When total is 0 the bar is set straight to 100, so an empty restore
                        // still shows as complete.
                        if (total == 0) {
                            job.parent.holder.task.numberProgressBar.setProgress(100);
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                RestoreDownloadRunnable.this.runOnUi(new Runnable() {
                    public void run() {
                        job.parent.holder.task.progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
