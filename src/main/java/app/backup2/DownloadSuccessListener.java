/*
 * Records the outcome of one restore download from the task's result string.
 */
package app.backup2;

import android.util.Pair;

import com.google.android.gms.tasks.OnSuccessListener;

public class DownloadSuccessListener implements OnSuccessListener {
       public final RestoreGoogleDriveFragment.RestoreCallback callback;
       public final int index;
       public final Pair pair;

       public DownloadSuccessListener(RestoreGoogleDriveFragment owner, RestoreGoogleDriveFragment.RestoreCallback callback, int index, Pair pair) {
           this.callback = callback;
           this.index = index;
           this.pair = pair;
       }

       @Override
       public void onSuccess(Object o) {
           String path = (String)o;
           // A non-null path counts as a success and the running success count is shown in
           // fileView. A null result counts as a failure in the shared failure slot instead.
           if (path != null) {
               if (callback != null) {
                   RestoreDownloadCallback cb = (RestoreDownloadCallback)callback;
                   // Raised before it is shown, so the first success shows "1".
                   cb.successCounts[0]++;
                   cb.parent.holder.task.fileView.setText("" + cb.successCounts[0]);
               }
           }
           else {
               if (callback != null) {
                   RestoreDownloadCallback cb = (RestoreDownloadCallback)callback;
                   cb.failCounts[0]++;
               }
           }
       }
   }
