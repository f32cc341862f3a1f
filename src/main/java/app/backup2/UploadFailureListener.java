/*
 * Reports a failed upload to the callback's onFileFailed with the file's index and path; nothing
 * happens when no callback is set.
 */
package app.backup2;

import com.google.android.gms.tasks.OnFailureListener;

public class UploadFailureListener implements OnFailureListener {
       public final BackupGoogleDriveFragment.UploadCallback callback;
       public final int index;
       public final String path;

       public UploadFailureListener(BackupGoogleDriveFragment owner, BackupGoogleDriveFragment.UploadCallback callback, int index, String path) {
           this.callback = callback;
           this.index = index;
           this.path = path;
       }

       @Override
       public void onFailure(Exception exception) {
           if (callback != null) {
               // With UploadProgressListener as the callback, this only raises its failure count.
               callback.onFileFailed(index, path);
           }
       }
   }
