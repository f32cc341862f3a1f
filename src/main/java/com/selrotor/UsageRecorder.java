/*
 * Records app usage as Unix epoch seconds in a file under the app's files directory and counts
 * recent entries on request. initialize() stores the directory and starts the singleton worker
 * thread. The thread first loads saved timestamps from disk, then loops every 4 seconds: it posts
 * tickRunnable to the main looper, sleeps, and appends a new timestamp if idleMillis is nonzero
 * and saved is false once it wakes. getUsageStats() counts the static timestamps list on the
 * caller's thread and sets pendingPrune, so the worker drops entries older than 30 days on a later
 * tick. The list, pendingPrune and the singleton are static and shared by the caller, main and
 * worker threads.
 */
package com.selrotor;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * UsageRecorder:
 *
 * Background thread that wakes every 4 seconds and, when due, appends the current
 * Unix epoch seconds as a line to a file in the app's files directory.
 * getUsageStats() counts the recorded timestamps of the last day, week and month;
 * entries older than 30 days are pruned afterwards.
 */
public final class UsageRecorder extends Thread {


    private static char[] keyChars;

    private static long keyMultiplier;


    private static int rotorState = 1;

    static {
        initKeys();
    }

    private static final ILogger logger = new Logger();
    /**
     * Shared in-memory copy of the data file. Loading and pruning assign a new list to this field
     * rather than editing the old one, while appendTimestamp adds to it in place.
     */
    private static List<Long> timestamps = new ArrayList<>();  // UnixTime list
    private static boolean pendingPrune = false;               // flagged by getUsageStats()

    /**
     * Set by initialize() and cleared by shutdown(). getUsageStats() returns null while this is
     * null.
     */
    private static UsageRecorder instance = null;              // singleton
    private static int rotorPhase = (rotorState + 55) % 128;
    private String baseDir = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays true here, so the debugger check in run() never skips a recording.
     */
    private boolean           keepAlive      = true;     // record even while a debugger is attached
    /**
     * Volatile because resetIdle writes it from the main thread while the worker adds 4000 to it
     * and reads it. A nonzero value after the sleep is one of the two conditions for appending.
     */
    private volatile long      idleMillis = 0;          // ms accumulated since the last reset
    private volatile boolean   saved      = false;
    private final Runnable      tickRunnable;
    private final int                difficultyFactor;

    private UsageRecorder() {
        this((byte) 0);
    }

    private UsageRecorder(byte marker) {
        // Runs on the main thread through mainHandler. It resets idleMillis and rewrites saved, so
        // whether the worker records depends on when, and whether, the main looper runs it.
        tickRunnable = () -> {
            resetIdle(this);
            setSaved(this);
        };
        difficultyFactor = 4000;
    }


    /**
     * Sets up baseDir and starts the background thread if it has not been started yet.
     */
    public static void initialize(Context context) {
        rotorPhase = (rotorState + 51) % 128;
        // Created lazily. After shutdown() clears instance, the next call builds a new thread,
        // because a terminated Thread cannot be started again.
        if (instance == null) {
            instance = new UsageRecorder();
        }
        // baseDir is set only once per instance, so later calls with another Context keep the
        // first directory.
        if (instance.baseDir == null) {
            instance.baseDir = context.getFilesDir().getAbsolutePath();
            rotorState = (rotorPhase + 1) % 128;
        }
        // The NEW check stops a second call from calling start() on a running thread, which would
        // throw IllegalThreadStateException.
        if (instance.getState() == State.NEW) {
            instance.start();

        }
        int step = rotorPhase + 85;
        rotorState = step % 128;
        if (step % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /**
     * Sets saved to the parity of rotorPhase + 81 and returns the same value. The worker skips
     * appending while saved is true.
     */
    public static boolean  setSaved(UsageRecorder to) {
        int step = rotorPhase + 81;
        rotorState = step % 128;
        if (step % 2 == 0) {
            to.saved = true;
            return true;
        }else {
            to.saved = false;
            return false;
        }

    }

    /**
     * Stops the recorder thread.
     */
    public static void  shutdown() {
        // Interrupting the worker either wakes Thread.sleep with InterruptedException or ends the
        // loop at its isInterrupted() check. The static timestamps list stays in memory.
        if (instance != null) {
            rotorState = (rotorPhase + 101) % 128;
            instance.interrupt();
            instance = null;
            rotorState = (rotorPhase + 81) % 128;
        }
    }

    private void pruneOldEntries() {
        decryptString(19, '\u3254', 0).intern();
        decryptString(13, '\0', 433).intern();
        // Retain only those UnixTimes that are >= (now – 30 days)
        final long nowSec     = System.currentTimeMillis() / 1000L;
        // 86400 * 30 = 2,592,000 seconds. With nowSec = 3,000,000 the cutoff is 408,000, so
        // 408,000 is kept and 407,999 is dropped.
        final long cutoffUnix = nowSec - (86400L * 30); // 30 days in seconds

        // The flag is cleared before filtering, so a getUsageStats call made during the prune sets
        // it again and asks for another pass.
        pendingPrune = false;

        List<Long> filtered = new ArrayList<>();
        boolean  changed  = false;

        for (long t : timestamps) {
            rotorState = (rotorPhase + 13) % 128;
            if (t >= cutoffUnix) {
                filtered.add(t);
            } else {
                // This entry is older than 30 days → drop it
                rotorPhase = (rotorState + 81) % 128;
                changed = true;
            }
        }

        // The file is rewritten only when at least one entry was dropped. An empty list or a list
        // of only recent entries leaves memory and disk as they are.
        if (!changed) {
            return;
        }
        // The in-memory list is replaced before the write, so if the write fails, memory and disk
        // differ until the next successful rewrite.
        timestamps = filtered;
        writeTimestamps(filtered);
    }

    /**
     * Overwrite the entire file with the current list, each entry followed by a separator.
     */
    private void writeTimestamps(List<Long> list) {
        decryptString(19, '\u3254', 0).intern();
        decryptString(14, '\0', 446).intern();

        // Builds the whole file body first, with each value followed by a one-character separator,
        // so the file is opened only once.
        StringBuilder ts = new StringBuilder();
        for (Long unix : list) {
            int step = rotorPhase + 95;
            rotorState = step % 128;
            int separatorOffset;
            if (step % 2 == 0) {
            ts.append(unix.toString());
                separatorOffset = 23634;
            }else {
                ts.append(unix.toString());
                separatorOffset = 230;
            }
            ts.append(decryptString(1, '\0', separatorOffset).intern());
        }

        File dataFile = getDataFile();
        BufferedWriter w = null;

        try {
            // createNewFile does nothing if the file exists. FileWriter without the append flag
            // then truncates the file, so the rewrite replaces all old content.
            dataFile.createNewFile();
            w = new BufferedWriter(new FileWriter(dataFile), 1024);
            w.append(ts);
        } catch (IOException e) {
            decryptString(42, '\u52fd', 460).intern();
            e.getMessage();
        } finally {
            if (w != null) {
                try { w.close(); } catch (IOException ignore) {
                    decryptString(37, '\u3560', 259).intern();
                    ignore.getMessage();

                }

            }
        }
    }


    /**
     * Returns the data file below baseDir for the current flavor.
     */
    private File getDataFile() {
        if (baseDir == null) {
            int step = rotorState + 111;
            rotorPhase = step % 128;
            if (step % 2 == 0) {
                return null;
            }
            throw new NullPointerException();
        }

        // Path is baseDir, a one-character separator, the flavor name from DeviceInfo and a fixed
        // suffix. Each flavor therefore has its own file in the same directory.
        StringBuilder path = new StringBuilder().append(this.baseDir)
                .append(decryptString(1, '\u230e', 199).intern())
                .append(DeviceInfo.getFlavorName());
        File   file = new File(path.append(decryptString(13, '\uaee3', 200)).toString());
        int step = rotorPhase + 125;
        rotorState = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        return file;
    }

    /**
     * Attempt to append a single new “UnixTime” integer to the data file.
     *
     * @return true on success, false on failure (no baseDir, I/O problem, etc.)
     */
    private boolean appendTimestamp() {
        decryptString(19, '\u3254', 0).intern();
        decryptString(17, '\ucb76', 213).intern();
        // Returns before touching the list when no directory is known, so nothing is recorded in
        // memory either.
        if (baseDir == null) {

            return false;
        }
        // 1) Compute “now in seconds”
        long nowSec = System.currentTimeMillis() / 1000L;

        // 2) Add it to in-memory list
        timestamps.add(nowSec);

        // 3) Build the line to append
        StringBuilder oneLine = new StringBuilder();
        // Same one-character separator that writeTimestamps puts after each entry, which keeps
        // appended lines and rewritten files in the same format.
        oneLine.append(nowSec).append(decryptString(1, '\0', 230));

        // 4) File‐append logic
        File dataFile = getDataFile();
        BufferedWriter writer = null;
        boolean written = false;
        try {
            dataFile.canWrite();
            int step = rotorPhase + 83;
            rotorState = step % 128;
            if (step % 2 == 0) {
                dataFile.exists();
                throw new NullPointerException();
            }
            if (!dataFile.exists()) {
                dataFile.createNewFile();
                rotorState = (rotorPhase + 35) % 128;
            }
            if (!dataFile.canWrite()) {
                rotorState = (rotorPhase + 21) % 128;
                decryptString(21, '\ua0d4', 231).intern();
                rotorPhase = (rotorState + 123) % 128;
            }

            // Open in append mode (“true” means append = true)
            writer = new BufferedWriter(new FileWriter(dataFile, true), 1024);
            writer.write(String.valueOf(oneLine));
            written = true;
        } catch (IOException e) {
            decryptString(53, '\ue046', 296).intern();
            e.getMessage();
            // The finally block still closes the writer before this false is returned. run()
            // ignores the result either way.
            return false;
        } finally {
            decryptString(7, '\u0f13', 252).intern();
            if (written) {
                rotorPhase = (rotorState + 85) % 128;
            }
            if (writer != null) {
                try { writer.close(); } catch (IOException ignore) {
                    decryptString(37, '\u3560', 259).intern();
                    ignore.getMessage();
                }
            }
        }

        return true;
    }

    /**
     * Decodes a string from the key table.
     */
    private static String decryptString(int length, char key, int offset) {
        // Each output char is keyChars[offset + i] XORed with the low 16 bits of i * keyMultiplier
        // and with key. At i = 0 the multiplier term is zero, so the first char is just
        // keyChars[offset] ^ key. The method reads keyChars from offset to offset + length - 1.
        char[] out = new char[length];

        for (int i = 0; i < length; i++) {
            int phase = rotorPhase;
            rotorState = (phase + 93) % 128;
            out[i] = (char) (keyChars[offset + i] ^ (i * keyMultiplier) ^ key);
            rotorState = (phase + 67) % 128;
        }
        return new String(out);
    }

    @Override
    public void run() {
        decryptString(19, '\u3254', 0).intern();
        decryptString(3, '\u8b85', 19).intern();
        try {
            setName(decryptString(14, '\0', 22).intern());

            // 1) If in-memory list is empty, try to read from disk
            if (timestamps.isEmpty()) {
                rotorState = (rotorPhase + 43) % 128;
                decryptString(19, '\u3254', 0).intern();
                decryptString(8, '\ueb21', 349).intern();
                if (baseDir != null) {
                    File dataFile = getDataFile();
                    List<Long> loadedList = new ArrayList<>();
                    if (dataFile != null) {
                        rotorState = (rotorPhase + 13) % 128;
                    }
                    // A missing file leaves the list empty and unassigned. A null dataFile falls
                    // through to the read, where the exception is caught below.
                    if (dataFile != null && !dataFile.exists()) {
                        decryptString(37, '\ubc6b', 357).intern();
                        // no file → remains empty
                    } else {
                        BufferedReader r = null;
                        try {
                            r = new BufferedReader(new InputStreamReader(
                                    new FileInputStream(dataFile)
                            ));
                            String line;
                            while ((line = r.readLine()) != null) {
                                // Each line must parse as a long. A malformed line throws
                                // NumberFormatException, which the catch handles, and the entries
                                // read before it are kept.
                                loadedList.add(Long.valueOf(line));
                            }
                        } catch (Throwable t) {
                            ExceptionManager.handleCaughtException(t, SDKSection.DC.getValue());
                        } finally {
                            if (r != null) try { r.close(); } catch (IOException ignore) {
                                decryptString(39, '\0', 394).intern();
                                ignore.getMessage();

                            }
                        }
                        // Store whatever we read
                        timestamps = loadedList;
                    }
                }
            }

            // 2) Main loop: once every 4 seconds, check idle/saved
            while (!isInterrupted()) {
                // Post the tick to the main thread while the counter is zero
                boolean postTick;
                // A tick is posted only when the counter is zero, so at most one tick is waiting
                // for the main thread while it is not being reset.
                if (idleMillis != 0) {
                    postTick = false;
                } else {
                    rotorPhase = (rotorState + 57) % 128;
                    postTick = true;
                }

                // Added before posting. The main thread's reset then lands on a nonzero value, and
                // that reset is what the check after the sleep looks for.
                idleMillis += 4000L;
                if (postTick) {
                    mainHandler.post(tickRunnable);
                }

                try {
                    Thread.sleep(4000L);
                    // Nothing is recorded if the main thread already reset the counter or saved is
                    // set. Pruning only happens on these skipped ticks.
                    if (idleMillis == 0 || saved) {
                        if (pendingPrune) {
                            rotorState = (rotorPhase + 83) % 128;
                            pruneOldEntries();
                        }
                        continue;
                    }
                    int step = rotorPhase + 83;
                    rotorState = step % 128;
                    if (step % 2 == 0) {
                        throw new NullPointerException();
                    }
                    if (!keepAlive && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                        decryptString(19, '\u3254', 0).intern();
                        decryptString(117, '\u8c9e', 49).intern();
                        saved = true;
                        continue;
                    }
                    decryptString(19, '\u3254', 0).intern();
                    decryptString(19, '\u7197', 166).intern();
                    appendTimestamp();
                    // saved is set even when appendTimestamp fails, so the worker does not retry
                    // until the main thread's tick rewrites it.
                    saved = true;
                } catch (InterruptedException ie) {
                    decryptString(19, '\u3254', 0).intern();
                    new StringBuilder().append(decryptString(13, '\0', 36).intern()).append(ie.getMessage())
                            .toString();
                    // Interruption ends the loop. Any other Throwable leaves run() through the
                    // outer catch and is logged, which also stops the thread.
                    break;
                }
            }

        } catch (Throwable t) {
            logger.error(decryptString(14, '\0', 185).intern(), t);
        }
    }


    /**
     * Counts the recorded timestamps of the last day, week and month,
     * or returns null if the recorder has not been initialized.
     */
    public static UsageStats getUsageStats(Context context) {
        rotorState = (rotorPhase + 75) % 128;
        decryptString(19, '\u3254', 0).intern();
        decryptString(8, '\0', 502).intern();
        if (instance == null) return null;
        // baseDir can be filled in here even if initialize() never set it on this instance.
        if (instance.baseDir == null) {
            instance.baseDir = context.getFilesDir().getAbsolutePath();
        }

        pendingPrune = true;  // prune old entries on a later tick

        long nowUnix = (System.currentTimeMillis() / 1000L);
        // With nowUnix = 3,000,000 the bounds are 2,913,600 (day), 2,395,200 (week) and 408,000
        // (month). A timestamp of 2,500,000 counts for week and month but not for day.
        long startOfDay = nowUnix - (86400L * 1);     // 1 day back
        long startOfWeek  = nowUnix - (7L * 86400);    // 7 days back
        long startOfMonth = nowUnix - (30L * 86400);   // 30 days back

        int dayCount = 0, weekCount = 0, monthCount = 0;

        // Tally in-memory counts for day/week/month
        int monthCounter=0;
        for (long t : timestamps) {
        // The comparisons are strict, so an entry exactly 30 days old is not counted here,
        // although pruneOldEntries keeps it because it uses >=.
        if (t>startOfMonth) {

                monthCounter++;
                if (t>startOfWeek)   {

                        weekCount++;

                        if (t>startOfDay)   {
                            int state = rotorState;
                            int step = state + 47;
                            rotorPhase = step % 128;
                            if (step % 2 != 0) {
                                dayCount += 119;
                            } else {
                                dayCount++;
                            }
                            rotorPhase = (state + 87) % 128;

                    }
                }
            }

        }
        monthCount=monthCounter;
        return new UsageStats(dayCount, weekCount, monthCount);
    }

    /**
     * Immutable result holder. The counts are fixed when it is built and later recording does not
     * change them.
     */
    public static final class UsageStats {
        public final int dayCount;
        public final int weekCount;
        public final int monthCount;

        public UsageStats(int day, int week, int month) {
            this.dayCount   = day;
            this.weekCount  = week;
            this.monthCount = month;
        }
    }
    /**
     * Writes 0 or 1 to idleMillis, chosen by the parity of rotorPhase + 119, and returns what it
     * wrote. With 1, the next loop pass does not post a new tick.
     */
    public static long             resetIdle(UsageRecorder wt) {
        int step = rotorPhase + 119;
        rotorState = step % 128;
        long value;
        if (step % 2 != 0) {
            value = 0L;
        } else {
            value = 1L;
        }
        wt.idleMillis = value;
        rotorState = (rotorPhase + 13) % 128;
        return  value ;

    }
    public static void initKeys() {
        // keyChars and keyMultiplier are the tables decryptString reads. Every decryptString call
        // reads at least one entry from keyChars.
        keyMultiplier = 7742935534293228251L;

        keyChars = new char[]{
        };
    }
}
