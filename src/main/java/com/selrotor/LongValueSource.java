/*
 * Supplies one long value read from a Bundle2, wrapped as a single Entry of DeviceInfo.entryType.
 * Both the source name passed to BaseSource2 and the bundle key come from decodeString.
 * decodeString copies a slice of charTable chosen by params, optionally rebuilds each char from
 * input bytes, then rotates, reverses and subtracts a key in that order. The static counters are
 * shared by both methods and advanced on every call.
 */
package com.selrotor;

import android.content.Context;

import shared.lang.text.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public final class LongValueSource extends BaseSource2 {
    // Obfuscation counters; their parity selects between the regular and the failing paths.
    private static int rotationIndex = 1;
    private static int lastRotation = 0;
    /**
     * Holds the chars of every decoded string; params[0] and params[1] pick the offset and length
     * of the slice.
     */
    private static char[] charTable = {};

    /**
     * The source name is decoded with xor set, so its chars come out reversed before reaching
     * BaseSource2.
     */
    public LongValueSource(Context context) {
        super(decodeString(true, "", new int[]{}).intern(), context);
    }

    /**
     * params holds offset, length, key and shift in that order, so it needs at least four
     * elements.
     */
    private static String decodeString(boolean xor, String input, int[] params) {
        byte[] inputBytes = null;
        // A null input skips the byte-driven rebuild, leaving the charTable slice as copied;
        // ISO-8859-1 gives one byte per char.
        if (input != null) {
            int next = lastRotation + 19;
            rotationIndex = next % 128;
            try {
                if (next % 2 == 0) {
                    input.getBytes("ISO-8859-1");
                    throw null;
                }
                inputBytes = input.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        int offset = params[0];
        int length = params[1];
        int key = params[2];
        int shift = params[3];

        char[] sourceChars = new char[length];
        System.arraycopy(charTable, offset, sourceChars, 0, length);

        char[] processed = sourceChars;

        // Each output char depends on the previous output char: byte 1 gives 2c+1-prev (c-prev
        // when the counter sum is even), any other byte gives 2c-prev. Example with chars 5 and 7,
        // bytes 0 then 1, odd sum: 10, then 15-10 = 5. input must supply at least length bytes.
        if (inputBytes != null) {
            processed = new char[length];
            char lastTransformed = 0;
            int i = 0;

            while (i < length) {
                int next = rotationIndex + 117;
                lastRotation = next % 128;
                boolean useSecondaryTransform = (inputBytes[i] == 1);

                if (useSecondaryTransform) {
                    int step = lastRotation + 83;
                    rotationIndex = step % 128;
                    if (step % 2 == 0) {
                        processed[i] = (char) (((sourceChars[i] >>> 0) * 1) - lastTransformed);
                    } else {
                        processed[i] = (char) (((sourceChars[i] << 1) + 1) - lastTransformed);
                    }
                } else {
                    processed[i] = (char) (((sourceChars[i] << 1) - lastTransformed));
                }

                lastTransformed = processed[i];
                i++;
            }
        }

        // processed is the array read by the later steps; shifted only serves as scratch for
        // StringUtils.rotate.
        if (shift > 0) {
            rotationIndex = (lastRotation + 37) % 128;
            char[] shifted = new char[length];

            StringUtils.rotate(
                    processed, 0,
                    shifted, 0,
                    length, length, shift,
                    shifted, 0, processed, shift,
                    shifted, shift,
                    processed, 0
            );
        }

        // When xor is true the chars are reversed, so abc becomes cba.
        if (xor) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = processed[length - i - 1];
            }
            processed = reversed;
        }

        // Char subtraction wraps modulo 65536, so a char smaller than the key becomes a large
        // value.
        if (key > 0) {
            int i = 0;
            while (i < length) {
                lastRotation = (rotationIndex + 29) % 128;
                processed[i] -= params[2];
                i++;
            }
        }

        return new String(processed);
    }

    @Override
    public final List<Entry> loadTasks(Bundle2 extras) {
        long value = extras.getLong(decodeString(false, "", new int[]{}).intern()).longValue();

        List<Entry> resultList = Collections.singletonList(
                new Entry(value, DeviceInfo.entryType)
        );

        int next = rotationIndex + 31;
        lastRotation = next % 128;
        if (next % 2 == 0) {
            return resultList;
        }

        throw null;
    }
}
