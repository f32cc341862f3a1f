/*
 * Moves a restore download chain forward each time a file's task completes, whether it succeeded
 * or failed. If a callback is set, it is treated as a RestoreDownloadCallback, and the finished
 * file's remote name and the running count are shown. It then calls
 * RestoreGoogleDriveFragment.downloadFiles for the next index with the same list, folder and
 * callback.
 */
package app.backup2;

import android.util.Pair;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import app.drive.DriveService;

public class DownloadCompleteListener implements OnCompleteListener<String> {
       public final RestoreGoogleDriveFragment owner;
       public final RestoreGoogleDriveFragment.RestoreCallback callback;
       public final int index;
       public final String path;
       public final DriveService driveService;
       public final List files;
       public final Pair resultPair;

       public DownloadCompleteListener(RestoreGoogleDriveFragment owner, RestoreGoogleDriveFragment.RestoreCallback callback, int index, Pair resultPair,
                                DriveService driveService, List files, String path) {
           this.owner = owner;
           this.callback = callback;
           this.index = index;
           this.resultPair = resultPair;
           this.driveService = driveService;
           this.files = files;
           this.path = path;
       }

       @Override
       public void onComplete(Task<String> task) {
           if (callback != null) {
               RestoreDownloadCallback cb = (RestoreDownloadCallback)callback;
               cb.parent.holder.task.clickListener.fragment.fileNameView.setText((CharSequence) resultPair.first);
               TextView fileCountView = cb.parent.holder.task.clickListener.fragment.fileCountView;
               // Shows one-based progress, so index 2 of 5 files shows "3/5".
               fileCountView.setText((index + 1) + "/" + cb.total);
           }

           // Called even when callback is null, so the chain goes on without a progress display.
           RestoreGoogleDriveFragment.downloadFiles(owner, driveService, files, index + 1, path, callback);
       }
   }
