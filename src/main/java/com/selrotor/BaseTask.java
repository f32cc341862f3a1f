/*
 * Runs one scheduled job for an SDK and decides whether it may run at all. onRunJob wires an
 * Android environment into the shared SdkSettings, copies any stored referrer into the settings
 * and forces the API 14 job backend, stamps a timestamp and renames the worker thread. It then
 * skips the run if the tag's last success falls inside a window derived from the interval and
 * flex, or if a run for the tag started within the last second. Otherwise runWithTelemetry calls
 * the subclass's getResultCode, records a telemetry event and turns the int code into a job
 * Result. Preference writes are flushed in a finally block, so every return path applies them.
 */
package com.selrotor;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.ISharedPreferences;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.TelemetryJobInfo;
import com.selrotor.core.util.TelemetryUtils;

import shared.text.builder.util.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class BaseTask extends Job {
    /**
     * Table and key read by decodeString; the static initializer fills them through initDecoder
     * before any instance code runs.
     */
    private static char[] decodeChars;
    private static long decodeKey;
    /**
     * Replaced at the start of every onRunJob; it is null until the first run, and getJobContext
     * returns it.
     */
    public PreferenceContext jobContext;

    static {
        initDecoder();
        new Logger();
    }

    @Override
    public Result onRunJob(Params params) {
        AndroidEnvironment environment = new AndroidEnvironment(getContext());
        jobContext = environment;
        SdkSettings settings = SdkSettings.getInstance();
        settings.setContext(environment);

        settings.setAppKey(SdkStatusReporter.getSdkVersionFromMeta(environment.getContext()));

        String referrer = environment.getPreferences().getString(decodeString('\uf765', 296, 19).intern(), null);

        boolean hasReferrer = referrer != null;
        // This is true only when API 14 is already allowed and the settings already hold a
        // referrer, so the block below runs whenever either one is missing.
        boolean referrerProcessed = JobConfig.isForceAllowApi14() && settings.getReferrer() != null;
        if (hasReferrer && !referrerProcessed) {
            // API 14 is allowed first and then forced before the referrer is stored, so a later
            // run that finds both already set skips this block.
            JobConfig.setForceAllowApi14(true);
            JobConfig.forceApi(JobApi.V_14);
            settings.setReferrer(referrer);
        }

        ISharedPreferences sharedPreferences = DeviceInfo.getSharedPreferences(jobContext.getContext());
        try {
            sharedPreferences.putLongValue(decodeString('\u8e63', 36, 4).intern(),
                    System.currentTimeMillis());

            // Renaming the thread is best effort: any Throwable is reported to the DC section and
            // the job goes on.
            try {
                Thread currentThread = Thread.currentThread();
                currentThread.getName();
                String newThreadName;
                if (getParams() != null && getParams().getTag() != null && getParams().getTag().length() > 0) {
                    newThreadName = getParams().getTag();
                    JobInfoRecord jobInfoRecord = DeviceInfo.getJobInfoRecord(getParams().getTag());
                    if (jobInfoRecord != null) {
                        // A job info record for the tag takes precedence, so its value becomes the
                        // thread name in place of the tag.
                        newThreadName = String.valueOf(jobInfoRecord.getValue());
                    }
                    currentThread.setName(String.format(decodeString('\u5240', 0, 3).intern(), newThreadName));
                    decodeString('\0', 3, 33).intern();
                }
            } catch (Throwable th) {
                ExceptionManager.handleCaughtException(th, SDKSection.DC.getValue());
            }
            // Both keys are per tag, and a missing key reads as 0, so a tag with no history gets a
            // timeSinceLastSuccess equal to now, which passes any window.
            long lastRun = sharedPreferences.getLong(getLastRunKey(), 0L);
            long lastSuccess = sharedPreferences.getLong(getLastSuccessKey(), 0L);
            decodeString('\u2bb7', 98, 11).intern();
            decodeString('\ub684', 109, 15).intern();
            long now = System.currentTimeMillis();
            long timeSinceLastSuccess = now - lastSuccess;
/**
 *  Checks if the current job is "run-too-often".
 *      Also takes into consideration various flex settings
 */
            boolean diff ;
            if (getParams().isPeriodic()) {
                // Checking proximity
                long interval = getParams().getIntervalMs();
                long flex = getParams().getFlexMs();
                // The window is interval minus twice the flex, unless that falls below flex, in
                // which case it is interval minus flex. For interval 60000 and flex 10000, 40000
                // is not below 10000, so the window is 40000. For interval 30000 and flex 12000,
                // 6000 is below 12000, so the window is 18000.
                diff = timeSinceLastSuccess < ((interval - 2 * flex < flex) ? (interval - flex) : (interval - 2 * flex));
            }else{
                // One-off jobs take interval and flex from their extras; a missing or non-positive
                // interval turns the proximity check off.
                PersistableBundleCompat bundle = params.getExtras();
                long interval = bundle.getLong(decodeString('\0', 203, 8).intern(), 0L);
                long flex = bundle.getLong(decodeString('\ub721', 211, 4).intern(), 0L);
                if(interval<=0) diff=false;
                else {
                    diff=timeSinceLastSuccess < ((interval - 2 * flex < flex) ? (interval - flex) : (interval - 2 * flex));
                }
            }
            // A skip reports SUCCESS but writes neither the last-run key nor the last-success key;
            // only the timestamp written above is stored.
            if (diff) {
                decodeString('\0', 124, 79).intern();
                getParams().getTag();
                decodeString('\ub0cc', 40, 29).intern();
                getParams().getTag();
                return Result.SUCCESS;
            }
  /**
   *  End of proximity checking
   */

            // As a sanity check, skip any job that recently ran.
            long aLongTimeAgo = now - TimeUnit.SECONDS.toMillis(1);
            // runWithTelemetry stores the start time and the code below resets it to 0 once the
            // run ends, so a recent nonzero value means a run for this tag started under a second
            // ago and has not finished.
            boolean justRan = lastRun > aLongTimeAgo;
            if (justRan) {
                decodeString('\ud36b', 215, 81).intern();
                getParams().getTag();
                decodeString('\ub0cc', 40, 29).intern();
                getParams().getTag();
                return Result.SUCCESS;
            }

            // Run the job, then clear the last-run marker and start the analytics service.
            Result result = runWithTelemetry(sharedPreferences);
            // Resetting to 0 means the just-ran check blocks only while a run is still in
            // progress.
            sharedPreferences.putLongValue(getLastRunKey(), 0L);
            AnalyticsService.start(getContext().getApplicationContext());
            return result;
        } finally {
            decodeString('\0', 69, 29).intern();
            sharedPreferences.applyAllValues();
        }
    }

    public final PreferenceContext getJobContext() {
        return jobContext;
    }

    /**
     * Subclasses do the work here and return a JobState code. SUCCESS and FAILURE map to the
     * matching results, and any other value reschedules; a throw is counted as FAILURE.
     */
    public abstract int getResultCode();

    @Override
    public void onReschedule(int newJobId) {
    }

    /**
     * Builds a per-tag key from a decoded prefix and the job tag, so each tag keeps its own
     * last-success time.
     */
    private String getLastSuccessKey() {
        StringBuilder append = new StringBuilder().append(getParams().getTag());
        return StringUtils.appendAndToString(decodeString('\u9a30', 323, 12), append);
    }


    /**
     * Builds the per-tag last-run key the same way, with a different prefix.
     */
    private String getLastRunKey() {
        StringBuilder append = new StringBuilder().append(getParams().getTag());
        return StringUtils.appendAndToString(decodeString('\uc604', 335, 10), append);
    }

    private Result runWithTelemetry(ISharedPreferences sharedPreferences) {
        long startTime = System.currentTimeMillis();
        // The last-run key and a second per-tag key both get the same start time before the
        // subclass runs.
        sharedPreferences.putLongValue(getLastRunKey(), startTime);
        StringBuilder append = new StringBuilder().append(getParams().getTag());
        sharedPreferences.putLongValue(StringUtils.appendAndToString(decodeString('\0', 315, 8), append), startTime);
        // FAILURE is the starting value, so a throw from getResultCode still leaves a defined code
        // for the telemetry and the switch.
        int i = JobState.FAILURE;
        try {
            i = getResultCode();
        } catch (Throwable th) {
            ExceptionManager.handleCaughtException(th, com.selrotor.SDKSection.DC.getValue());
            i = JobState.FAILURE;
        } finally {
            // The elapsed time covers only getResultCode and the preference writes above it.
            long time = System.currentTimeMillis() - startTime;
            JobInfoRecord jobInfoRecord = DeviceInfo.getJobInfoRecord(getParams().getTag());
            // A tag with no job info record has no number to report, so no telemetry is saved.
            if (jobInfoRecord != null) {
                TelemetryJobInfo jobInfo = new TelemetryJobInfo(i == JobState.SUCCESS, jobInfoRecord.getValue(), time);
                try {
                    TelemetryUtils.saveJobInfoEvent(TelemetryUtils.getTelemetryJobInfoPersistence(TelemetryUtils.getJobInfoEventFile()), jobInfo);
                } catch (IOException | SerializeException e) {
                    // A failed telemetry save is reported to the J section and does not change the
                    // job's result.
                    ExceptionManager.handleCaughtException(e, com.selrotor.SDKSection.J.getValue());
                }
            }
        }
        switch (i) {
            case JobState.SUCCESS:
                sharedPreferences.putLongValue(getLastSuccessKey(), System.currentTimeMillis());
                return Result.SUCCESS;
            case JobState.FAILURE:
                return Result.FAILURE;
            // RESCHEDULE and any code the switch does not list both map to Result.RESCHEDULE.
            default:
                return Result.RESCHEDULE;
        }
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each output char is the table char XORed with index times decodeKey, cut to 16 bits,
            // and with the key char. A key of zero leaves only the index term.
            chars[index] = (char) (int) (decodeChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * The static initializer calls it; a later call writes the same key and table again.
     */
    public static void initDecoder() {
        decodeKey = 5698452437594107957L;
        decodeChars = new char[]{};
    }

    /**
     * Int codes that getResultCode returns and that runWithTelemetry maps to job results.
     */
    public static final class JobState {
        private static char[] decodeChars;
        private static long decodeKey;
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;
        public static final int RESCHEDULE = 3;
        private static final int[] ordinalValues;

        static {
            initDecoder();
            decodeString('\0', 0, 7).intern();
            decodeString('\ub9ed', 7, 7).intern();
            decodeString('\0', 14, 10).intern();
            // Holds the same three values as the SUCCESS, FAILURE and RESCHEDULE constants, in
            // that order.
            ordinalValues = new int[]{1, 2, 3};
        }

        // Decodes a string from the encoded character table.
        private static String decodeString(char key, int offset, int length) {
            char[] chars = new char[length];
            for (int index = 0; index < length; index++) {
                chars[index] = (char) (int) (decodeChars[offset + index] ^ index * decodeKey ^ key);
            }
            return new String(chars);
        }

        public static int[] values() {
            // Returns a copy, so a caller that changes the returned array does not change
            // ordinalValues.
            return ordinalValues.clone();
        }

        public static void initDecoder() {
            decodeKey = 6536458678181631507L;
            decodeChars = new char[]{};
        }

        protected JobState() {
        }

    }
}
