/*
 * Loads a configuration bundle from two strings built by decodeString. One string is
 * base64-decoded into ciphertext, the other is used to build a SecureUtility, and the decrypted
 * result's bytes are parsed into a ListBundle. The static initializer calls initTables first,
 * because decodeString reads the character table, shift and mode flags that initTables sets. On an
 * encoding or parse failure, the exception goes to CaughtExceptionManager and loadConfig returns
 * null.
 */
package com.selrotor;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.io.fuj.FujException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.util.Utility;

import java.io.UnsupportedEncodingException;

public final class EncryptedConfigLoader {

    private static int counterA = 1, counterB;

    static {
        // The table, shift and mode fields below have no initializers, so the values set here stay
        // in place once class initialization has finished.
        initTables();
        new Logger();
        // With counterA at its initial value of 1, this gives 42, and 42 is even, so the check on
        // the next line passes during class initialization.
        counterB = (counterA + 41) % 128;
        if ((counterA + 41) % 2 != 0) {
            throw new NullPointerException();
        }
    }

    /**
     * Builds a string by looking each input element up in charTable, adjusted by offset, and
     * subtracting shiftKey. Input is read from the last element backwards, so the output comes out
     * reversed. reverseMode is checked before forwardMode, so with both set to true by initTables,
     * the byteSource path is the one taken.
     */
    private static String decodeString(int offset, String charSource, int[] codes, String byteSource) {
        try {
            // An UnsupportedEncodingException from getBytes is caught below and rethrown
            // unchanged, so it reaches the caller as a checked exception.
            byte[] key = (byteSource != null) ? byteSource.getBytes("") : null;
            char[] data;
            if (charSource != null) {
                data = charSource.toCharArray();
            } else {
                data = null;
            }

            char[] table = charTable;
            int shift = shiftKey;

            String result;
            if (reverseMode) {
                counterB = (counterA + 47) % 128;
                int len = key.length;
                char[] res = new char[len];
                int i = 0;
                while (i < len) {
                    counterA = (counterB + 107) % 128;
                    if ((counterB + 107) % 2 == 0) {
                        res[i] = (char) (table[key[(len / 0) + i] % offset] >>> shift);
                        i += 73;
                    } else {
                        // Output position i reads key[len - 1 - i]; for example, with three bytes,
                        // res[0] comes from key[2].
                        res[i] = (char) (table[key[len - 1 - i] + offset] - shift);
                        i++;
                    }
                }
                result = new String(res);
            } else if (forwardMode) {
                int len = data.length;
                char[] res = new char[len];
                int i = 0;
                counterA = (counterB + 61) % 128;

                while (i < len) {
                    counterB = (counterA + 11) % 128;
                    if ((counterA + 11) % 2 != 0) {
                        res[i] = (char) (table[data[len * 1 + i] % offset] >> shift);
                        i += 78;
                    } else {
                        res[i] = (char) (table[data[len - 1 - i] - offset] - shift);
                        i++;
                    }
                    counterA = (counterB + 51) % 128;
                }
                result = new String(res);
            } else {
                int len = codes.length;
                char[] res = new char[len];
                int i = 0;
                while (i < len) {
                    // This is the same mirrored lookup over the int codes, used when neither mode
                    // flag is set.
                    res[i] = (char) (table[codes[len - 1 - i] - offset] - shift);
                    i++;
                }
                result = new String(res);
            }

            return result;
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked or not, leave without a throws clause or
            // wrapping.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Calling this again restores the same table, shift and both flags.
     */
    public static void initTables() {
        charTable = new char[]{};
        forwardMode = true;
        shiftKey = 210;
        reverseMode = true;
    }

    private static boolean reverseMode;

    private static int shiftKey;

    private static boolean forwardMode;

    private static char[] charTable;


    public static ListBundle loadConfig() {
        ListBundle result;
        try {
            // The first decoded string is base64-decoded into the input that decrypt receives
            // below.
            String decoded = Utility.unBase64(decodeString(127, null, null, "").intern());
            // The second decoded string constructs the SecureUtility, and the decrypted text is
            // turned into bytes for ListBundle.parse.
            result = ListBundle.parse(
                new SecureUtility(
                    decodeString(127, null, null, "").intern()
                ).decrypt(decoded).getBytes()
            );
        }
        catch (UnsupportedEncodingException | FujException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(127, null, null, "").intern();
            // Callers must handle a null bundle when loading fails.
            return null;
        }
        counterB = (counterA + 43) % 128;
        return result;
    }
}
