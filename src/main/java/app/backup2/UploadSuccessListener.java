/*
 * Reports the result of one upload to the callback with the file's index and path: a non-null file
 * id from the task means success, and null means failure.
 */
package app.backup2;

import com.google.android.gms.tasks.OnSuccessListener;

import app.utils.AppHelper;

public class UploadSuccessListener implements OnSuccessListener {
       public final BackupGoogleDriveFragment.UploadCallback callback;
       public final int index;
       public final String path;

       public UploadSuccessListener(BackupGoogleDriveFragment owner, String path, BackupGoogleDriveFragment.UploadCallback callback, int index) {
           this.path = path;
           this.callback = callback;
           this.index = index;
       }

       @Override
       public void onSuccess(Object o) {
           String id = (String)o;
           // The path is logged before the id is checked, so it is logged for both outcomes.
           AppHelper.printPair(BackupGoogleDriveFragment.TAG, "uploadFiles=" + path);
           if (id != null) {
               if (callback != null) {
                   callback.onFileSucceeded(index, path);
               }
           }
           else {
               if (callback != null) {
                   callback.onFileFailed(index, path);
               }
           }
       }
   }
