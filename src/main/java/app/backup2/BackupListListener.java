/*
 * Handles the remote file list returned for a restore and decides what to download. A null list
 * counts as a failed query and an empty list as no backup. Otherwise the names already held
 * locally are removed to find the files to fetch. If any remain, it resets the counters and views,
 * makes sure the cache folder exists, and starts the chained download at index 0. It passes a
 * RestoreDownloadCallback that holds the shared success and failure counters.
 */
package app.backup2;

import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.track.FileUtils;
import app.util.AnalyticsLogger;
import luo.speedometergpspro.R;

/**
 * Handles the remote file list for a restore: each pair's first element is the remote name, and
 * only names not already in holder.fileNameList are downloaded.
 */
public class BackupListListener implements OnSuccessListener {
       /**
        * Supplies the local name list and the dialog, views and drive service that this listener
        * updates and passes on.
        */
       public final RestoreSearchSuccessListener holder;

       public BackupListListener(RestoreSearchSuccessListener holder) {
           this.holder = holder;
       }

       @Override
       public void onSuccess(Object o) {
           List<Pair<String, String>> downloadFiles = (List<Pair<String, String>>)o;
           // Null, unlike an empty list, means the query itself gave no result, so the dialog is
           // released and a toast is shown; the progress icon is left as it is.
           if (downloadFiles == null) {
               holder.task.dialog.setCancelable(true);
               holder.task.dialog.dismiss();
               AnalyticsLogger.showToast(holder.task.clickListener.fragment.getContext(), "0:Check network : queryFiles", Toast.LENGTH_LONG);
           } else if (downloadFiles.size() == 0){
               holder.task.dialog.setCancelable(true);
               holder.task.progressBar.setVisibility(View.GONE);
               holder.task.dialog.dismiss();
               holder.task.clickListener.fragment.progressIcon.setVisibility(View.VISIBLE);
               holder.task.clickListener.fragment.progressIcon.animator.start();
               holder.task.clickListener.fragment.fileCountView.setText(R.string.no_backup_found);
           }
           else {
               // names of remote files that are not present locally
               List<String> remoteFiles = new ArrayList<>();
               for (Pair<String, String> pair : downloadFiles) {
                   remoteFiles.add(pair.first);
               }
               // removeAll drops every occurrence of a local name. With remote a, b, c and local
               // b, remoteFiles becomes a, c and downloadCount is 2.
               remoteFiles.removeAll(holder.fileNameList);
               int downloadCount = remoteFiles.size();
               if (downloadCount == 0) {
                   holder.task.dialog.setCancelable(true);
                   holder.task.progressBar.setVisibility(View.GONE);
                   holder.task.dialog.dismiss();
                   holder.task.clickListener.fragment.progressIcon.setVisibility(View.VISIBLE);
                   holder.task.clickListener.fragment.progressIcon.animator.start();
                   holder.task.clickListener.fragment.fileCountView.setText("0/0");
               }
               else {
                   List<Pair<String, String>> filesToDownload = new ArrayList<>();
                   // Rebuilds the pairs in remoteFiles order, taking the first pair whose name
                   // matches. A name listed twice remotely stays twice in remoteFiles, so the same
                   // first pair is added twice.
                   for (String name : remoteFiles) {
                       for (Pair<String, String> pair : downloadFiles) {
                           if (name.equals(pair.first)) {
                               filesToDownload.add(pair);
                               break;
                           }
                       }
                   }
                   // databaseView shows how many files will be fetched, and fileView restarts at 0
                   // for the success count that DownloadSuccessListener raises.
                   holder.task.databaseView.setText("" + downloadCount);
                   holder.task.fileView.setText("0");
                   holder.task.clickListener.fragment.fileCountView.setText("0/" + downloadCount);
                   // One-element arrays, so the callback and the per-file listeners can raise the
                   // same counts through final references.
                   int[] successCounts = {0};
                   int[] failCounts = {0};

                   String dir = FileUtils.getExternalCacheDir(holder.task.clickListener.fragment.getContext()) + "google_drive_gpx" + File.separator;
                   if (!FileUtils.exists(dir)) {
                       FileUtils.createDirectory(dir);
                   }

                   RestoreGoogleDriveFragment.downloadFiles(holder.task.clickListener.fragment, holder.driveService, filesToDownload, 0, dir,
                           new RestoreDownloadCallback(this, dir, successCounts, failCounts, downloadCount));
               }
           }
       }
   }
