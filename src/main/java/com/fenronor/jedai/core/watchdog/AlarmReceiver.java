/*
 * Reacts to an alarm broadcast by logging its action and queuing an InitializeTask, then a
 * SchedulerStartTask, on the shared JedAIApiWrapperThreadSafe handler. The log message comes from
 * getMethodName, which maps codes to chars through charTable and charShift. decode() sets those
 * values and the mode flags from the static initializer, before the logger field is set.
 */
package com.fenronor.jedai.core.watchdog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe;
import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe.InitializeTask;
import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe.SchedulerStartTask;
import com.fenronor.jedai.core.logger.JedAILogger;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Choose the source getMethodName reads: bytes first, then chars, then the int array; decode()
     * sets both flags true, so the bytes branch is taken.
     */
    private static boolean useBytes;
    private static char[] charTable;
    private static boolean useChars;
    private static int charShift;

    static {
        decode();
    }

    private static final JedAILogger logger = JedAILogger.getLogger(AlarmReceiver.class);

    static void decode() {
        charShift = 274;
        useChars = true;
        useBytes = true;
        charTable = new char[]{};
    }

    // codes are read back to front and looked up in the char table
    private static String getMethodName(int offset, int[] codes, String chars, String bytes) {
        try {
            // ISO-8859-1 maps each char from U+0000 to U+00FF to one byte of the same value; Java
            // bytes are signed, so values above 0x7F read back negative.
            byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            char[] table = charTable;
            int shift = charShift;
            if (useBytes) {
                int length = byteCodes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    // This branch adds the offset while the other two subtract it; e.g. a byte of
                    // 3 with offset 127 reads table[130], and the output char is that entry minus
                    // charShift.
                    out[i] = (char) (table[byteCodes[length - 1 - i] + offset] - shift);
                }
                return new String(out);
            }
            if (useChars) {
                int length = charCodes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[charCodes[length - 1 - i] - offset] - shift);
                }
                return new String(out);
            }
            int length = codes.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
            }
            return new String(out);
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged rather than wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        String message = getMethodName(127, null, null, "").intern();
        // A missing intent or action is logged as an empty string.
        if (action == null) {
            action = "";
        }
        logger.finer(message, new Object[]{action});
        JedAIApiWrapperThreadSafe instance = JedAIApiWrapperThreadSafe.getInstance();
        // Initialization is queued ahead of the scheduler start; nothing here waits for either
        // task.
        instance.handler.post(new InitializeTask(instance));
        JedAIApiWrapperThreadSafe instance1 = JedAIApiWrapperThreadSafe.getInstance();
        instance1.handler.post(new SchedulerStartTask(instance1));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
