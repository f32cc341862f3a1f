/*
 * Counts a failed restore download in the failure counter shared through a
 * RestoreDownloadCallback.
 */
package app.backup2;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class DownloadFailureListener implements OnFailureListener {
       public final RestoreGoogleDriveFragment.RestoreCallback callback;
       public final int index;
       public final Pair pair;

       public DownloadFailureListener(RestoreGoogleDriveFragment owner, RestoreGoogleDriveFragment.RestoreCallback callback, int index, Pair pair) {
           this.callback = callback;
           this.index = index;
           this.pair = pair;

       }

       @Override
       public void onFailure(@NonNull Exception e) {
           if (callback != null) {
               RestoreDownloadCallback cb = (RestoreDownloadCallback)callback;
               // Slot 0 of the array the callback shares with the success listener, so failures
               // from every file in the chain add up in one place.
               cb.failCounts[0]++;
           }
       }
   }
