/*
 * Receives the outcome of the gzip upload that ContentSyncTask queues. On success it records DONE
 * and deletes every buffered key from the task's request folder. On error it records RETRY and
 * raises the retry count of each buffered item, so the item stays stored with the higher count.
 * Both paths end by counting down the task's sync latch, which ends awaitCompletion.
 */
package com.selrotor;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.io.ObjRequestItem;
import com.selrotor.core.network.BaseNetworkError;
import com.selrotor.core.network.NetworkCallback;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

public final class RetryCallback implements NetworkCallback {
   private ContentSyncTask owner;

   private static long key = -8859477594364502199L;
   private static char[] charTable = new char[]{};

   /**
    * Same scheme as ContentSyncTask.decode, with this class's own key and table.
    */
   private static String decodeString(char xorValue, int offset, int length) {
      char[] tmp = new char[length];
      int i = 0;
      while (i < length) {
         tmp[i] = (char) (int) (charTable[offset + i] ^ (key * i) ^ xorValue);
         i++;
      }
      return new String(tmp);
   }

   public RetryCallback(ContentSyncTask refClass) {
      this.owner = refClass;
   }

   @Override
   public final void onError(Object response) {
      // Assumes every error response is a BaseNetworkError; any other type throws
      // ClassCastException before the latch is released.
      BaseNetworkError networkError = (BaseNetworkError)response;
      ContentSyncTask.setResultState(this.owner, BaseTask.Status.RETRY);

      ContentSyncTask.getLogger();
      decodeString('\u115c', 41, 41).intern();
      networkError.toString();
      if (ContentSyncTask.getPendingQueue(this.owner) != null) {
         Iterator iterator = ContentSyncTask.getPendingQueue(this.owner).getUniqueUrls().iterator();

         while(iterator.hasNext()) {
            String itemKey = (String)iterator.next();

            try {
               // When peek returns null, the following call throws NullPointerException, which is
               // caught below, so one missing key does not stop the loop.
               ObjRequestItem item = (ObjRequestItem) ContentSyncTask.getRequestFolder(this.owner).peek(itemKey);
               item.increaseNumberOfRetries();
               ContentSyncTask.getRequestFolder(this.owner).replace(item, itemKey);
            } catch (SerializeException | FileNotFoundException e) {
               ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
               ContentSyncTask.getLogger();
               decodeString('\u193f', 82, 29).intern();
            } catch (NullPointerException e) {
               ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
               ContentSyncTask.getLogger();
               decodeString('\u193f', 82, 29).intern();
            }
         }
      }

      // Runs after the retry counts are written, so the task resumes only once the folder holds
      // them.
      ContentSyncTask.getInitLatch(this.owner).countDown();
   }

   @Override
   public final void onFinished(Object response) {
      ContentSyncTask.setResultState(this.owner, BaseTask.Status.DONE);
      ContentSyncTask.getLogger();
      decodeString('\ucd3a', 0, 41).intern();
      // The buffer is not null-checked here; the task sets it before queuing the request.
      Iterator iterator = ContentSyncTask.getPendingQueue(this.owner).getUniqueUrls().iterator();

      while(iterator.hasNext()) {
         String itemKey = (String)iterator.next();
         // Deletes each uploaded item so the next pass does not send it again.
         ContentSyncTask.getRequestFolder(this.owner).silentRemove(itemKey);
      }

      ContentSyncTask.getInitLatch(this.owner).countDown();
   }

   @Override
   public final void onHeaders(Map headers) {
   }
}
