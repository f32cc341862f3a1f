/*
 * Success callback that only counts down its latch, which ends getResultCode's wait of up to ten
 * seconds for the network manager to start.
 */
package com.selrotor;

import com.selrotor.core.async.SuccessCallback;

import java.util.concurrent.CountDownLatch;

public final class LatchCallback extends SuccessCallback {
   private ContentSyncTask owner;
   private CountDownLatch latch;

   public LatchCallback(ContentSyncTask refClass, CountDownLatch latch) {
      this.owner = refClass;
      this.latch = latch;
   }

   @Override
   public final void onFinished(Object result) {
      this.latch.countDown();
   }
}
