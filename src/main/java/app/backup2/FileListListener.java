/*
 * Handles the list of names already stored remotely for a backup and starts uploading the rest. A
 * null list releases the dialog and shows a network toast. Otherwise the remote names are removed
 * from holder.files in place. With none left it reports no files to back up; with N left it shows
 * 0/N and starts uploadFiles at index 0 with an UploadProgressListener that holds the counters.
 */
package app.backup2;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import app.util.AnalyticsLogger;
import luo.speedometergpspro.R;

public class FileListListener implements OnSuccessListener {
       public final BackupGoogleDriveFragment.UploadQueryHolder holder;

       public FileListListener(BackupGoogleDriveFragment.UploadQueryHolder holder) {
           this.holder = holder;
       }

       @Override
       public void onSuccess(Object o) {
           List<String> results = (List<String>)o;
           if (results == null) {
               holder.outer.dialog.setCancelable(true);
               holder.outer.dialog.dismiss();
               AnalyticsLogger.showToast(holder.outer.parentHolder.fragment.getContext(), "0:Check network : queryFiles", Toast.LENGTH_LONG);
           } else {
               // Changes holder.files itself, so the list later passed to uploadFiles holds only
               // names absent from results; local a, b, c against remote b leaves a, c.
               holder.files.removeAll(results);

               int uploadCount = holder.files.size();
               if (uploadCount == 0) {
                   holder.outer.parentHolder.fragment.fileCountView.setText(R.string.no_file_need_to_backup);
                   holder.outer.dialog.setCancelable(true);
                   holder.outer.progressView.setVisibility(View.GONE);
                   holder.outer.dialog.dismiss();
                   holder.outer.parentHolder.fragment.progressIcon.setVisibility(View.VISIBLE);
                   holder.outer.parentHolder.fragment.progressIcon.animator.start();
               }
               else {
                   holder.outer.parentHolder.fragment.fileCountView.setText("0/" + uploadCount);
                   holder.outer.countView.setText("" + uploadCount);

                   // One-element arrays that UploadProgressListener raises as files finish.
                   int[] successCounts = {0};
                   int[] failureCounts = {0};

                   BackupGoogleDriveFragment.uploadFiles(holder.outer.parentHolder.fragment, holder.outer.parentHolder.fragment.getContext(),
                           holder.driveService,
                           holder.files, 0, holder.remainingFiles,
                           new UploadProgressListener(this, successCounts, failureCounts, uploadCount));
               }
           }
       }
   }
