/*
 * Runs one background sync pass and reports DONE or RETRY through getResultCode. getResultCode
 * gets a network manager, starting it if needed, then loads the user session. A missing or
 * unexpired session hands the work to a RequestSyncer. An expired one gathers stored request items
 * from a size-capped folder into a RequestBuffer and posts them in one gzip request. Both paths
 * block on syncLatch until a listener method here or RetryCallback counts it down, and
 * RetryCallback reaches resultCode, the buffer and the folder through the static accessors.
 */
package com.selrotor;

import android.os.Build;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.io.BaseRestrictedFolder;
import com.selrotor.core.io.IRestrictedFolder;
import com.selrotor.core.io.ObjRequestItem;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.IRequest;
import com.selrotor.core.network.NetworkManager;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.util.SerializeException;

import common.text.codec.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ContentSyncTask extends BaseTask implements RequestSyncer.SyncListener {
   private INetworkManager networkManager;
   private IRestrictedFolder<ObjRequestItem> requestFolder;
   private RequestSyncer requestSyncer;
   /**
    * Counted down once to release awaitCompletion; a latch cannot be reset, so the syncer path
    * replaces it with a fresh one before starting.
    */
   private CountDownLatch syncLatch = new CountDownLatch(1);
   private RequestBuffer pendingRequests;
   private UserSession userSession;
   /**
    * Starts at RETRY; only a finished syncer wait or a successful upload reported by RetryCallback
    * moves it to DONE.
    */
   private int resultCode = BaseTask.Status.RETRY;
   private static long cipherKey;
   private static char[] cipherTable;
   private static final ILogger logger;

   static {
      loadStringTable();
      logger = new Logger();
   }

   /**
    * Waits at most two minutes below API 24 and five minutes from API 24 on; await returns false
    * on timeout instead of throwing, and that result is not checked here.
    */
   private void awaitCompletion() throws InterruptedException {
      if (Build.VERSION.SDK_INT < 24) {
         decode('\uc828', 226, 26).intern();
         this.syncLatch.await(2L, TimeUnit.MINUTES);
      } else {
         decode('\ua4ee', 200, 26).intern();
         this.syncLatch.await(5L, TimeUnit.MINUTES);
      }

      // A count above zero means the wait ended by timeout rather than by a countDown call.
      if (this.syncLatch.getCount() > 0L) {
         decode('\0', 252, 35).intern();
      }

   }

   /**
    * Static accessors let RetryCallback, which holds only the owning task, set its result and
    * reach its buffer, folder and latch.
    */
   public static int setResultState(ContentSyncTask task, int resultCode) {
      task.resultCode = resultCode;
      return resultCode;
   }

   public static RequestBuffer getPendingQueue(ContentSyncTask task) {
      return task.pendingRequests;
   }

   public static IRestrictedFolder getRequestFolder(ContentSyncTask task) {
      return task.requestFolder;
   }

   /**
    * Visits every key in the folder and deletes null entries, invalid items and items whose URL is
    * null or contains the decoded marker; eligible new items go into the buffer, and a null return
    * stands for an empty buffer.
    */
   private RequestBuffer collectPendingRequests() {
      RequestBuffer requestBuffer = new RequestBuffer();
      Iterator iterator = this.requestFolder.keysSet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();

         try {
            ObjRequestItem request = this.requestFolder.peek(key);
            if (request == null) {
               this.requestFolder.silentRemove(key);
               continue;
            }

            boolean eligible = request.getUrl() != null && !request.getUrl().contains(decode('\0', 287, 4).intern());
            if (request.isValid() && eligible) {
               // An item the buffer cannot take any more ends the collection after its retry count is stored.
               if (requestBuffer.isNewItem(request) && !requestBuffer.accept(request, key)) {
                  request.increaseNumberOfRetries();

                  try {
                     this.requestFolder.replace(request, key);
                  } catch (FileNotFoundException e) {
                     CaughtExceptionManager.handleException(e);
                  }
                  break;
               }
               // Items already buffered, and items the buffer accepted, stay in the folder until
               // RetryCallback deletes them or raises their retry counts.
               continue;
            }

            this.requestFolder.silentRemove(key);
         } catch (SerializeException e) {
            // Only exceptions classed as ignored delete the unreadable key; other serialization
            // errors are reported and leave the entry for a later pass.
            if (SdkStatusReporter.isIgnoredException(e)) {
               if (key != null) {
                  this.requestFolder.silentRemove(key);
                  ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue(), key);
               }
            } else {
               ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
            }

            decode('\u752e', 291, 44).intern();
         } catch (Throwable e) {
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
            decode('\0', 335, 39).intern();
         }
      }

      return !requestBuffer.isEmpty() ? requestBuffer : null;
   }

   public static ILogger getLogger() {
      return logger;
   }

   public static CountDownLatch getInitLatch(ContentSyncTask task) {
      return task.syncLatch;
   }

   /**
    * Releases the wait whatever the flag's value is.
    */
   @Override
   public final void setActive(boolean paramBoolean) {
      decode('\0', 430, 47).intern();
      this.syncLatch.countDown();
   }

   @Override
   public final boolean isConnected() {
      return !this.isCanceled() && !this.isFinished();
   }

   /**
    * This and onRequestError only release the wait; on the syncer path getResultCode then sets
    * DONE once stop returns.
    */
   @Override
   public final void onRequestFinished() {
      this.resultCode = BaseTask.Status.RETRY;
      decode('\0', 477, 21).intern();
      this.syncLatch.countDown();
   }

   @Override
   public final void onRequestError() {
      this.resultCode = BaseTask.Status.RETRY;
      decode('\u6902', 498, 30).intern();
      this.syncLatch.countDown();
   }

   /**
    * Does all the work on the calling thread, so it can block for up to ten seconds for the
    * manager start and then up to five minutes in awaitCompletion.
    */
   @Override
   public final int getResultCode() {
      this.resultCode = BaseTask.Status.RETRY;
      decode('\0', 0, 25).intern();

      try {
         // An unstarted manager gets up to ten seconds, and LatchCallback ends the wait early on
         // success; after a timeout the code still goes on with this manager.
         INetworkManager manager = NetworkManager.createInstance(decode('\ue401', 99, 3).intern());
         if (manager != null && !manager.isStarted()) {
            CountDownLatch startLatch = new CountDownLatch(1);
            manager.start(this.getContext(), new LatchCallback(this, startLatch));
            startLatch.await(10L, TimeUnit.SECONDS);
         }
         // Reached only when no exception was thrown; otherwise networkManager keeps its earlier
         // value, which is null on a first call.
         this.networkManager = manager;
      } catch (Exception e) {
         ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
         decode('\uc6c0', 25, 10).intern();
      }

      if (this.networkManager != null) {
         if (this.userSession == null) {
            try {
               this.userSession = AppInfo.loadUserSession(this.getContext());
            } catch (Exception e) {
               ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
               decode('\0', 35, 12).intern();
            }
         }

         // A null session is treated like an unexpired one and takes the syncer path.
         if (this.userSession == null || !this.userSession.isExpired()) {
            decode('\0', 147, 34).intern();

            try {
               this.syncLatch = new CountDownLatch(1);
               this.requestSyncer = new RequestSyncer(decode('\ue401', 99, 3).intern(), this.getContext(), this.networkManager, this);
               this.requestSyncer.start();
               this.awaitCompletion();
               this.requestSyncer.stop();
               this.resultCode = BaseTask.Status.DONE;
            } catch (Exception e) {
               ExceptionManager.handleCaughtException(e, SDKSection.J.getValue());
               decode('\uf2ad', 181, 19).intern();
            }
         } else {
            decode('\0', 60, 39).intern();

            try {
               // The folder lives in the storage directory under an MD5-derived name, with a limit
               // of 10485760 (10 × 1024 × 1024).
               this.requestFolder = new BaseRestrictedFolder<>(new File(AppInfo.getStorageDir(this.getContext()), SecureUtility.md5(decode('\ue401', 99, 3).intern())), 10485760L);
               // Must be assigned before the request is queued, because RetryCallback reads this
               // buffer from the task to update or delete its keys.
               this.pendingRequests = this.collectPendingRequests();
               if (this.pendingRequests != null && !this.pendingRequests.isEmpty()) {
                  this.networkManager.start(this.getContext());
                  String url = this.pendingRequests.getUrl();
                  // The URL is read before finish is called, and finish returns the body that is
                  // sent.
                  String payload = this.pendingRequests.finish();
                  decode('\0', 374, 56).intern();
                  IRequest request = RequestFactory.buildGzipPost(url, payload, new RetryCallback(this));
                  this.networkManager.addToRequestQueue(request, decode('\0', 102, 21).intern());
                  // On this path only RetryCallback sets the result, so a timeout here leaves
                  // RETRY.
                  this.awaitCompletion();
               } else {
                  // Having nothing to send counts as a completed sync.
                  this.resultCode = BaseTask.Status.DONE;
               }
            } catch (Exception e) {
               ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
               decode('\0', 123, 24).intern();
            }
         }
      }

      decode('\0', 35, 12).intern();
      if (this.resultCode == BaseTask.Status.DONE) {
         decode('\0', 47, 7).intern();
      } else {
         decode('\0', 54, 6).intern();
      }

      return this.resultCode;
   }

   // Fills the table that decode() reads its characters from.
   public static void loadStringTable() {
      cipherKey = 1814680549819334107L;
      char[] table = new char[528];
      StringUtils.decodeChars("", "ISO-8859-1", table, 0, 528);
      cipherTable = table;
   }

   /**
    * Character i is the table entry at offset + i XORed with i × cipherKey and with key, cut to 16
    * bits; offset + length must not exceed the 528-entry table.
    */
   private static String decode(char key, int offset, int length) {
      char[] chars = new char[length];
      int i = 0;

      while(i < length) {
         chars[i] = (char)(int)(cipherTable[offset + i] ^ i * cipherKey ^ key);
         ++i;
      }

      return new String(chars);
   }
}
