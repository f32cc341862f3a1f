/*
 * Stores exception and job-run telemetry records in append-only files under the app's private
 * files directory. setInternalStoragePath must run first: until it does, the file getters return
 * null, the persistence factories return null, and the save and read methods do nothing or return
 * null. Each factory wraps a file in AppendableFilePersistence with a serializer that calls the
 * record type's own byte constructor and toBytes. Save methods empty a file that has reached 1 MiB
 * before appending, and read methods return the stored records and can remove the file. The public
 * static methods that touch the files or the stack are synchronized on the class, so they run one
 * at a time.
 */
package com.selrotor.core.util;

import android.content.Context;

import com.selrotor.core.Exceptions.TelemetryExceptionInfo;
import com.selrotor.core.io.AppendableFile;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.AppendableFilePersistence;
import com.selrotor.core.storage.IAppendablePersistence;

import cipher.keys.IntDivider;
import outline.text.builder.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class TelemetryUtils {

    /**
     * 1048576 is 1024 × 1024 bytes (1 MiB), checked before each append.
     */
    private static final long ANALYTICS_MAX_FILE_BYTE_SIZE = 1048576L;

    /**
     * Set only by setInternalStoragePath; the getters test it for null.
     */
    private static String baseDirPath;
    private static String fileSuffix;

    public static File getJobInfoEventFile() {
        if (baseDirPath != null) {
            StringBuilder builder = new StringBuilder().append(baseDirPath)
                    .append(decrypt(255694072, "", "", '\udcd6', "").intern())
                    .append(fileSuffix);
            // Both event files use the same base path, separator and suffix and differ only in the
            // decoded string joined by StringUtils.concat.
            return new File(StringUtils.concat(decrypt(47105673, "", "", '\0', ""), builder));
        }

        return null;
    }

    public static File getExceptionsInfoEventFile() {
        if (baseDirPath != null) {
            StringBuilder builder = new StringBuilder().append(baseDirPath)
                    .append(decrypt(255694072, "", "", '\udcd6', "").intern())
                    .append(fileSuffix);
            return new File(StringUtils.concat(decrypt(740776960, "", "", '\0', ""), builder));
        }

        return null;
    }

    public static AppendableFilePersistence<TelemetryExceptionInfo> getTelemetryExceptionInfoPersistence(final File file) {
        if (file != null) {
            // The serializer passes the record to its own toBytes, because toBytes takes the model
            // to write as its argument.
            return new AppendableFilePersistence<TelemetryExceptionInfo>(new AppendableFile(file), new ISerialize<TelemetryExceptionInfo>() {
                @Override
                public TelemetryExceptionInfo fromBytes(byte[] bytes)
                        throws NullPointerException, SerializeException {
                    return new TelemetryExceptionInfo(bytes);
                }

                @Override
                public byte[] toBytes(TelemetryExceptionInfo object)
                        throws NullPointerException, SerializeException {
                    return object.toBytes(object);
                }
            }, '\n');
        }

        return null;
    }

    public static AppendableFilePersistence<TelemetryJobInfo> getTelemetryJobInfoPersistence(final File file) {
        if (file != null) {
            return new AppendableFilePersistence<TelemetryJobInfo>(new AppendableFile(file), new ISerialize<TelemetryJobInfo>() {
                @Override
                public TelemetryJobInfo fromBytes(byte[] bytes)
                        throws NullPointerException, SerializeException {
                    // A malformed stored line surfaces as the constructor's NumberFormatException,
                    // not as SerializeException.
                    return new TelemetryJobInfo(bytes);
                }

                @Override
                public byte[] toBytes(TelemetryJobInfo object)
                        throws NullPointerException, SerializeException {
                    return object.toBytes(object);
                }
            }, '\n');
        }

        return null;
    }

    public synchronized static List<TelemetryExceptionInfo> readCollectedExceptions(IAppendablePersistence<TelemetryExceptionInfo> data, boolean delete)
            throws SerializeException, FileNotFoundException {

        List<TelemetryExceptionInfo> pendingExceptionsInfoEvents;

        if (data != null) {
            // The read happens before the delete, so the records are still returned when the file
            // is removed, and if read throws, the file is kept.
            pendingExceptionsInfoEvents = data.read();

            if (delete) {
                data.delete();
            }
        } else {
            // Null here means there was no persistence, which is distinct from an empty list of
            // records.
            pendingExceptionsInfoEvents = null;
        }
        return pendingExceptionsInfoEvents;
    }

    public synchronized static List<TelemetryJobInfo> readCollectedJobs(IAppendablePersistence<TelemetryJobInfo> data, boolean delete)
            throws SerializeException, FileNotFoundException {

        List<TelemetryJobInfo> pendingJobsInfoEvents;

        if (data != null) {
            pendingJobsInfoEvents = data.read();

            if (delete) {
                data.delete();
            }
        } else {
            pendingJobsInfoEvents = null;
        }
        return pendingJobsInfoEvents;
    }

    public synchronized static void saveExceptionInfoEvent(IAppendablePersistence<TelemetryExceptionInfo> persistence, TelemetryExceptionInfo data)
            throws SerializeException, IOException {
        if (persistence != null && data != null) {
            // Because the check comes before the append, a file can exceed the limit by one
            // record. At 1,048,000 bytes, a 1,000-byte record makes it 1,049,000, and the next
            // save deletes all older records first.
            if (ANALYTICS_MAX_FILE_BYTE_SIZE <= persistence.getFileSize()) {
                persistence.delete();
            }
            persistence.append(data);
            // both values are computed and not used
            decrypt(0, "", "", '\ub476', "").intern();
            data.getDataString();
        }
    }

    public synchronized static void saveJobInfoEvent(IAppendablePersistence<TelemetryJobInfo> persistence, TelemetryJobInfo data)
            throws SerializeException, IOException {
        if (persistence != null && data != null) {
            // A full file loses all its older records at once, not just its oldest ones.
            if (ANALYTICS_MAX_FILE_BYTE_SIZE <= persistence.getFileSize()) {
                persistence.delete();
            }

            persistence.append(data);
            // both values are computed and not used
            decrypt(0, "", "", '\ub476', "").intern();
            data.getDataString();
        }
    }

    private static String getSuffix(String deviceId) {
        // The second dot-separated part becomes the suffix, so "abc.def.ghi" gives "def"; an id
        // with no dot keeps the decoded default.
        String[] fields = Utility.fastSplit(deviceId, '.');
        String suffix = decrypt(-1025362466, "", "", '\0', "").intern();
        if (fields.length > 1) {
            suffix = fields[1];
        }
        return suffix;
    }

    public static void setInternalStoragePath(Context context, String deviceId) {
        fileSuffix = getSuffix(deviceId);
        // The getters append the same separator and suffix to this path again, so the suffix
        // occurs twice in the final path text.
        baseDirPath = context.getFilesDir().getAbsolutePath() + decrypt(255694072, "", "", '\udcd6', "").intern() + fileSuffix;
    }

    public synchronized static String getMethodAndLineFromStacktrace(String spec) {
        String info = null;
        if (spec != null) {
            // The first frame whose class name contains spec as a substring wins, and frames are
            // ordered from the innermost call outward.
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                if (element.getClassName().contains(spec)) {
                    // The formatted text takes the method name and line number; StackTraceElement
                    // gives a negative line when it is unavailable.
                    info = String.format(decrypt(1267432399, "", "", '\uf17d', "").intern(), element.getMethodName(), element.getLineNumber());
                    break;
                }
            }
        }
        // Returns null when spec is null or no frame matches.
        return info;
    }


    // overloads

    public synchronized static void saveExceptionInfoEvent(int code, String spec, String location, String level, String message)
            throws SerializeException, IOException {

        TelemetryExceptionInfo info = new TelemetryExceptionInfo(code, spec, location, level, message);
        saveExceptionInfoEvent(getTelemetryExceptionInfoPersistence(getExceptionsInfoEventFile()), info);
    }

    public synchronized static void saveExceptionInfoEvent(int code, String spec, String level, String message)
            throws SerializeException, IOException {

        // The stack is walked from inside this overload, so the location is the nearest frame
        // whose class name contains spec.
        TelemetryExceptionInfo info = new TelemetryExceptionInfo(code, spec, getMethodAndLineFromStacktrace(spec), level, message);
        saveExceptionInfoEvent(getTelemetryExceptionInfoPersistence(getExceptionsInfoEventFile()), info);
    }

    public synchronized static void saveExceptionInfoEvent(int code, String spec, String level)
            throws SerializeException, IOException {

        // Uses the four-argument constructor, which takes no message.
        TelemetryExceptionInfo info = new TelemetryExceptionInfo(code, spec, getMethodAndLineFromStacktrace(spec), level);
        saveExceptionInfoEvent(getTelemetryExceptionInfoPersistence(getExceptionsInfoEventFile()), info);
    }

    // decrypter


    private static long xorMaskLong;
    private static int xorMaskInt;
    private static char xorMaskChar;

    static {
        // Every decrypt call reads these masks; initMasks is public and reassigns the same
        // constants if called again.
        initMasks();
        // the instance is not kept
        new Logger();
    }

    public static void initMasks() {
        xorMaskInt = 0;

        // With the int and long masks at zero, only this char mask changes the XOR result.
        xorMaskChar = 0xA0B2;

        xorMaskLong = 0;
    }

    private static String decrypt(int seedInt, String encrypted, String key, char mask, String seedString) {
        char[] seed = (seedString != null) ? seedString.toCharArray() : null;
        char[] data = (key != null) ? key.toCharArray() : null;
        char[] _encrypted = (encrypted != null) ? encrypted.toCharArray() : null;

        // work on copies of the key arrays
        data = data.clone();
        seed = seed.clone();

        // The key needs at least four chars and the seed at least three. The mask alters the first
        // key char and seedInt is added to the third seed char, so the same inputs with a
        // different mask or seedInt decode differently.
        data[0] ^= mask;
        seed[2] += (char) seedInt;

        // key arrays are advanced once per char
        char[] decrypted = new char[_encrypted.length];
        for (int index = 0; index < decrypted.length; index++) {
            IntDivider.mixKeys(data, seed, index);
            // Key slots are used in the cycle 3, 0, 1, 2, after mixKeys updates the arrays for
            // that index, and the long result is cut to a char.
            decrypted[index] = (char) (_encrypted[index] ^ data[(index + 3) % 4] ^ xorMaskLong ^ xorMaskInt ^ xorMaskChar);
        }
        return new String(decrypted);
    }
}
