/*
 * Inspects and parses URI strings. isSafe returns true as soon as the input contains any of four
 * substrings built by decode, and false only when it contains none. toUri percent-decodes the
 * input with a charset named by decode and parses the result as a URI, giving null on failure.
 * decode shares the style table and static counters with both.
 */
package com.selrotor;

import support.text.codec.util.StringUtils;

import java.net.URI;
import java.net.URLDecoder;

public final class UriUtil {
    private static int copyToClipboard = 1;
    private static int getShareLabel = 0;
    private static char[] style = new char[]{};

    public static boolean isSafe(String str) {
        // A null str throws NullPointerException here.
        if (!str.contains(decode(new int[]{}, "", true).intern())) {
            int counter = getShareLabel + 37;
            copyToClipboard = counter % 128;
            // Both arms of the parity choice run the same containment test, so the result does not
            // depend on the counter.
            if ((counter % 2 == 0 ? !str.contains(decode(new int[]{}, "", false).intern())
                    : !str.contains(decode(new int[]{}, "", false).intern()))
                    && !str.contains(decode(new int[]{}, "", false).intern())) {
                getShareLabel = (copyToClipboard + 45) % 128;
                if (!str.contains(decode(new int[]{}, "", true).intern())) {
                    getShareLabel = (copyToClipboard + 85) % 128;
                    // Reached only after all four containment tests fail.
                    return false;
                }
            }
        }
        return true;
    }

    // params: table offset, length, subtracted amount, rotation.
    private static String decode(int[] params, String str, boolean reverse) {
        try {
            // ISO-8859-1 maps each char of str to one byte, so flags[i] lines up with the i-th
            // char of str. A str shorter than length throws ArrayIndexOutOfBoundsException in the
            // loop below.
            byte[] flags = str != null ? str.getBytes("ISO-8859-1") : null;
            int offset = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];
            char[] table = style;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            char[] decoded;
            if (flags != null) {
                decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (flags[i] == 1) {
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
            } else {
                decoded = chars;
            }
            if (rotation > 0) {
                copyToClipboard = (getShareLabel + 45) % 128;
                char[] buffer = new char[length];
                StringUtils.copyRotated(decoded, 0, buffer, 0, length, length, rotation, buffer, 0, decoded, rotation, buffer, rotation, decoded, 0);
                copyToClipboard = (getShareLabel + 105) % 128;
            }
            if (reverse) {
                copyToClipboard = (getShareLabel + 119) % 128;
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = decoded[length - i - 1];
                }
                decoded = reversed;
            }
            // Subtraction comes after reversal, so it acts on the final positions; a subtract of 3
            // turns 100 into 97.
            if (subtract > 0) {
                for (int i = 0; i < length; i++) {
                    decoded[i] -= params[2];
                }
            }
            return new String(decoded);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static URI toUri(String str) {
        URI uri;
        try {
            // URLDecoder turns %xx escapes into characters and '+' into spaces. A malformed escape
            // or an unparseable URI is caught below and yields null.
            String decoded = URLDecoder.decode(str, decode(new int[]{}, "", false).intern());
            uri = new URI(decoded);
        } catch (Exception e) {
            return null;
        }
        int counter = getShareLabel + 55;
        copyToClipboard = counter % 128;
        if (counter % 2 == 0) {
            int quotient = 80 / 0;
            return uri;
        }
        return uri;
    }

    /**
     * The erased cast lets any checked throwable escape unchanged with T inferred as
     * RuntimeException. Callers write throw sneakyThrow(e) because it never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
