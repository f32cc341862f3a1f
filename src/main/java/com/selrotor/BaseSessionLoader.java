/*
 * Holds a session that the subclass builds on each report send, and returns that session's stored
 * map on request. sendReport calls createSession first and then the parent upload, and
 * readStoredParams reads the session kept from that call. Every method moves the static counters
 * sequence and position forward modulo 128, and their parity chooses between branches.
 * decodeString rebuilds text from a char sequence using a per-char shift, charOffset, optional
 * mixing through StringUtils.shuffle and optional reversal. The static initializer sets charOffset
 * before any static method can run.
 */
package com.selrotor;

import com.selrotor.core.log.Logger;

import text.chars.util.shuffle.StringUtils;

import java.util.Map;

public abstract class BaseSessionLoader<C extends EventBatch> extends AbstractReportUploader {

    /**
     * Starts at 1 and is always stored modulo 128, so it stays within 0 to 127. It is shared with
     * position across every instance.
     */
    private static int sequence = 1;

    /**
     * Subtracted from every decoded char. initOffset sets it to 189.
     */
    private static int charOffset;

    private static int position;

    /**
     * Holds the session from the latest sendReport and stays null until the first one.
     */
    private C session = null;

    static {
        initOffset();
        new Logger();
        // With sequence at its starting value of 1, next is 92, so position begins at 92 and the
        // even parity skips the branch.
        int next = sequence + 91;
        position = next % 128;
        if ((next % 2 != 0 ? 0 : 1) == 0) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decodes an obfuscated string: shifts each char, optionally shuffles and reverses the result.
    private static String decodeString(String encoded, int length, boolean reverse, int mixCount, int shift) {
        int next = sequence + 97;
        position = next % 128;
        int parity = next % 2;
        // A non-null input is split into its chars, and decoding reads them by index up to length.
        char[] source = (char[]) ((encoded != null ? 63 : 48) != 63 ? encoded : encoded.toCharArray());
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = sequence + 47;
            int current = position = step % 128;
            int stepParity = step % 2;
            // Each char becomes source plus shift minus charOffset, narrowed to 16 bits. With
            // shift 278 and offset 189 the net change is +89, so 65 becomes 154.
            chars[index] = (char) (source[index] + shift);
            chars[index] -= charOffset;
            index++;
            int after = current + 9;
            sequence = after % 128;
            int afterParity = after % 2;
        }
        // Mixing through StringUtils.shuffle happens only when mixCount is positive.
        if ((mixCount > 0 ? 0 : 1) == 0) {
            char[] mixed = new char[length];
            StringUtils.shuffle(chars, 0, mixed, 0, length, length, mixCount, mixed, 0, chars, mixCount, mixed, mixCount, chars, 0);
        }
        char[] output;
        if ((reverse ? 1 : 0) == 1) {
            int step = position + 101;
            sequence = step % 128;
            int stepParity = step % 2;
            output = new char[length];
            int j = 0;
            // Copies back to front. For length 3, output[0] takes chars[2] and output[2] takes
            // chars[0].
            while ((j < length ? 17 : 86) == 17) {
                int loopStep = sequence + 1;
                int current = position = loopStep % 128;
                int loopParity = loopStep % 2;
                output[j] = chars[length - j - 1];
                j++;
                int after = current + 95;
                sequence = after % 128;
                int afterParity = after % 2;
            }
        } else {
            output = chars;
        }
        return new String(output);
    }

    @Override
    public final void sendReport() {
        int next = position + 81;
        sequence = next % 128;
        if ((next % 2 == 0 ? 36 : 43) == 43) {
            // The session is replaced before the parent upload starts, so readStoredParams sees
            // the new session from then on.
            session = createSession();
            super.sendReport();
            int after = position + 91;
            sequence = after % 128;
            if ((after % 2 == 0 ? 1 : 0) == 0) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        session = createSession();
        super.sendReport();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public Map<String, Object> readStoredParams() {
        int next = sequence + 13;
        position = next % 128;
        int marker = next % 2 != 0 ? 57 : 83;
        try {
            if (marker != 83) {
                throw null;
            }
            // A local copy keeps the null check and getMap on the same reference even if
            // sendReport replaces the field in between.
            C session = this.session;
            if ((session == null ? 1 : 0) == 0) {
                return session.getMap();
            }
            decodeString("",
                    59, true, 28, 278).intern();
            Integer.valueOf(getAppVersion()).toString();
        } catch (Throwable t) {
            decodeString("", 15, true, 4, 280).intern();
            return null;
        }
        int after = sequence + 15;
        position = after % 128;
        int parity = after % 2;
        return null;
    }

    public static void initOffset() {
        charOffset = 189;
    }

    /**
     * Called once per sendReport, and its result replaces the stored session.
     */
    public abstract C createSession();

}
