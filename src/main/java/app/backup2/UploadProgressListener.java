/*
 * Turns per-file upload events into the backup dialog's progress display. It shares its success
 * and failure counters with FileListListener, which creates it only when at least one file needs
 * uploading.
 */
package app.backup2;

import android.view.View;

public class UploadProgressListener implements BackupGoogleDriveFragment.UploadCallback {
       public final FileListListener owner;
       public final int total;
       public final int[] successCounts;
       public final int[] failureCounts;

       public UploadProgressListener(FileListListener owner, int[] successCounts, int[] failureCounts, int total) {
           this.owner = owner;
           this.successCounts = successCounts;
           this.failureCounts = failureCounts;
           this.total = total;
       }

       @Override
       public void onFileStarted(int index, String name) {
           owner.holder.outer.parentHolder.fragment.fileCountView.setText((index + 1) + "/" + total);
           owner.holder.outer.parentHolder.fragment.fileNameView.setText(name);
           // Multiplies before dividing so integer math gives a percent: with total 3, index 0
           // gives 33 and index 2 gives 100. Total is positive when FileListListener builds this
           // listener, since that class skips the zero case.
           owner.holder.outer.progressBar.setProgress(100 * (index + 1) / total);
       }

       @Override
       public void onFileSucceeded(int index, String name) {
           successCounts[0]++;
           owner.holder.outer.progressText.setText("" + successCounts[0]);
       }

       @Override
       public void onFileFailed(int index, String name) {
           failureCounts[0]++;
       }

       @Override
       public void onAllDone() {
           // Makes the dialog cancelable and hides the progress view, but leaves the dialog
           // showing.
           owner.holder.outer.dialog.setCancelable(true);
           owner.holder.outer.progressView.setVisibility(View.GONE);
           owner.holder.outer.parentHolder.fragment.progressIcon.setVisibility(View.VISIBLE);
           owner.holder.outer.parentHolder.fragment.progressIcon.animator.start();
       }
   }
