/*
 * Runs the backup upload chain one file at a time. When a file's task completes, with success or
 * failure, it reports that index and path to the callback's onFileStarted. It then calls
 * BackupGoogleDriveFragment.uploadFiles for index + 1 with the same files, remaining list and
 * callback.
 */
package app.backup2;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import app.drive.DriveService;

public class UploadCompleteListener implements OnCompleteListener<String> {
       public final BackupGoogleDriveFragment owner;
       public final BackupGoogleDriveFragment.UploadCallback callback;
       public final int index;
       public final String path;
       public final Context context;
       public final DriveService driveService;
       public final List files;
       public final List remainingFiles;

       public UploadCompleteListener(BackupGoogleDriveFragment owner, BackupGoogleDriveFragment.UploadCallback callback, int index, String path,
                              Context context, DriveService driveService, List files, List remainingFiles) {
           this.owner = owner;
           this.callback = callback;
           this.index = index;
           this.path = path;
           this.context = context;
           this.driveService = driveService;
           this.files = files;
           this.remainingFiles = remainingFiles;
       }

       @Override
       public void onComplete(Task<String> task) {
           if (callback != null) {
               // onFileStarted is called here, after this file's task has finished, so the shown
               // count moves to index + 1 as each upload ends.
               callback.onFileStarted(index, path);
           }

           BackupGoogleDriveFragment.uploadFiles(owner, context, driveService, files, index + 1, remainingFiles, callback);
       }
   }
