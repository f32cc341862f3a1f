/*
 * Records a caught throwable as a telemetry event and then forwards it to CaughtExceptionManager.
 * The other overloads end in handleCaughtException(Throwable, int, String): handleException passes
 * message id -1, and the two-argument form passes a null signature. That method builds a type
 * string from the cause chain, finds the first frame after ExceptionManager's own frames, and
 * saves the event through TelemetryUtils. It then hands the throwable on even when the telemetry
 * step throws.
 */
package com.selrotor.core.Exceptions;

import strings.cipher.IntDivider;

import com.selrotor.core.util.TelemetryUtils;

public class ExceptionManager {
    private static int counter = 1;

    /**
     * Set by initKeys in the static block. decode passes it to IntDivider.decryptChars and also
     * multiplies it by position.
     */
    private static long key;

    static {
        initKeys();
        int i = counter;
        lastState = (i + 7) % 128;
        int i2 = i % 2;
    }

    private static int lastState;

    /**
     * After decryptChars, each char from index 4 on is XORed with v2[index % 4] and with (index -
     * 4) * key; for example, index 6 uses v2[2] and 2 * key. The result drops the first four
     * chars, so the decrypted array needs at least four.
     */
    private static String decode(String hex) {
        char[] d = null;
        if (hex != null) {
            int i = lastState + 29;
            counter = i % 128;
            d = hex.toCharArray();
        }
        long h = key;
        char[] v2 = IntDivider.decryptChars(h, d);
        // The first four chars seed the decoding of the rest.
        int i3 = 4;
        while (i3 < v2.length) {
            v2[i3] = (char) ((int) (((long) v2[i3]) ^ ((long) v2[i3 % 4]) ^ (((long) (i3 - 4)) * h)));
            i3++;
            int i4 = lastState + 41;
            counter = i4 % 128;
        }
        return new String(v2, 4, v2.length - 4);
    }

    /**
     * Walks the stack from the top. After a frame whose class name contains ExceptionManager's
     * simple name, the next frame from any other class is treated as the caller. That class name
     * is split on a decoded separator, and the last piece is returned. If no such frame exists, or
     * the walk throws, the decoded default is returned.
     */
    private static synchronized String getCallerSimpleName() {
        int i = counter + 19;
        lastState = i % 128;
        String str = decode("").intern();
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            boolean lookForCaller = false;
            for (int i2 = 0; i2 < stackTrace.length; i2++) {
                int i3 = counter + 9;
                lastState = i3 % 128;
                StackTraceElement e = stackTrace[i2];
                // The test uses contains, so frames of CaughtExceptionManager also count as this
                // class's own frames.
                if (e.getClassName().contains(ExceptionManager.class.getSimpleName())) {
                    lookForCaller = true;
                } else if (lookForCaller) {
                    int i4 = lastState + 39;
                    counter = i4 % 128;
                    str = e.getClassName();
                    String[] rel = str.split(decode("").intern());
                    return rel[rel.length - 1];
                }
            }
        } catch (Throwable th) {
            decode("").intern();
            th.getMessage();
            return str;
        }
        int i5 = counter + 3;
        lastState = i5 % 128;
        return str;
    }

    /**
     * Synchronized on the class, so caller lookups and telemetry writes from different threads do
     * not interleave.
     */
    public static synchronized void handleCaughtException(Throwable ex, int msgId, String sig) {
        try {
            String exType = buildExceptionType(ex);
            // A non-null sig selects the telemetry overload that also stores the signature.
            if (sig != null) {
                int i = counter + 53;
                lastState = i % 128;
                TelemetryUtils.saveExceptionInfoEvent(msgId, getCallerSimpleName(), exType, sig);
                if (i % 2 != 0) {
                    throw new NullPointerException();
                }
            } else {
                TelemetryUtils.saveExceptionInfoEvent(msgId, getCallerSimpleName(), exType);
                int i2 = lastState + 55;
                counter = i2 % 128;
            }
        } catch (Throwable th) {
            decode("").intern();
            th.getMessage();
        }
        // Placed after the try, so the throwable is forwarded whether or not telemetry succeeded.
        CaughtExceptionManager.handleException(ex);
        decode("").intern();
        ex.getMessage();
    }

    /**
     * A null throwable gives null. With one cause, the pattern receives the cause's simple name
     * first and the outer type second. Each deeper cause wraps the previous result the same way,
     * so the innermost type ends up first.
     */
    public static String buildExceptionType(Throwable ex) {
        String exType = null;
        int i = lastState + 23;
        counter = i % 128;
        if (i % 2 == 0) {
            throw new ArithmeticException();
        }
        if (ex != null) {
            exType = ex.getClass().getSimpleName();
            // Prefix each cause's type in front of the types collected so far.
            for (Throwable causeEx = ex.getCause(); causeEx != null; causeEx = causeEx.getCause()) {
                exType = String.format(decode("").intern(), new Object[]{causeEx.getClass().getSimpleName(), exType});
            }
        }
        decode("").intern();
        decode("").intern();
        if (exType != null) {
            int i4 = counter + 75;
            lastState = i4 % 128;
        }
        return exType;
    }

    /**
     * Reports with message id -1 and no signature.
     */
    public static synchronized void handleException(Throwable ex) {
        int i = counter + 45;
        lastState = i % 128;
        handleCaughtException(ex, -1);
        int i2 = counter + 11;
        lastState = i2 % 128;
    }

    public static synchronized void handleCaughtException(Throwable ex, int msgId) {
        int i = lastState + 85;
        counter = i % 128;
        handleCaughtException(ex, msgId, null);
        int i2 = counter + 1;
        lastState = i2 % 128;
    }

    /**
     * Must run before decode; the static block calls it.
     */
    public static void initKeys() {
        key = 8029606270765868211L;
    }
}
