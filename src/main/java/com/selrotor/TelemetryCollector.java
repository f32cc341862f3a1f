/*
 * Gathers locally recorded telemetry for the reporter base class: job runs and caught exceptions
 * read back from their event files, plus the lowest app standby bucket seen in the last day.
 * createSession groups job records by tag into RunStatistics and exception records by signature
 * into ExceptionRecord, then merges both into one map. getExtraParams supplies the standby bucket,
 * and the salt, version and key overrides return strings rebuilt from a shared character table.
 * File-read and reflection failures are reported to ExceptionManager and give an empty or partial
 * result instead of reaching the caller. Most methods also advance two shared static counters, and
 * several branches test them.
 */
package com.selrotor;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.Exceptions.TelemetryExceptionInfo;
import com.selrotor.core.storage.AppendableFilePersistence;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.TelemetryJobInfo;
import com.selrotor.core.util.TelemetryUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class TelemetryCollector extends TelemetryReporter {
    /**
     * Mixed into every decoded character as k * DECODE_KEY, so character k of a string is masked
     * differently from character k + 1.
     */
    private static long DECODE_KEY = 1377272942295280933L;
    /**
     * stateA and stateB are advanced together as (other + constant) % 128, so each stays in
     * 0..127. Several branches choose their path on the parity of the new value.
     */
    private static int stateA = 1;
    private static int stateB;
    /**
     * Source table for decodeString. Every decoded value in the class is read from it by offset
     * and length.
     */
    private static char[] encodedChars4 = {};

    // Decodes a string from the shared character table.
    private static String decodeString(char c, int i, int i2) {
        // On the usual path, output character k is table[i + k] XOR (k * DECODE_KEY XOR c), cut to
        // 16 bits. The same (c, i, length) triple always gives the same string, which is why
        // getSalt and getAppVersion agree.
        int i3 = stateA + 89;
        stateB = i3 % 128;
        char[] cArr = new char[i2];
        int i4 = 0;
        while (i4 < i2) {
            int i5 = stateB + 115;
            stateA = i5 % 128;
            if ((i5 % 2 == 0 ? 'U' : '.') != 'U') {
                cArr[i4] = (char) (encodedChars4[i + i4] ^ ((i4 * DECODE_KEY) ^ c));
                i4++;
            } else {
                cArr[i4] = (char) ((encodedChars4[i >> i4] | (i4 ^ DECODE_KEY)) ^ c);
                i4 += 9;
            }
        }
        return new String(cArr);
    }

    // Returns the lowest app standby bucket reported in the usage events of the last day.
    private int getMinStandbyBucket() {
        int i = stateB + 47;
        stateA = i % 128;
        // -1 is returned unchanged when the version check fails. Otherwise the result starts at 40
        // and can only go down.
        int i2 = -1;
        if (i % 2 == 0 ? Build.VERSION.SDK_INT >= 89 : Build.VERSION.SDK_INT >= 28) {
            i2 = 40;
            try {
                Context context = super.getContext();
                // The service is looked up and read through reflective calls with decoded names.
                // The handle is then cast to UsageStatsManager, so a lookup that returns some
                // other type throws and ends up in the outer handler.
                String serviceName = decodeString('\ue449', 309, 10).intern();
                int i3 = stateA + 71;
                stateB = i3 % 128;
                Object service;
                try {
                    service = Class.forName(decodeString('\0', 319, 23).intern())
                            .getMethod(decodeString('\u2747', 342, 16).intern(), String.class)
                            .invoke(context, serviceName);
                } catch (Throwable th) {
                    // Reflection wraps an exception thrown by the invoked method. Rethrowing the
                    // cause lets the outer handler report the real failure instead of the wrapper.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                UsageStatsManager usageStatsManager = (UsageStatsManager) service;
                if (usageStatsManager == null) {
                    // No manager means no events to read, so the starting value 40 is the answer.
                    return 40;
                }
                long currentTimeMillis = System.currentTimeMillis();
                UsageEvents.Event event = new UsageEvents.Event();
                // Only this app's own events from the last 24 hours, ending now, are read.
                UsageEvents queryEventsForSelf = usageStatsManager.queryEventsForSelf(currentTimeMillis - TimeUnit.DAYS.toMillis(1L), currentTimeMillis);
                while (true) {
                    boolean booleanValue;
                    try {
                        // Loop condition: the reflective call is asked whether another event
                        // remains, and reading stops when it answers false.
                        booleanValue = (Boolean) Class.forName(decodeString('\u5670', 358, 29).intern())
                                .getMethod(decodeString('\0', 387, 12).intern(), null)
                                .invoke(queryEventsForSelf, null);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    if (!booleanValue) {
                        break;
                    }
                    int i4 = stateB + 57;
                    stateA = i4 % 128;
                    // On the usual branch, reading also stops once the minimum is 10 or lower,
                    // since later events cannot raise it.
                    if (!(i4 % 2 == 0 ? i2 > 96 : i2 > 10)) {
                        break;
                    }
                    try {
                        // Fills the single reused Event object with the next event, so its getters
                        // always describe the current record.
                        Class.forName(decodeString('\u5670', 358, 29).intern())
                                .getMethod(decodeString('\0', 399, 12).intern(), Class.forName(decodeString('\0', 411, 35).intern()))
                                .invoke(queryEventsForSelf, event);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    int i5 = stateB + 5;
                    stateA = i5 % 128;
                    int eventType;
                    try {
                        eventType = ((Integer) Class.forName(decodeString('\0', 411, 35).intern())
                                .getMethod(decodeString('\ud8c7', 446, 12).intern(), null)
                                .invoke(event, null)).intValue();
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    // Only type-11 events contribute their bucket. For example, events with
                    // buckets 30 and then 20 give min(40, 30, 20) = 20.
                    if (eventType == 11) {
                        i2 = Math.min(event.getAppStandbyBucket(), i2);
                    }
                }
            } catch (Throwable th) {
                // Any failure keeps whatever minimum was reached so far; it might still be 40.
                ExceptionManager.handleCaughtException(th, SDKSection.DC.getValue());
            }
        }
        return i2;
    }

    /**
     * Groups sampled exception records by signature. Each map value is created from the first kept
     * record's header and incremented once for every kept record with that signature.
     */
    private Map<String, ExceptionRecord> getExceptionReports() {
        decodeString('\ue483', 159, 39).intern();
        int i = -1;
        // The sampling percentage comes from a device bundle. If the bundle or key is absent, i
        // stays -1.
        Bundle2 bundle = DeviceInfo.getBundle(getContext(), decodeString('\u53bf', 0, 4).intern());
        if (bundle != null && bundle.has(decodeString('\uf6f0', 145, 14).intern())) {
            int i2 = stateA + 11;
            stateB = i2 % 128;
            i = bundle.getInteger((i2 % 2 != 0 ? decodeString('\uf6f0', 4205, 117) : decodeString('\uf6f0', 145, 14)).intern()).intValue();
        }
        // Sampling applies only for a positive percentage. Zero or a missing value keeps every
        // record.
        boolean z = i > 0;
        HashMap<String, ExceptionRecord> hashMap = new HashMap<>();
        // A null or missing file leaves the map empty.
        File exceptionsInfoEventFile = TelemetryUtils.getExceptionsInfoEventFile();
        if (exceptionsInfoEventFile != null) {
            int i3 = stateA + 13;
            stateB = i3 % 128;
            if (i3 % 2 != 0) {
                exceptionsInfoEventFile.exists();
                throw null;
            }
            if (exceptionsInfoEventFile.exists()) {
                AppendableFilePersistence<TelemetryExceptionInfo> telemetryExceptionInfoPersistence = TelemetryUtils.getTelemetryExceptionInfoPersistence(exceptionsInfoEventFile);
                List<TelemetryExceptionInfo> list;
                try {
                    list = TelemetryUtils.readCollectedExceptions(telemetryExceptionInfoPersistence, true);
                } catch (FileNotFoundException | SerializeException e) {
                    // An unreadable or undecodable file is reported, and the method returns an
                    // empty map instead of failing.
                    ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
                    list = null;
                }
                decodeString('\u5f4d', 198, 64).intern();
                if (list != null) {
                    list.size();
                }
                if (list != null) {
                    // A record is kept when nextInt(100), which returns 0..99, is below i. With i
                    // = 25 the values 0..24 pass, about a quarter of records.
                    Random random = new Random();
                    Iterator<TelemetryExceptionInfo> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        int i4 = stateA + 35;
                        stateB = i4 % 128;
                        TelemetryExceptionInfo telemetryExceptionInfo = iterator.next();
                        if (i4 % 2 != 0) {
                            throw null;
                        }
                        // When a sampling percentage is configured, only that share of exceptions is kept
                        boolean z2 = !z || random.nextInt(100) < i;
                        decodeString('\0', 262, 38).intern();
                        telemetryExceptionInfo.getExceptionHeader();
                        if (z2) {
                            decodeString('\u4e2b', 300, 4).intern();
                        } else {
                            decodeString('\0', 304, 5).intern();
                            int i6 = stateB + 125;
                            stateA = i6 % 128;
                        }
                        if (z2) {
                            int i8 = stateA + 1;
                            stateB = i8 % 128;
                            String signature = telemetryExceptionInfo.getSignature();
                            ExceptionRecord exceptionRecord;
                            // Duplicate signatures share one record; only a first occurrence
                            // inserts a new entry.
                            if (hashMap.containsKey(signature)) {
                                int i10 = stateA + 49;
                                stateB = i10 % 128;
                                exceptionRecord = hashMap.get(signature);
                            } else {
                                exceptionRecord = new ExceptionRecord(telemetryExceptionInfo.getExceptionHeader());
                                hashMap.put(signature, exceptionRecord);
                            }
                            exceptionRecord.incrementIfMatch(signature);
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Returns one RunStatistics per job tag, keyed by the tag as a string. It is empty when the
     * job file is absent or cannot be read.
     */
    private static Map<String, RunStatistics> getJobStats() {
        decodeString('\u5191', 60, 33).intern();
        HashMap<String, RunStatistics> hashMap = new HashMap<>();
        File jobInfoEventFile = TelemetryUtils.getJobInfoEventFile();
        if (jobInfoEventFile != null && jobInfoEventFile.exists()) {
            int i = stateA + 19;
            stateB = i % 128;
            AppendableFilePersistence<TelemetryJobInfo> telemetryJobInfoPersistence = TelemetryUtils.getTelemetryJobInfoPersistence(jobInfoEventFile);
            List<TelemetryJobInfo> list;
            try {
                // A FileNotFoundException or SerializeException is reported below and leaves list
                // null, so the map is returned empty.
                list = TelemetryUtils.readCollectedJobs(telemetryJobInfoPersistence, true);
            } catch (FileNotFoundException | SerializeException e) {
                ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
                list = null;
            }
            decodeString('\u2d0f', 93, 52).intern();
            if (list != null) {
                int i2 = stateB + 87;
                stateA = i2 % 128;
                list.size();
            }
            if (list != null) {
                int i4 = stateB + 31;
                stateA = i4 % 128;
                if (i4 % 2 == 0) {
                    list.iterator();
                    throw null;
                }
                Iterator<TelemetryJobInfo> it = list.iterator();
                while (it.hasNext()) {
                    TelemetryJobInfo next = it.next();
                    // String.valueOf keeps the key consistent with the key that the first record
                    // of the tag inserted, so every run of one tag lands in the same entry.
                    String valueOf = String.valueOf(next.getJobTag());
                    RunStatistics runStatistics;
                    if (hashMap.containsKey(valueOf)) {
                        int i6 = stateB + 125;
                        stateA = i6 % 128;
                        runStatistics = hashMap.get(valueOf);
                        if (i6 % 2 == 0) {
                            int i7 = 79 / 0;
                        }
                    } else {
                        runStatistics = new RunStatistics(next.getJobTag());
                        hashMap.put(valueOf, runStatistics);
                    }
                    // Each job record adds one run with its success flag and runtime to its tag's
                    // totals.
                    runStatistics.addRun(next.getSuccess(), next.getRuntime());
                }
                return hashMap;
            }
        }
        return hashMap;
    }

    /**
     * Returns the decoded four-character string at offset 0, the same value used as the bundle
     * name in getExceptionReports.
     */
    @Override // com.selrotor.TelemetryReporter
    public final String getSalt() {
        int i = stateA + 63;
        stateB = i % 128;
        String intern = decodeString('\u53bf', 0, 4).intern();
        int i2 = stateB + 61;
        stateA = i2 % 128;
        if (i2 % 2 != 0) {
            return intern;
        }
        throw null;
    }

    @Override // com.selrotor.TelemetryReporter
    public final int getAppVersion() {
        int i = stateA + 27;
        stateB = i % 128;
        // Parses the same four decoded characters that getSalt returns as a decimal int.
        return Integer.valueOf(decodeString('\u53bf', 0, 4).intern()).intValue();
    }

    @Override // com.selrotor.TelemetryReporter
    public final EventBatch createSession() {
        int i = stateA + 35;
        stateB = i % 128;
        decodeString('\uc006', 12, 17).intern();
        // The application context is required, and a missing one fails fast with a decoded
        // message.
        Context context = super.getContext().getApplicationContext();
        if (context == null) {
            throw new NullPointerException(decodeString('\0', 29, 31).intern());
        }
        UrlKeyedMap urlKeyedMap = null;
        // Job stats are gathered first, then exceptions. Both read their event files from
        // TelemetryUtils.
        Map<String, RunStatistics> jobStats = getJobStats();
        Map<String, ExceptionRecord> hashMap = getExceptionReports();
        boolean z2 = false;
        // Null is returned when neither source produced any entry, so no empty batch is built.
        if (!jobStats.isEmpty() || !hashMap.isEmpty()) {
            int i3 = stateA + 75;
            stateB = i3 % 128;
            z2 = true;
        }
        if (z2) {
            urlKeyedMap = new UrlKeyedMap();
            urlKeyedMap.putAll(jobStats);
            // Exception records are added after job stats in the same map, keyed by signature
            // alongside the job-tag keys.
            urlKeyedMap.putAll(hashMap);
        }
        return urlKeyedMap;
    }

    @Override // com.selrotor.TelemetryReporter
    public final Map<String, Object> getExtraParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The standby bucket is only queried on API 28 and above, stored under a one-character
        // decoded key. Below that the returned map is empty.
        if (Build.VERSION.SDK_INT >= 28) {
            int i = stateA + 83;
            stateB = i % 128;
            hashMap.put(decodeString('\0', 11, 1).intern(), Integer.valueOf(getMinStandbyBucket()));
        }
        int i3 = stateA + 47;
        stateB = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 82 / 0;
        }
        return hashMap;
    }

    /**
     * Returns a string decoded from offset 4 of the table, whose length is chosen by the parity of
     * the counter sum.
     */
    @Override // com.selrotor.TelemetryReporter
    public final String getSecretKey() {
        int i = stateA + 13;
        stateB = i % 128;
        char c = i % 2 == 0 ? '8' : '[';
        return decodeString('\u8d05', 4, c == '8' ? 7 : 'V').intern();
    }
}
