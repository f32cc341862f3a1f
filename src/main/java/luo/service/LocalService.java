/*
 * Runs a foreground service whose background thread turns the shared GPS tracker's latest fix into
 * stored track points and running statistics, then refreshes the ongoing notification. onCreate
 * takes the tracker, the track statistics holder and the speed-history array from the shared
 * settings object, then starts the thread. onStartCommand turns locating on or off from an intent
 * extra. onDestroy stops locating, asks the thread to stop and leaves the foreground state. The
 * thread copies the holder's values, computes new ones, and writes them back inside a block
 * synchronized on that holder.
 */
package luo.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import app.utils.AppHelper;
import app.base.SpeedUnit;
import app.gps.GpsTracker;
import app.service.LocaleService;
import app.service.NotificationHelper;
import app.track.TrackPoint;
import app.track.TrackStats;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

import luo.app.App;
import luo.speedometergpspro.R;

public class LocalService extends LocaleService {
    public static final String tag = LocalService.class.getSimpleName();
    public SpeedUpdateThread updateThread;
    public GpsTracker gpsData;
    public SpeedUnit appSettings;

    public List<TrackPoint> positions;
    public TrackStats statsHolder;
    /**
     * Largest value in speedHistory after the latest shift, in km/h; it is also copied to
     * appSettings.maxSpeedKmh.
     */
    public float maxSpeed;
    /**
     * Current speed from the previous pass. The distance test counts a step if either this value
     * or the new reading is above zero.
     */
    public float currentSpeed;
    /**
     * Same array object as appSettings.speedHistory, so every shift made here shows wherever that
     * array is read.
     */
    public float[] speedHistory;
    public int historySize;

    public Resources resources;
    public String backgroundText;
    public String pausedText;
    public String gpsDisabledText;
    public String signalNormalText;
    public String searchingText;
    public String backgroundTitle;
    public String appName;

    public NotificationHelper notificationHelper;
    public DecimalFormat speedFormat = new DecimalFormat();

    /**
     * Wall-clock time truncated to the whole second by the update thread; it is stamped onto every
     * new track point.
     */
    public long currentTime;
    public long pauseStartTime;
    /**
     * Set when a pause is first seen. Cleared once the paused span has been added to the holder's
     * pauseTime after tracking resumes.
     */
    public boolean resumePending = false;
    /**
     * True while the previous pass saw tracking unpaused, so the pause branch records its start
     * only once per pause.
     */
    public boolean tracking = true;

    // starts the service, as a foreground service from Android O on
    public static void startService(Context context, boolean setupGps) {
        Intent intent = new Intent(context, LocalService.class);
        // Read by onStartCommand to decide whether to start recording or stop locating.
        intent.putExtra("turn_on_gps", setupGps);

        // From Android O on, startForegroundService requires the service to call startForeground
        // soon after it starts, which onCreate does through startForegroundNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appSettings = App.instance.getMapManager();

        resources = getResources();
        appName = resources.getString(R.string.app_name);
        backgroundText = resources.getString(R.string.background);
        backgroundTitle = resources.getString(R.string.background);
        pausedText = resources.getString(R.string.paused);
        gpsDisabledText = resources.getString(R.string.GPS_is_disabled);
        signalNormalText = resources.getString(R.string.Satellite_signal_is_normal);
        searchingText = resources.getString(R.string.Searching_Satellite);

        // turn on foreground notification
        notificationHelper = new NotificationHelper(this);
        // The id 1314 is reused by the thread's notify and cancel calls, so each update replaces
        // this notification.
        notificationHelper.startForegroundNotification(1314,
                appName, backgroundText, backgroundTitle, backgroundText);

        // retrieve cached objects
        gpsData = appSettings.getGpsTracker();
        gpsData.reset();
        statsHolder = appSettings.getTrackStats();
        // Same list that the thread appends to through statsHolder.segments, so its size grows
        // with each stored point.
        positions = statsHolder.segments;
        speedHistory = appSettings.speedHistory;
        historySize = speedHistory.length;

        // start speed update thread
        if (updateThread == null) {
            updateThread = new SpeedUpdateThread(500);
            updateThread.start();
        }

        AppHelper.printPair(tag, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // tell GPS Tracker to stop locating
        gpsData.stopLocating();

        // stop update thread
        if (updateThread != null) {
            // The thread sees the flag at its next loop check, after its current pass and sleep,
            // and then cancels the notification itself. Dropping the reference lets a later
            // onCreate start a fresh thread.
            updateThread.stopRequested = true;
            updateThread = null;
        }

        // stop foreground notification
        notificationHelper.service.stopForeground(true);

        AppHelper.printPair(tag, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the GPS switch and leaves locating as it was.
        if (intent != null) {
            boolean turnOnGps = intent.getBooleanExtra("turn_on_gps", false);
            if (turnOnGps)
                gpsData.checkAndStartRecord();
            else
                gpsData.stopLocating();
        }

        AppHelper.printPair(tag, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);

        AppHelper.printPair(tag, "onUnbind");
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients only start and stop the service.
        return null;
    }

    public class SpeedUpdateThread extends Thread {
        public boolean stopRequested = false;
        public int intervalMillis = 1000;

        public SpeedUpdateThread(int interval) {
            this.intervalMillis = interval;
        }

        @Override
        public void run() {
            while (!stopRequested) {
                long timeNow = System.currentTimeMillis();
                // Truncating to whole seconds turns 12345678 into 12345000. With the 500 ms
                // interval, two passes usually fall in the same second, and the lastTime check
                // skips the second one.
                timeNow = (timeNow / 1000) * 1000;
                LocalService.this.currentTime = timeNow;

                if (timeNow != statsHolder.lastTime) {
                    statsHolder.lastTime = timeNow;

                    if (!appSettings.paused) {
                        tracking = true;

                        // Works on local copies of the holder's values and writes them all back
                        // together in the synchronized block at the end.
                        long statsDuration = statsHolder.duration;
                        long statsStartTime = statsHolder.startTime;
                        long statsPauseTime = statsHolder.pauseTime;
                        float statsAltitude = statsHolder.maxAltitude;
                        // The holder's minAltitude field carries the current speed here; the same
                        // field is written back below.
                        float statsCurrentSpeed = statsHolder.minAltitude;
                        float statsMaxSpeed = statsHolder.maxSpeed;
                        float statsTotalDistance = statsHolder.totalDistance;
                        float statsAvgSpeed = statsHolder.avgSpeed;
                        // lastSegment is a pending point: the most recent reading that was not
                        // stored because it lay too close to the last stored point.
                        TrackPoint lastPosition = statsHolder.lastSegment;

                        // The holder's paused flag is set when the first point starts a recording,
                        // and only then are totals recomputed. Example: the pause is seen at
                        // 100000 and tracking resumes at 130000, so 30000 is added to pauseTime
                        // and duration is now minus start minus pauseTime.
                        if (statsHolder.paused) {
                            if (resumePending) {
                                statsPauseTime += timeNow - pauseStartTime;
                                resumePending = false;
                            }
                            statsDuration = timeNow - statsStartTime - statsPauseTime;
                        }

                        TrackPoint trackPoint = null;
                        float statsSpeed;

                        // change speedometer values, UI values, lastLoc values
                        if (gpsData.hasFix) {
                            if (gpsData.hasReceivedLocation) {
                                double newLat = gpsData.latitude;
                                double newLon = gpsData.longitude;
                                statsAltitude = gpsData.altitude;
                                statsSpeed = gpsData.speed;
                                int count = positions.size();
                                if (count > 0) {
                                    double lastLat = positions.get(count - 1).latLng.latitude;
                                    double lastLon = positions.get(count - 1).latLng.longitude;
                                    double moveLat;
                                    double moveLon;
                                    // Distance is measured from the pending point when there is
                                    // one, otherwise from the last stored point. Every reading
                                    // therefore adds its own step, even when it is not stored.
                                    if (lastPosition != null) {
                                        moveLat = lastPosition.latLng.latitude;
                                        moveLon = lastPosition.latLng.longitude;
                                    } else {
                                        moveLat = lastLat;
                                        moveLon = lastLon;
                                    }
                                    // A step adds to the total only when the new reading or the
                                    // previous pass's speed is above zero, so readings taken while
                                    // both are zero add no distance.
                                    if (statsSpeed > 0 || currentSpeed > 0) {
                                        statsTotalDistance += AppHelper.calcDistance(moveLat, moveLon, newLat, newLon);
                                    }
                                    TrackPoint point = new TrackPoint(new LatLng(newLat, newLon), statsAltitude, statsSpeed, statsTotalDistance, statsDuration, currentTime);
                                    // A new top speed is stored whatever the distance, and it
                                    // clears the pending point.
                                    if (statsSpeed > statsMaxSpeed) {
                                        statsMaxSpeed = statsSpeed;
                                        lastPosition = null;
                                        trackPoint = point;
                                    } else {
                                        double move = AppHelper.calcDistance(lastLat, lastLon, newLat, newLon);
                                        // The point stays pending when it lies less than
                                        // minDistance from the last stored point, which includes a
                                        // NaN distance. A minDistance of -1 instead needs either
                                        // speed above zero and a move of at least 15 in
                                        // calcDistance's units. Example: with minDistance 10, a
                                        // move of 8 stays pending and a move of 12 is stored.
                                        double minDistance = appSettings.minDistance;
                                        // too close to the last stored point: keep it only as the pending position
                                        if (!(move >= minDistance)
                                                || minDistance == -1.0 && (!(statsSpeed > 0.0f) && !(currentSpeed > 0.0f) || !(move >= 15.0))) {
                                            lastPosition = point;
                                        } else {
                                            lastPosition = null;
                                            trackPoint = point;
                                        }
                                    }
                                    // The current speed takes the new reading, and statsSpeed
                                    // falls back to the stored average until it is recomputed
                                    // below.
                                    statsCurrentSpeed = statsSpeed;
                                    statsSpeed = statsAvgSpeed;
                                } else {
                                    // first point of the track starts the recording
                                    TrackPoint point = new TrackPoint(new LatLng(newLat, newLon), statsAltitude, statsSpeed, 0.0f, 0L, currentTime);
                                    // Starts a recording. It clears pause bookkeeping, sets the
                                    // holder's paused flag so later passes update totals, zeroes
                                    // distance and duration, and takes this second as the start
                                    // time.
                                    resumePending = false;
                                    synchronized (statsHolder) {
                                        statsHolder.paused = true;
                                        statsCurrentSpeed = statsSpeed;
                                        statsMaxSpeed = statsCurrentSpeed;
                                        statsStartTime = currentTime;
                                        lastPosition = null;
                                        statsTotalDistance = 0.0f;
                                        statsDuration = 0L;
                                        trackPoint = point;
                                    }
                                }
                            } else {
                                // A fix without a new location keeps the speeds read from the
                                // holder.
                                statsSpeed = statsAvgSpeed;
                            }

                            // shift the speed history and append the current speed in km/h
                            maxSpeed = 0;
                            // Shifts left while tracking the maximum, so no second pass is needed.
                            // Example: history [10, 20, 30] with a current speed of 5 gives [20,
                            // 30, 18] and maxSpeed 30.
                            for (int j = 0; j < historySize - 1; j++) {
                                speedHistory[j] = speedHistory[j + 1];
                                if (maxSpeed < speedHistory[j])
                                    maxSpeed = speedHistory[j];
                            }
                            speedHistory[historySize - 1] = statsCurrentSpeed * 3.6f;
                            if (maxSpeed < speedHistory[historySize - 1])
                                maxSpeed = speedHistory[historySize - 1];

                            appSettings.maxSpeedKmh = maxSpeed;
                            currentSpeed = statsCurrentSpeed;
                        } else {
                            // Without a fix the current speed reads zero and the history is left
                            // untouched.
                            statsSpeed = statsAvgSpeed;
                            statsCurrentSpeed = 0.0f;
                        }

                        // Average speed is distance over whole seconds, capped at the top speed. A
                        // duration under one second uses 1 to avoid division by zero. Example: 450
                        // over 90500 ms gives 450 / 90 = 5.
                        if (statsDuration > 0) {
                            long seconds = statsDuration / 1000;
                            if (seconds == 0) {
                                seconds = 1;
                            }
                            statsSpeed = statsTotalDistance / seconds;
                            if (statsSpeed > statsMaxSpeed) {
                                statsSpeed = statsMaxSpeed;
                            }
                        }

                        synchronized (statsHolder) {
                            // Values are written back, and the point is appended to both the
                            // segment list and the LatLng list, only while a recording is active.
                            // Readings taken before the first point are dropped.
                            if (statsHolder.paused) {
                                statsHolder.startTime = statsStartTime;
                                statsHolder.endTime = currentTime;
                                statsHolder.duration = statsDuration;
                                statsHolder.pauseTime = statsPauseTime;
                                statsHolder.minAltitude = statsCurrentSpeed;
                                statsHolder.avgSpeed = statsSpeed;
                                statsHolder.maxSpeed = statsMaxSpeed;
                                statsHolder.totalDistance = statsTotalDistance;
                                statsHolder.maxAltitude = statsAltitude;
                                statsHolder.lastSegment = lastPosition;

                                if (trackPoint != null) {
                                    statsHolder.segments.add(trackPoint);
                                    statsHolder.points.add(trackPoint.latLng);
                                }
                            }
                        }
                    } else if (tracking) {
                        // First pass after pausing: it records when the pause began, and the
                        // resume branch above turns that into paused time.
                        tracking = false;
                        pauseStartTime = timeNow;
                        resumePending = true;
                    }

                    // Status priority is paused, then GPS off, then fix, then searching, so the
                    // appName default is always replaced.
                    String text = appName;
                    if (appSettings.paused) {
                        text = pausedText;
                    } else if (!gpsData.isGpsEnabled()) {
                        text = gpsDisabledText;
                    } else if (gpsData.hasFix) {
                        text = signalNormalText;
                    } else {
                        text = searchingText;
                    }

                    // Built from the holder's stored values, so the text keeps showing totals
                    // while paused.
                    long totalTime = statsHolder.duration / 1000;
                    String durationText = AppHelper.formatDuration(totalTime);

                    // The shared DecimalFormat gets a new pattern before each use. Distance is
                    // divided by 1000 and speed multiplied by 3.6 before the unit scale is
                    // applied.
                    speedFormat.applyPattern("0.000");
                    String distanceText = speedFormat.format(statsHolder.totalDistance / 1000.0f * appSettings.distanceScale) + appSettings.distanceUnitLabel;

                    speedFormat.applyPattern("0.00");
                    // The speed text reads the tracker's speed field directly, not the filtered
                    // current speed.
                    String speedText = speedFormat.format(gpsData.speed * 3.6f * appSettings.speedScale) + appSettings.speedUnitLabel;

                    // update notification
                    Notification notification = notificationHelper.buildNotification(notificationHelper.service, text,
                            durationText + " , " + distanceText + " , " + speedText,
                            backgroundTitle, backgroundText);
                    notificationHelper.notificationManager.notify(1314, notification);
                }

                try {
                    // An interrupted or failed sleep is ignored, and the loop goes on to its next
                    // check.
                    Thread.sleep(intervalMillis);
                } catch (Exception e) {
                    // problem with sleep.
                }
            }

            // Once stopped, the thread removes the notification it kept updating.
            notificationHelper.notificationManager.cancel(1314);
        }
    }
}
