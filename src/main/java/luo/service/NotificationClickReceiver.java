/*
 * Handles a notification tap by bringing the topmost activity in ActivityRegistry to the front, or
 * opening the named splash class when the registry returns none.
 */
package luo.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import luo.app.ActivityRegistry;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent broadcastIntent) {
        Intent intent = new Intent();

        String className = "";
        Activity topActivity = ActivityRegistry.getInstance().peek();
        if (topActivity != null) {
            className = topActivity.getComponentName().getClassName();
        } else {
            className = "luo.speedometergps.SplashActivity";
        }
        intent.setComponent(new ComponentName(context.getPackageName(), className));

        // REORDER_TO_FRONT reuses a running instance instead of stacking a new one. NEW_TASK is
        // needed because the start comes from a receiver context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
