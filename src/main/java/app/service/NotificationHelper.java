/*
 * Builds the ongoing notification that keeps a service in the foreground. buildNotification picks
 * a builder for the Android version and sets the icons, the text and a tap action that broadcasts
 * to NotificationClickReceiver. On newer versions it also registers a low-importance channel, and
 * it marks the result as not clearable. startForegroundNotification passes that notification to
 * startForeground. The displayed time is fixed at construction, so rebuilding with new text keeps
 * the same timestamp.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import luo.service.NotificationClickReceiver;
import luo.speedometergpspro.R;

public class NotificationHelper {
    public Service service;
    public long startTime = 0;
    public NotificationManager notificationManager = null;
    public NotificationHelper(Service service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        startTime = System.currentTimeMillis();
    }

    public final Notification buildNotification(Context context, String title, String content, String channelId, String channelName) {
        Context applicationContext = context.getApplicationContext();
        NotificationCompat.Builder notificationBuilder = null;
        Bitmap largeIcon;
        // From Android O on, a notification must name a channel. Older versions get a null channel
        // and a low priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(applicationContext, channelId);
        }
        else {
            notificationBuilder = new NotificationCompat.Builder(applicationContext, (String) null);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_satellite_uplink);
        }
        else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // decodeResource can return null; in that case null is passed to setLargeIcon below.
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        if (largeIcon != null) {
            // shrink the large icon to the allowed size on older versions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                Resources res = applicationContext.getResources();
                int largeIconWidth = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
                int largeIconHeight = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
                if (largeIcon.getWidth() > largeIconWidth || largeIcon.getHeight() > largeIconHeight) {
                    // Both sides are scaled by the smaller ratio, so the icon fits both limits and
                    // keeps its aspect ratio; Math.max(1, ...) avoids dividing by zero. For
                    // example, a 128x96 icon with 64x64 limits gives ratios 0.5 and 0.67, so the
                    // factor is 0.5 and the result is 64x48.
                    double shrinkFactor = Math.min((double) largeIconWidth / Math.max(1, largeIcon.getWidth()), (double) largeIconHeight / Math.max(1, largeIcon.getHeight()));
                    largeIcon = Bitmap.createScaledBitmap(largeIcon, (int)Math.ceil(largeIcon.getWidth() * shrinkFactor), (int)Math.ceil(largeIcon.getHeight() * shrinkFactor), true);
                }
            }
        }
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        notificationBuilder.setWhen(startTime);
        notificationBuilder.setOngoing(true);
        Intent intent = new Intent(applicationContext, NotificationClickReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across rebuilds and
        // replaces its extras instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = notificationBuilder.build();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this step
            // can run on every build.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = notificationBuilder.build();
        }

        if (notification != null) {
            // Together with setOngoing, this flag keeps the notification from being removed when
            // the user clears all notifications.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    public void startForegroundNotification(int notifyId, String title, String content, String channelId, String channelName) {
        // The service itself serves as the context for building the notification.
        service.startForeground(notifyId, buildNotification(service, title, content, channelId, channelName));
    }
}
