/*
 * Handles accelerometer events for MobilityService. For sensor type 1 (Sensor.TYPE_ACCELEROMETER)
 * with at least three values, the sample is added to the activity window, which is cleared after a
 * long gap, and is optionally written to a raw data log. Classification runs once a configured
 * interval has passed, and the sample is also fed to an active recording session. The listener
 * also measures how often samples arrive, in batches of 20, to derive an average interval and a
 * decimation factor, and forwards every Nth sample to access$6000. Shared state lives in the
 * ServiceState returned by access$2400 and the configuration object returned by access$6100.
 */
package fenronor.pd.service;

import fenronor.pd.internal.AccelerometerSample;
import fenronor.pd.internal.ActivityState;
import fenronor.pd.internal.ClassificationResult;
import fenronor.pd.internal.EventLogger;
import fenronor.pd.internal.LocationSensor;
import fenronor.pd.internal.MotionSensor;
import fenronor.pd.internal.PairCipher;
import fenronor.pd.internal.RawDataLog;
import fenronor.pd.internal.RecordingSession;
import fenronor.pd.internal.SampleWindow;
import fenronor.pd.internal.SensorHub;
import fenronor.pd.internal.ServiceState;
import fenronor.pd.service.activityclassification.IActivityClassification;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.util.Log;

/**
 * Bound to one MobilityService, whose accessor methods supply all the state this listener reads
 * and writes.
 */
final class MobilityService$10 implements SensorEventListener {
    /**
     * The four key chars are passed together to PairCipher.decryptPair for every pair of input
     * chars in decode.
     */
    private static char key2 = '\uc8e5';
    private static char key1 = '\u68fc';
    private static char key3 = '\u5a43';
    private static char key0 = '\ub909';
    private static int flowState = 1;
    private static int flowCounter;
    private MobilityService service;

    MobilityService$10(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    // Decodes an obfuscated string constant; the first decoded char holds the length.
    private static String decode(String s) {
        Object o = s;
        if ((s != null ? 63 : 16) == 63) {
            int step = flowState + 123;
            flowCounter = step % 128;
            int parity = step % 2;
            o = s.toCharArray();
        }
        char[] chars = (char[]) o;
        // The input is decoded two chars at a time, so its length must be even; an odd length
        // makes chars[next] throw.
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; (i < chars.length ? 23 : 49) == 23; i += 2) {
            pair[0] = chars[i];
            int next = i + 1;
            pair[1] = chars[next];
            PairCipher.decryptPair(pair, key0, key1, key2, MobilityService$10.key3);
            decoded[i] = pair[0];
            decoded[next] = pair[1];
        }
        // The first decoded char holds the result length, and the string is taken from index 1
        // onward; for example, a value of 5 yields decoded[1] through decoded[5]. A length larger
        // than what is available throws StringIndexOutOfBoundsException.
        char length = decoded[0];
        String result = new String(decoded, 1, length);
        int step = flowState + 45;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            int trap = 23 / 0;
        }
        return result;
    }

    /**
     * Accuracy changes only advance the counter and otherwise have no effect.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        int step = flowCounter + 115;
        flowState = step % 128;
        int parity = step % 2;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int step = MobilityService$10.flowState + 75;
        MobilityService$10.flowCounter = step % 128;
        // Both parity branches reduce to getType() == 1. The length check guards the reads of
        // values[0..2]; any other event skips the whole method body.
        if ((step % 2 != 0 ? (event.sensor.getType() == 1 ? 0 : 1) == 0 : event.sensor.getType() == 1)
                && event.values.length >= 3) {
            long timestamp = event.timestamp;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Window updates happen only while this ActivityState is enabled. Any exception in
            // that part jumps to the log call below, and processing of the event continues.
            ActivityState activityState = MobilityService.access$4700(this.service);
            sampleAdded: {
                if ((activityState.enabled ? 29 : 49) == 29) {
                    Exception e;
                    failed: {
                        SampleWindow window;
                        try {
                            window = activityState.window;
                        } catch (Exception caught) {
                            e = caught;
                            break failed;
                        }
                        // Event timestamps are in nanoseconds, so dividing by 1E09 gives seconds;
                        // for example 5_000_000_000 ns becomes 5.0 s. The Double.isNaN result is
                        // discarded.
                        double nanos = timestamp;
                        Double.isNaN(nanos);
                        double seconds;
                        gapChecked: {
                            try {
                                seconds = nanos / 1E09;
                                // Samples older than 120 seconds are discarded.
                                if (!(seconds - window.lastTimestamp > 120.0)) {
                                    break gapChecked;
                                }
                            } catch (Exception caught) {
                                e = caught;
                                break failed;
                            }
                            int innerStep = MobilityService$10.flowCounter + 119;
                            MobilityService$10.flowState = innerStep % 128;
                            int innerParity = innerStep % 2;
                            try {
                                // Both branches clear the same four parallel lists, which keeps
                                // their lengths equal.
                                if ((innerParity == 0 ? 1 : 0) != 1) {
                                    window.xValues.clear();
                                    window.yValues.clear();
                                    window.zValues.clear();
                                    window.timestamps.clear();
                                } else {
                                    window.xValues.clear();
                                    window.yValues.clear();
                                    window.zValues.clear();
                                    window.timestamps.clear();
                                    int length = ((Object[]) null).length;
                                }
                            } catch (Exception caught) {
                                e = caught;
                                break failed;
                            }
                            int afterStep = MobilityService$10.flowState + 71;
                            MobilityService$10.flowCounter = afterStep % 128;
                            int afterParity = afterStep % 2;
                        }
                        try {
                            // lastTimestamp is set before the append so that the next gap check
                            // measures from this sample. The four lists grow together, so each
                            // index refers to one sample.
                            window.lastTimestamp = seconds;
                            window.xValues.add((double) x);
                            window.yValues.add((double) y);
                            window.zValues.add((double) z);
                            window.timestamps.add(seconds);
                            break sampleAdded;
                        } catch (Exception caught) {
                            e = caught;
                        }
                    }
                    // The sample is dropped and the stack trace is logged under GENERAL; the raw
                    // logging and classification steps below still run.
                    EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            new StringBuilder()
                            .append(ActivityState.decode("")
                            .intern()).append(Log.getStackTraceString(e)).toString());
                }
            }
            // A raw line is written only when both flags are set, with the timestamp converted
            // from nanoseconds to milliseconds by dividing by 1_000_000.
            if (MobilityService.access$6100().rawLoggingEnabled && MobilityService.access$6100().accelerometerRawLoggingEnabled) {
                Context context = MobilityService.appContext;
                RawDataLog.write(decode("").intern(),
                        new StringBuilder().append(timestamp / 1000000L).append(decode("").intern()).append(x)
                        .append(decode("").intern()).append(y).append(decode("").intern()).append(z)
                        .toString());
            }
            // A zero lastClassificationTime marks the first event, which only sets the baseline
            // and triggers no classification.
            if (MobilityService.access$2400().lastClassificationTime == 0L) {
                int innerStep = MobilityService$10.flowCounter + 45;
                MobilityService$10.flowState = innerStep % 128;
                if (innerStep % 2 == 0) {
                    MobilityService.access$2400().lastClassificationTime = event.timestamp;
                    int trap = 56 / 0;
                } else {
                    MobilityService.access$2400().lastClassificationTime = event.timestamp;
                }
                int afterStep = MobilityService$10.flowState + 55;
                MobilityService$10.flowCounter = afterStep % 128;
                int afterParity = afterStep % 2;
            } else if ((event.timestamp - MobilityService.access$2400().lastClassificationTime) / 1000000L
                    > MobilityService.access$6100().classificationIntervalMs) {
                // Classification runs when more than classificationIntervalMs milliseconds have
                // passed. For example, with an interval of 5000, a last time of 1_000_000_000 ns
                // and a current time of 7_000_000_000 ns, the gap is 6000 ms, which exceeds 5000.
                ActivityState classifyingState = MobilityService.access$4700(this.service);
                classified: {
                    if ((classifyingState.enabled ? 1 : 0) == 1) {
                        Exception e;
                        classifyFailed: {
                            try {
                                // The classifier's result is copied into the state and the
                                // auxiliary score and weight are reset to 0. A null result or null
                                // probabilities leaves the activity unchanged.
                                classifyingState.window.classify();
                                ClassificationResult result = classifyingState.window.result;
                                if (result == null) {
                                    break classified;
                                }
                                classifyingState.bestIndex = result.bestIndex;
                                classifyingState.probabilities = result.probabilities;
                                classifyingState.details = result.details;
                                classifyingState.auxiliaryScore = 0.0;
                                classifyingState.auxiliaryWeight = 0.0;
                                if (classifyingState.probabilities == null) {
                                    break classified;
                                }
                            } catch (Exception caught) {
                                e = caught;
                                break classifyFailed;
                            }
                            int innerStep = MobilityService$10.flowCounter + 1;
                            MobilityService$10.flowState = innerStep % 128;
                            int innerParity = innerStep % 2;
                            try {
                                if (innerParity == 0) {
                                    int bestIndex = classifyingState.bestIndex;
                                    int trap = 84 / 0;
                                    if (bestIndex < 0) {
                                        classifyingState.currentActivity = IActivityClassification.Activity.NONE;
                                        classifyingState.confidence = 0.0;
                                        break classified;
                                    }
                                } else if (classifyingState.bestIndex < 0) {
                                    // A negative bestIndex means no activity was found, so the
                                    // state becomes NONE with confidence 0 while lastActivity
                                    // keeps its previous value.
                                    classifyingState.currentActivity = IActivityClassification.Activity.NONE;
                                    classifyingState.confidence = 0.0;
                                    break classified;
                                }
                                // bestIndex indexes both the probabilities array and the
                                // activities list, so the two must stay aligned. lastActivity is
                                // updated only here, so it holds the last non-NONE result.
                                classifyingState.confidence = classifyingState.probabilities[classifyingState.bestIndex];
                                classifyingState.currentActivity = classifyingState.activities.get(classifyingState.bestIndex);
                                classifyingState.lastActivity = classifyingState.currentActivity;
                                break classified;
                            } catch (Exception caught) {
                                e = caught;
                            }
                        }
                        EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                new StringBuilder()
                                .append(ActivityState.decode("")
                                .intern()).append(Log.getStackTraceString(e)).toString());
                    }
                }
                // The timestamp is reset whether classification succeeded, failed, returned
                // nothing or was disabled, so the next attempt always waits a full interval.
                MobilityService.access$2400().lastClassificationTime = event.timestamp;
            }
            // The time is captured before the recording and rate work and is passed to access$4100
            // at the end.
            long nanoTime = System.nanoTime();
            // Samples are recorded only while access$5200 returns true, a session exists and its
            // buffer reports recording; otherwise they are ignored.
            if ((MobilityService.access$5200(this.service) ? 1 : 0) == 1 && MobilityService.access$5600(this.service) != null) {
                RecordingSession session = MobilityService.access$5600(this.service);
                double sampleX = event.values[0];
                double sampleY = event.values[1];
                double sampleZ = event.values[2];
                long timeMs = event.timestamp / 1000000L;
                if (session.buffer.isRecording()) {
                    SensorHub hub = session.sensorHub;
                    AccelerometerSample sample = new AccelerometerSample(sampleX, sampleY, sampleZ, timeMs);
                    // Each recorded sample is enriched with the latest motion level, state and
                    // confidence and with the location speed and accuracy. The casts require the
                    // registry to hold a MotionSensor and a LocationSensor under these keys.
                    MotionSensor motionSensor = (MotionSensor) hub.manager.registry.sensors.get(SensorType.MOTION);
                    sample.motionLevel = motionSensor.level;
                    sample.motionState = motionSensor.state;
                    sample.motionConfidence = motionSensor.confidence;
                    LocationSensor locationSensor = (LocationSensor) hub.manager.registry.sensors.get(SensorType.LOCATION);
                    sample.speed = locationSensor.speed;
                    sample.accuracy = locationSensor.accuracy;
                    session.buffer.addSample(sample, timeMs);
                }
            }
            // elapsedRealtime gives milliseconds since boot, which is not affected by wall-clock
            // changes, so intervals stay consistent.
            MobilityService.access$2400().currentSampleTime = SystemClock.elapsedRealtime();
            // A previousSampleTime of -1 marks that no earlier sample exists, so the first sample
            // adds no interval.
            if ((MobilityService.access$2400().previousSampleTime != -1L ? 1 : 0) == 1) {
                MobilityService.access$2400().intervalSum += MobilityService.access$2400().currentSampleTime - MobilityService.access$2400().previousSampleTime;
                MobilityService.access$2400().intervalCount++;
            }
            // After 20 intervals the average is computed. For example, a sum of 400 ms gives an
            // average of 20 ms, and round(1000/20) gives a logged rate of 50.
            if (MobilityService.access$2400().intervalCount == 20) {
                long count = MobilityService.access$2400().intervalCount;
                // The previous average is read before it is overwritten, so the decimation below
                // is based on the batch before this one.
                long previousAverage = MobilityService.access$2400().averageInterval;
                // count is always 20 at this point, so this branch always runs.
                if (count > 0L) {
                    MobilityService.access$2400().averageInterval = MobilityService.access$2400().intervalSum / count;
                    if ((MobilityService.access$6100().sampleRateLoggingEnabled ? 24 : 1) != 1) {
                        if (MobilityService.access$2400().averageInterval > 0L) {
                            int round = Math.round(1000.0F / MobilityService.access$2400().averageInterval);
                            MobilityService.access$6100().sampleRateSum += (long) round;
                            MobilityService.access$6100().sampleRateCount++;
                            EventLogger.getInstance().log(ServiceLoggingSettings.LogType.SAMPLE_RATE,
                                    decode("").intern(),
                                    new StringBuilder().append(round).append(decode("").intern())
                                    .toString(),
                                    decode("")
                                    .intern(), Float.valueOf(MobilityService.access$2400().averageInterval));
                        } else {
                            // An average of 0 ms, which is possible because of integer division,
                            // is logged without a rate.
                            EventLogger.getInstance().log(ServiceLoggingSettings.LogType.SAMPLE_RATE,
                                    decode("").intern(),
                                    decode("").intern());
                        }
                    }
                }
                // The sum and count are reset so that each batch of 20 intervals is measured on
                // its own.
                MobilityService.access$2400().intervalSum = 0L;
                MobilityService.access$2400().intervalCount = 0;
                if (previousAverage > 0L) {
                    ServiceState state = MobilityService.access$2400();
                    // 200L / previousAverage is integer division done before the conversion to
                    // double, so the +0.5 only rounds a whole number. For example, 20 gives 10 and
                    // 30 gives 6, while an average above 200 gives 0.
                    double ratio = 200L / previousAverage;
                    Double.isNaN(ratio);
                    state.sampleDecimation = (int) (ratio + 0.5);
                }
            }
            // maxSampleGap keeps the largest interval seen between two samples, and only once a
            // positive previous time exists.
            if ((MobilityService.access$2400().previousSampleTime > 0L ? 1 : 0) != 0 && MobilityService.access$2400().currentSampleTime
                    - MobilityService.access$2400().previousSampleTime > MobilityService.access$6100().maxSampleGap) {
                int innerStep = MobilityService$10.flowCounter + 73;
                MobilityService$10.flowState = innerStep % 128;
                int innerParity = innerStep % 2;
                MobilityService.access$6100().maxSampleGap = MobilityService.access$2400().currentSampleTime - MobilityService.access$2400().previousSampleTime;
            }
            // The current time becomes the previous time so that the next event measures its own
            // interval.
            MobilityService.access$2400().previousSampleTime = MobilityService.access$2400().currentSampleTime;
            MobilityService.access$2400().decimationCounter++;
            // One sample in every sampleDecimation is forwarded; with a value of 10 that is every
            // tenth sample. A value of 0 or 1 forwards every sample.
            if (MobilityService.access$2400().decimationCounter >= MobilityService.access$2400().sampleDecimation) {
                MobilityService.access$2400().decimationCounter = 0;
                MobilityService.access$2400().lastAccelTimestamp = event.timestamp;
                MobilityService.access$2400().lastAccelX = event.values[0];
                MobilityService.access$2400().lastAccelY = event.values[1];
                MobilityService.access$2400().lastAccelZ = event.values[2];
                MobilityService.access$6000()
                        .onAccelerometerSample(this.service, MobilityService.access$2400().lastAccelX, MobilityService.access$2400().lastAccelY,
                        MobilityService.access$2400().lastAccelZ);
            }
            MobilityService.access$4100(nanoTime);
            return;
        }
    }
}
