/*
 * Creates threads named with a decoded prefix followed by a number that starts at 1 and goes up by
 * one for each thread this factory makes. decodeString builds the prefix by mapping codes through
 * cipherTable, subtracting charOffset and reading the input from last to first. flagA and flagB
 * choose which input it reads: the ISO-8859-1 bytes of the encoded string, the int codes, or the
 * text chars.
 */
package com.fenronor.jedai.core.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class JedAIAsyncTask$5 implements ThreadFactory {
    private static int stateIndex = 1;
    private static int charOffset = 236;
    private static boolean flagA = true;
    private static boolean flagB = true;
    private static int stateCounter = 0;
    private static char[] cipherTable = {};
    /**
     * Held per factory instance. getAndIncrement is atomic, so concurrent newThread calls still
     * get distinct numbers 1, 2, 3 and so on.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    // Decodes an obfuscated string constant through the char table.
    private static String decodeString(int offset, int[] codes, String text, String encoded) {
        try {
            Object source = text;
            int counter = stateCounter + 19;
            stateIndex = counter % 128;
            int parity = counter % 2;
            int index = 0;
            // A null encoded string stays null here. The byte path below then needs a non-null
            // encoded string.
            byte[] bytes = (byte[]) ((encoded != null ? 0 : 1) != 1 ? encoded.getBytes("ISO-8859-1") : encoded);
            if (text != null) {
                int nextCounter = stateIndex + 121;
                stateCounter = nextCounter % 128;
                int nextParity = nextCounter % 2;
                source = text.toCharArray();
            }
            char[] chars = (char[]) source;
            char[] table = cipherTable;
            int base = charOffset;
            // Output char i comes from the byte at length - 1 - i, so for three bytes result[0] is
            // built from bytes[2].
            if (flagA) {
                int length = bytes.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    result[index] = (char) (table[bytes[length - 1 - index] + offset] - base);
                }
                return new String(result);
            }
            // Reached only when flagA is off, and this branch needs flagB off as well. It reads
            // the int codes and subtracts the offset instead of adding it.
            if ((flagB ? 1 : 0) != 1) {
                int length = codes.length;
                char[] result = new char[length];
                for (; (index < length ? 77 : 97) != 97; index++) {
                    result[index] = (char) (table[codes[length - 1 - index] - offset] - base);
                }
                return new String(result);
            }
            int length = chars.length;
            char[] result = new char[length];
            while (index < length) {
                int loopCounter = stateIndex + 63;
                stateCounter = loopCounter % 128;
                if (loopCounter % 2 != 0) {
                    result[index] = (char) (table[chars[length + 0 - index] >>> offset] << base);
                    index += 77;
                    continue;
                }
                result[index] = (char) (table[chars[length - 1 - index] - offset] - base);
                index++;
            }
            return new String(result);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // The name joins the decoded prefix and the next number, as in prefix1, then prefix2.
        Thread thread = new Thread(runnable,
                new StringBuilder()
                        .append(decodeString(
                                127, null, null,
                                "")
                                .intern()).append(this.threadNumber.getAndIncrement()).toString());
        int i = stateCounter + 41;
        stateIndex = i % 128;
        if ((i % 2 == 0 ? 20 : 75) != 75) {
            try {
                ((JedAIAsyncTask$5) null).superHashCode();
                return thread;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            return thread;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
