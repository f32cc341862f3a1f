/*
 * Exposes the SDK API through one process-wide instance that moves every call onto a single
 * dedicated HandlerThread. The constructor starts that thread and posts SessionStartTask as its
 * first message. That task builds the session manager, crash reporter and service binding, then
 * releases initLatch. Calls that return nothing post a Runnable to handler and send any Throwable
 * to crashReporter. Calls that return a value go through runOnLooper, which waits on initLatch
 * while workerHolder is unset, runs the task on the worker looper and blocks the caller for the
 * result. setContextAndKey should be called before the first getInstance, because the constructor
 * hands the stored context to SessionStartTask.
 */
package com.fenronor.jedai.core.api;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.JsonWriter;
import android.util.Log;

import b.a_2;

import com.fenronor.jedai.common.DevTools;
import com.fenronor.jedai.common.EventConfig;
import com.fenronor.jedai.common.JedAIApi;
import com.fenronor.jedai.common.JedAIEventListener;
import com.fenronor.jedai.common.JedAILogLevel;
import com.fenronor.jedai.common.poi.Poi;
import com.fenronor.jedai.common.stats.Stats;
import com.fenronor.jedai.common.trip.Trip;
import com.fenronor.jedai.core.config.ConfigListener;
import com.fenronor.jedai.core.config.JedAISDKConfig;
import com.fenronor.jedai.core.crashreporting.CrashReportFactory;
import com.fenronor.jedai.core.internal.CrashReporter;
import com.fenronor.jedai.core.internal.ListenerRegistry;
import com.fenronor.jedai.core.internal.ConfigRegistry;
import com.fenronor.jedai.core.internal.JedAIApiImpl;
import com.fenronor.jedai.core.internal.KeyDecoder;
import com.fenronor.jedai.core.internal.LocationSettings;
import com.fenronor.jedai.core.internal.LogContext;
import com.fenronor.jedai.core.internal.LogContextFactory;
import com.fenronor.jedai.core.internal.ProcessTransitionTask;
import com.fenronor.jedai.core.internal.ReportState;
import com.fenronor.jedai.core.internal.SdkLogger;
import com.fenronor.jedai.core.internal.SdkUtils;
import com.fenronor.jedai.core.internal.ServiceBinder;
import com.fenronor.jedai.core.internal.SessionManager;
import com.fenronor.jedai.core.internal.SessionManagerBuilder;
import com.fenronor.jedai.core.internal.WorkerHandler;
import com.fenronor.jedai.core.reporter.IScheduledReportsInventory;
import com.fenronor.jedai.core.reporter.ReportIDCreator;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class JedAIApiWrapperThreadSafe implements JedAIApiInternal {

    /**
     * Unit of work for runOnLooper. Unlike Callable, it declares no checked exception, so a task
     * must handle its own checked exceptions; writeReportMetaData does this by returning its
     * IOException as the result.
     */
    interface Task<T> {
        T call();
    }

    /**
     * Single wrapper, created lazily under getInstance's class lock. The lint suppression depends
     * on appContext holding an application context, which setContextAndKey ensures.
     */
    @SuppressLint("StaticFieldLeak")
    private static JedAIApiWrapperThreadSafe instance;

    // ----------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------
    public a_2<JedAIApiImpl> implProvider;
    /**
     * Set from getApplicationContext, so a passed Activity is never kept here. It is read when the
     * singleton is built and again inside setInternal.
     */
    private static Context appContext;
    /**
     * Passed to SdkUtils.startSession and copied into the SdkLogger by SessionStartTask on the
     * worker thread, so it has to be set before that task runs.
     */
    static String apiKey;
    private static Notification notification;
    /**
     * Copied into reportState once, during session start; later changes to this field are not
     * pushed there by this class.
     */
    static String tag;
    // Character table the encoded strings are read from
    private static char[] encodedChars;
    /**
     * Public and not assigned anywhere in this class. runOnLooper treats null as "not yet
     * initialized" and waits on initLatch before using its handler.
     */
    public WorkerHandler workerHolder;
    /**
     * Worker thread that runs all the operations
     */
    private final HandlerThread workerThread;
    /**
     * Created by SessionStartTask on the worker thread. Until that task has run, this stays null.
     */
    public SessionManager sessionManager;
    public ReportState reportState;
    public SdkLogger sdkLogger;
    CrashReporter crashReporter;

    /**
     * Count of one, released by SessionStartTask on both its success and failure paths, so threads
     * parked in runOnLooper are woken once session start ends either way.
     */
    final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Handed to the session manager builder. Adds and removes of entries are posted to handler, so
     * this map is only changed on the worker thread.
     */
    final ListenerRegistry listenerRegistry = new ListenerRegistry();
    /**
     * Shared with the session manager at build time. add/removeConfigListener change it only from
     * posted tasks on the worker thread.
     */
    final ConfigRegistry configRegistry = new ConfigRegistry();

    /**
     * Bound to workerThread's looper. Messages run one at a time in the order they were posted,
     * and SessionStartTask is always first, so every later post runs after session start.
     */
    public final Handler handler;
    /**
     * Shared by every instance and built in the static block. Its config level decides whether the
     * INFO lines in refreshPoiDB are printed.
     */
    private static final LogContext logContext;

    static {
        // Must come first, since decodeString copies its characters out of encodedChars.
        loadEncodedChars();
        String logTag = decodeString(true, new int[]{}, "").intern();
        // Creates the shared factory only if none exists yet. This runs inside class
        // initialization, which the JVM performs once.
        if (LogContextFactory.instance == null) {
            LogContextFactory.instance = new LogContextFactory();
        }
        logContext = LogContextFactory.instance.create(logTag);
    }

    /**
     * Private, so getInstance is the only way to build one, and it does so at most once per
     * process.
     */
    private JedAIApiWrapperThreadSafe(final Context context) {
        this.workerThread = new HandlerThread(decodeString(true, new int[]{}, "").intern());
        // The thread must be started before getLooper; HandlerThread.getLooper returns null for a
        // thread that is not alive.
        this.workerThread.start();

        // Publishes the worker looper in a static field of ProcessTransitionTask before any
        // message is posted to it.
        ProcessTransitionTask.looper = this.workerThread.getLooper();

        this.handler = new Handler(this.workerThread.getLooper());
        // The first message on the new queue. Calls that post later wait behind it in the queue.
        this.handler.post(new SessionStartTask(this, context));
    }

    // ----------------------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------------------
    public static void setContextAndKey(Context context, String key) {
        // Keeps the application context rather than the one passed in, so this static reference
        // cannot hold on to a short-lived component.
        appContext = context.getApplicationContext();
        apiKey = key;
    }

    public static void setTag(String passedTag) {
        tag = passedTag;
    }

    public static Notification getNotification() {
        return notification;
    }

    /**
     * Static, so the stored notification is shared process-wide and is readable through
     * getNotification without the singleton.
     */
    static void setNotification(final Notification notification) {
        JedAIApiWrapperThreadSafe.notification = notification;
    }

    /**
     * Synchronized, so concurrent first calls create only one wrapper and one worker thread.
     * appContext is read at that moment; a later setContextAndKey does not reach an existing
     * instance.
     */
    public static synchronized JedAIApiWrapperThreadSafe getInstance() {
        if (instance == null) {
            instance = new JedAIApiWrapperThreadSafe(appContext);
        }
        return instance;
    }

    /**
     * Refills the table that decodeString slices from; the static initializer calls it before
     * anything is decoded.
     */
    static void loadEncodedChars() {
        encodedChars = new char[]{};
    }

    // Decodes a string from the character table: params holds offset, length, shift and rotation
    private static String decodeString(boolean reverse, int[] params, String bitmask) {
        // The steps run in a fixed order: bitmask, rotate, reverse, shift. Rotation and reversal
        // do not commute. For "abcde" with rotation 2, rotate-then-reverse gives "baedc", while
        // reverse-then-rotate would give "cbaed".
        try {
            byte[] bits = bitmask != null ? bitmask.getBytes("") : null;
            // params must hold at least four ints: start offset into encodedChars, number of
            // chars, per-char subtraction, and left-rotation distance.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            // Takes length chars starting at offset. The slice must lie inside encodedChars, or
            // arraycopy throws and the error goes through the catch below.
            System.arraycopy(encodedChars, offset, chars, 0, length);
            // Each output char is twice the input minus the previous output, plus one where the
            // bitmask byte is 1. Example: inputs 40 and 50 with bits 1,0 give 80+1-0 = 81, then
            // 100-81 = 19. Because each result feeds the next, the bitmask needs at least length
            // bytes.
            if (bits != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (bits[i] == 1) {
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
                chars = decoded;
            }
            // Rotates left by rotation places. For length 5 and rotation 2, "abcde" becomes
            // "cdeab": the first two chars move to the end and the other three move to the front.
            // rotation must not exceed length.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
            }
            // Subtracts shift from every char. char arithmetic wraps modulo 65536, so a shift
            // larger than a char's value wraps around instead of going negative.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    chars[i] -= shift;
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            // Any Throwable, including checked ones from getBytes, is rethrown as-is instead of
            // being wrapped; the throw keyword only satisfies the compiler's flow analysis.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable propagates unchanged even
        // though no checked exception is declared. The RuntimeException return type lets callers
        // write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Runs task on the worker thread and blocks the caller until it finishes. The result is null
     * when the task returns null, when it throws, or when waiting is interrupted, so callers
     * cannot tell these cases apart.
     */
    private <T> T runOnLooper(final Task<T> task) {

        final JedAIApiWrapperThreadSafe wrapper = this;
        // The wrapper reports any Throwable and returns null in its place, so future.get does not
        // see an ExecutionException coming from the task itself.
        FutureTask<T> future = new FutureTask<>(
                new Callable<T>() {
                    @Override
                    public T call() {
                        try {
                            return task.call();
                        } catch (Throwable throwable) {
                            if (wrapper.crashReporter != null) {
                                wrapper.crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                        return null;
                    }
                }
        );

        try {
            // Waits only while workerHolder is unset. An interrupt is printed and execution goes
            // on without waiting further.
            if (workerHolder == null) {
                initLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // If the caller is already on the worker looper, the task runs inline. Posting it and then
        // blocking in get would deadlock, because the looper could never reach the posted message
        // while its own thread waits.
        if (workerHolder.handler.getLooper() == Looper.myLooper()) {
            future.run();
        } else {
            workerHolder.handler.post(future);
        }

        try {
            // Blocks until the worker has run the future. Interruption or execution failure is
            // reported, and null is returned.
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            if (crashReporter != null) {
                crashReporter.report(e, CrashReportFactory.Severity.ERROR);
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------------
    // JedAIApiInternal methods
    // ----------------------------------------------------------------------------

    @Override
    public void addConfigListener(final ConfigListener configListener) {
        // Returns at once; the listener is added later on the worker thread, after every message
        // posted before it.
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            configRegistry.listeners.add(configListener);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void addReportsInventory(@NonNull final IScheduledReportsInventory inventory) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // implProvider.get() is called on the worker thread at run time, not
                            // when this method is called.
                            JedAIApiWrapperThreadSafe.this.implProvider.get().addReportsInventory(inventory);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void cancelReport(@NonNull final String reportId) {
        // Cancellation is queued, so a scheduleReport for the same id posted earlier still runs
        // before it.
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JedAIApiWrapperThreadSafe.this.implProvider.get().cancelReport(reportId);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void forceConfigUpdate() {
        // Fire-and-forget: no completion signal reaches the caller, and failures only reach
        // crashReporter.
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JedAIApiWrapperThreadSafe.this.implProvider.get().forceConfigUpdate();
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void forceReportSend() {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JedAIApiWrapperThreadSafe.this.implProvider.get().forceReportSend();
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public String getCountry() {
        // Runs synchronously through runOnLooper; null comes back if the implementation throws or
        // returns null.
        return runOnLooper(
                new Task<String>() {
                    @Override
                    public String call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getCountry();
                    }
                }
        );
    }

    @Override
    public JedAISDKConfig getCurrentConfig() {
        return runOnLooper(
                new Task<JedAISDKConfig>() {
                    @Override
                    public JedAISDKConfig call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getCurrentConfig();
                    }
                }
        );
    }

    @Override
    public DevTools getDevTools() {
        return runOnLooper(
                new Task<DevTools>() {
                    @Override
                    public DevTools call() {
                        // Catches errors itself, so a failure is reported here and null is
                        // returned, rather than relying on runOnLooper's own wrapper.
                        DevTools devTools = null;
                        try {
                            devTools = JedAIApiWrapperThreadSafe.this.implProvider.get().getDevTools();
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                        return devTools;
                    }
                }
        );
    }

    @Override
    public SQLiteDatabase getJedAIDb() {
        // The database object is obtained on the worker thread, but the caller uses the returned
        // object on its own thread.
        return runOnLooper(
                new Task<SQLiteDatabase>() {
                    @Override
                    public SQLiteDatabase call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getJedAIDb();
                    }
                }
        );
    }

    @Override
    public List<Poi> getPoiList() {
        return runOnLooper(
                new Task<List<Poi>>() {
                    @Override
                    public List<Poi> call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getPoiList();
                    }
                }
        );
    }

    @Override
    public ReportIDCreator getReportIDCreator() {
        return runOnLooper(
                new Task<ReportIDCreator>() {
                    @Override
                    public ReportIDCreator call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getReportIDCreator();
                    }
                }
        );
    }

    /**
     * type is captured as a final and read on the worker thread when the task runs.
     */
    @Override
    public Stats getStats(@NonNull final Stats.Type type) {
        return runOnLooper(
                new Task<Stats>() {
                    @Override
                    public Stats call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getStats(type);
                    }
                }
        );
    }

    @Override
    public Trip getTripById(final long id) {
        return runOnLooper(
                new Task<Trip>() {
                    @Override
                    public Trip call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getTripById(id);
                    }
                }
        );
    }

    @Override
    public List<Trip> getTripsByRange(final long from, final long to) {
        // from and to are passed through unchanged; this wrapper does not check that from is not
        // after to.
        return runOnLooper(
                new Task<List<Trip>>() {
                    @Override
                    public List<Trip> call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getTripsByRange(from, to);
                    }
                }
        );
    }

    @Override
    public String getVersion() {
        return runOnLooper(
                new Task<String>() {
                    @Override
                    public String call() {
                        return JedAIApiWrapperThreadSafe.this.implProvider.get().getVersion();
                    }
                }
        );
    }

    @Override
    public boolean refreshPoiDB(final JedAIApi.Callback callback) {
        Boolean status = runOnLooper(
                new Task<Boolean>() {
                    // Subtracted from every char after shift is added, so the net change per char
                    // is shift minus 63. With shift 159 each char moves up by 96.
                    private static final int MESSAGE_KEY = 63;

                    // Decodes a log message: shifts each char, rotates and optionally reverses
                    private String decodeMessage(int shift, int rotation, boolean reverse, String encoded, int length) {
                        // length must not exceed the encoded text's length, otherwise indexing
                        // source throws.
                        char[] source = encoded != null ? encoded.toCharArray() : null;
                        char[] chars = new char[length];
                        for (int i = 0; i < length; i++) {
                            chars[i] = (char) (source[i] + shift);
                            chars[i] -= MESSAGE_KEY;
                        }
                        if (rotation > 0) {
                            char[] copy = new char[length];
                            System.arraycopy(chars, 0, copy, 0, length);
                            // Same left rotation as decodeString: with rotation 2, "abcde" becomes
                            // "cdeab".
                            System.arraycopy(copy, 0, chars, length - rotation, rotation);
                            System.arraycopy(copy, rotation, chars, 0, length - rotation);
                        }
                        if (reverse) {
                            char[] reversed = new char[length];
                            for (int i = 0; i < length; i++) {
                                reversed[i] = chars[length - i - 1];
                            }
                            chars = reversed;
                        }
                        return new String(chars);
                    }

                    @Override
                    public Boolean call() {
                        // The implementation is called on the worker thread. Only the log message
                        // depends on its result; the boolean itself is returned unchanged.
                        final boolean res = JedAIApiWrapperThreadSafe.this.implProvider.get().refreshPoiDB(callback);
                        if (res) {
                            String message = decodeMessage(159, 31, true, "", 41).intern();
                            Object[] args = new Object[0];
                            // INFO is printed when the configured level's ordinal is at or below
                            // INFO's. The message is formatted with an empty argument array.
                            if (JedAILogLevel.INFO.ordinal() >= logContext.config.level.ordinal()) {
                                Log.println(Log.INFO, logContext.tag, String.format(Locale.ENGLISH, message, args));
                            }
                        } else {
                            String message = decodeMessage(154, 25, true, "", 30).intern();
                            Object[] args = new Object[0];
                            if (JedAILogLevel.INFO.ordinal() >= logContext.config.level.ordinal()) {
                                Log.println(Log.INFO, logContext.tag, String.format(Locale.ENGLISH, message, args));
                            }
                        }
                        return res;
                    }
                }
        );
        // Turns null into false, so a failure anywhere in runOnLooper reads as "not refreshed".
        return (status != null && status) ? true : false;
    }

    @Override
    public void registerEvents(final JedAIEventListener listener, final EventConfig config) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Keyed by the listener object, which is what unregisterEvents later
                            // removes by. The config is stored alongside it.
                            listenerRegistry.listeners.put(listener, config);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void removeConfigListener(final ConfigListener configListener) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Removal is queued behind any pending add for the same listener, so
                            // add followed by remove leaves it unregistered.
                            configRegistry.listeners.remove(configListener);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void scheduleReport(@NonNull final String reportId) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JedAIApiWrapperThreadSafe.this.implProvider.get().scheduleReport(reportId);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void setInVehicleLocationRate(final int locationRate, final boolean inVehicle) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both fields are written within one posted task, so other code on the
                            // worker thread never sees one updated without the other.
                            LocationSettings.getInstance().locationRate = locationRate;
                            LocationSettings.getInstance().inVehicle = inVehicle;
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void setInternal(final Map<String, Object> settings) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The shared LocationSettings instance is changed in place, so values
                            // set by earlier calls persist when a later map leaves those keys out.
                            LocationSettings locationSettings = LocationSettings.getInstance();
                            Context context = appContext;
                            // Each entry has its own try, so a value of the wrong type, such as a
                            // ClassCastException on the cast, skips only that entry. Keys that
                            // match none of the branches are ignored.
                            for (Map.Entry<String, Object> entry : settings.entrySet()) {
                                try {
                                    if (LocationSettings.decodeString(181, 3, true, "", 3).intern().equals(entry.getKey())) {
                                        locationSettings.lastUpdate = (Long) entry.getValue();
                                    } else if (LocationSettings.decodeString(182, 12, false, "", 12).intern().equals(entry.getKey())) {
                                        // Integer values are read as flags: zero is false and any
                                        // other value is true.
                                        locationSettings.enabledFlag = ((Integer) entry.getValue()) != 0;
                                    } else if (LocationSettings.decodeString(180, 10, true, "", 10).intern().equals(entry.getKey())) {
                                        locationSettings.vehicleFlag = ((Integer) entry.getValue()) != 0;
                                    } else if (LocationSettings.decodeString(184, 18, false, "", 23).intern().equals(entry.getKey())) {
                                        locationSettings.debugFlag = ((Integer) entry.getValue()) != 0;
                                        LocationSettings.logger.fine(LocationSettings.decodeString(178, 1, true, "", 38).intern(), locationSettings.debugFlag);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The enabled and vehicle flags only take effect when lastUpdate
                            // equals this exact constant; otherwise false is passed in both
                            // configure calls, whatever the flags say.
                            SdkUtils.configure(locationSettings.enabledFlag && locationSettings.lastUpdate == 7469474534568041410L);
                            SdkUtils.configure(context,(locationSettings.vehicleFlag && locationSettings.lastUpdate == 7469474534568041410L) ? true : false);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void start() {
        // Queued, so start followed by stop always runs in that same order on the worker thread.
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JedAIApiWrapperThreadSafe.this.implProvider.get().start();
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void stop() {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JedAIApiWrapperThreadSafe.this.implProvider.get().stop();
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void unregisterEvents(final JedAIEventListener listener) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listenerRegistry.listeners.remove(listener);
                        } catch (Throwable throwable) {
                            if (crashReporter != null) {
                                crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void updateActivityWithType(final long id, final int type, final int method, final int confidence) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Arguments are captured as finals and forwarded unchanged on the worker
                        // thread. The method returns before the update runs.
                        JedAIApiWrapperThreadSafe.this.implProvider.get().updateActivityWithType(id, type, method, confidence);
                    }
                }
        );
    }

    @Override
    public void updateAssociatedPoi(final long timestamp, @Nullable final Poi poi, final boolean mannual) {
        this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // poi may be null and is passed through as-is to the implementation.
                        JedAIApiWrapperThreadSafe.this.implProvider.get().updateAssociatedPoi(timestamp, poi, mannual);
                    }
                }
        );
    }

    @Override
    public void writeReportMetaData(@NonNull final JsonWriter writer) throws IOException {
        // IOException cannot cross Task.call, so it is returned as the task's value and rethrown
        // here on the caller's thread. A null result means no IOException arrived, including when
        // runOnLooper itself failed.
        IOException e = runOnLooper(
                new Task<IOException>() {
                    @Override
                    public IOException call() {
                        try {
                            JedAIApiWrapperThreadSafe.this.implProvider.get().writeReportMetaData(writer);
                        } catch (IOException e) {
                            return e;
                        }
                        return null;
                    }
                }
        );

        if (e != null) {
            throw e;
        }
    }

    /**
     * First message on the worker queue. It wires the session together and, whatever happens,
     * releases initLatch so waiting callers can proceed.
     */
    static final class SessionStartTask implements Runnable {
        private JedAIApiWrapperThreadSafe wrapper;
        private Context context;
        private static final long decodeKey = 3787744691322682489L;
        /**
         * Static counters shared across every use of this class. Each update takes the value
         * modulo 128.
         */
        private static int opBase = 1, opIndex = 0;

        SessionStartTask(JedAIApiWrapperThreadSafe wrapper, Context context) {
            this.wrapper = wrapper;

            this.context = context;
        }

        // Decodes a string whose first char is the key for the remaining chars
        private static String decodeString(String str) {
            char[] chars = null;
            if (str != null) {
                int step = opBase + 7;
                opIndex = step % 128;
                chars = str.toCharArray();
                if (step % 2 != 0) {
                    ((SessionStartTask) null).superHashCode();
                }
            }

            // The first char is the key, so the result is one char shorter than the input.
            char key = chars[0];
            char[] result = new char[chars.length - 1];

            int index = 1;
            while (index < chars.length) {
                int step = opIndex + 65;
                opBase = step % 128;
                if (step % 2 == 0) {
                    result[index] = (char) ((chars[index] | index >>> key) & decodeKey);
                    index += 55;
                    continue;
                }
                // Output position index-1 takes input index XORed with index times key and with
                // decodeKey, truncated to a char by the cast.
                result[index - 1] = (char) (chars[index] ^ index * key ^ decodeKey);
                index++;
            }

            return new String(result);
        }

        @Override
        public final void run() {
            int step = opBase + 31;
            opIndex = step % 128;

            try {
                // Built first, because the crash reporter, report id creator and service binder
                // all come from or depend on this session manager.
                wrapper.sessionManager = SessionManagerBuilder.builder().withContext(context).withHandler(wrapper.handler).withListenerRegistry(wrapper.listenerRegistry).withConfigRegistry(wrapper.configRegistry).build();


                // Set only after the build succeeds; if the build throws, crashReporter is still
                // null and that failure goes unreported.
                wrapper.crashReporter = wrapper.sessionManager.getCrashReporter();


                // Attaches the wrapper through a binder built with the same handler and session
                // manager.
                ServiceBinder.builder().withContext(context).withHandler(wrapper.handler).withSessionManager(wrapper.sessionManager).build().attach(wrapper);




                // Pushes whatever tag was stored through setTag at this point into reportState.
                wrapper.reportState.setTag(JedAIApiWrapperThreadSafe.tag);


                String rid = wrapper.sessionManager.getReportIdCreator().createReportId(decodeString("").intern());


                // Starts the session with the id just created and the stored apiKey, which must
                // already be set by this time.
                SdkUtils.startSession(context, rid, JedAIApiWrapperThreadSafe.apiKey);


                SdkLogger sdkLogger = wrapper.sdkLogger;

                sdkLogger.apiKey = JedAIApiWrapperThreadSafe.apiKey;

                SdkLogger.logger.info(SdkLogger.decodeString("").intern(), sdkLogger.apiKey);
            } catch (Throwable throwable) {
                if (wrapper.crashReporter != null) {
                    wrapper.crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);

                    step = opIndex + 81;
                    opBase = step % 128;
                    wrapper.initLatch.countDown();
                } else {
                    wrapper.initLatch.countDown();
                }
                return;
            }
            step = opIndex + 17;
            opBase = step % 128;

            // Released only after all the assignments above, so a woken caller sees sessionManager
            // and crashReporter already set.
            wrapper.initLatch.countDown();
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Runnable that calls initialize on the implementation and sends any failure to crashReporter
     * when one exists.
     */
    public static final class InitializeTask implements Runnable {
        private JedAIApiWrapperThreadSafe wrapper;

        public InitializeTask(JedAIApiWrapperThreadSafe wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public final void run() {
            try {
                this.wrapper.implProvider.get().initialize();
            } catch (Throwable throwable) {
                if (wrapper.crashReporter != null) {
                    wrapper.crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                }
            }
        }
    }

    /**
     * Starts the scheduler only when a stored boolean preference is true; the default is false
     * when it is absent.
     */
    public static final class SchedulerStartTask implements Runnable {
        private JedAIApiWrapperThreadSafe wrapper;

        public SchedulerStartTask(JedAIApiWrapperThreadSafe jedAIApiWrapperThreadSafe) {
            this.wrapper = jedAIApiWrapperThreadSafe;
        }

        @Override
        public final void run() {
            try {
                JedAIApiImpl jedAIApiImpl = this.wrapper.implProvider.get();
                // When the preference is off, it logs a warning and returns without recording
                // events or starting the scheduler.
                if (!jedAIApiImpl.settings.preferences.getBoolean(KeyDecoder.decodeString(new int[]{}, 10).intern(), false)) {
                    JedAIApiImpl.logger.warning(JedAIApiImpl.decodeString(57, 236, '\ucde4').intern());
                    return;
                }
                jedAIApiImpl.eventLog.record(JedAIApiImpl.decodeString(14, 293, '\u620b').intern());
                jedAIApiImpl.eventLog.note(JedAIApiImpl.decodeString(23, 307, '\0').intern());
                // Runs only after both log entries are written, so they always come before the
                // scheduler starts.
                jedAIApiImpl.scheduler.start();
            } catch (Throwable throwable) {
                if (this.wrapper.crashReporter != null) {
                    this.wrapper.crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
                }
            }
        }
    }
}
