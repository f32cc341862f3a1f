/*
 * Stand-in for a service of the Huq SourceKit SDK (not served): AnalyticsLogger.scheduleIdJob
 * starts it before Lollipop in place of HIIdJobService; it stops itself at once.
 */
package io.huq.sourcekit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HIIdService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
