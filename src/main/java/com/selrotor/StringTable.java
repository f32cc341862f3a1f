/*
 * Supplies the Labeled texts (title, subtitle, icon, color and summary) and a fixed variant of 16
 * by decoding built-in character data through decodeChars. Each decoded character is shifted by
 * charDelta minus the static xorKey of 125, then the characters are optionally rotated through
 * StringUtils.rotate and optionally reversed. Several getters choose between two encoded entries
 * by the parity of the static counters, which the getters also update, so the choice depends on
 * earlier calls.
 */
package com.selrotor;

import shared.text.util.helper.StringUtils;

public class StringTable implements Labeled {

    private static int xorKey = 125;
    private static int counterA = 1, counterB;

    /**
     * The input must hold at least length characters. The arithmetic is on char values, so it
     * wraps modulo 65536.
     */
    private static String decodeChars(boolean useNullXor, int length, int shift, String input, int charDelta) {
        char[] inputChars = (input != null) ? input.toCharArray() : null;
        char[] result = new char[length];

        int i = 0;
        while (i < length) {
            // For example, input code 65 with charDelta 224 becomes 65 + 224 - 125 = 164.
            result[i] = (char) (inputChars[i] + charDelta);
            result[i] -= xorKey;
            i++;
        }

        // A shift of 0 leaves the characters in their original order.
        if (shift > 0) {
            counterB = (counterA + 87) % 128;
            char[] temp = new char[length];
            StringUtils.rotate(result, 0, temp, 0, length, length, shift, temp, 0, result, shift, temp,
                    shift, result, 0);
        }

        char[] normalized;
        if (useNullXor) {
            int j = 0;
            normalized = new char[length];
            while (j < length) {
                counterA = (counterB + 5) % 128;
                if ((counterB + 5) % 2 == 0) {
                    normalized[j] = result[(length - j) / 0];
                    j += 52;
                } else {
                    // This copies in reverse, so position j takes result[length - 1 - j].
                    normalized[j] = result[length - j - 1];
                    j++;
                }
            }
        } else {
            normalized = result;
        }

        counterA = (counterB + 123) % 128;
        if ((counterB + 123) % 2 == 0) {
            throw new NullPointerException();
        }

        return new String(normalized);
    }

    @Override
    public final String getTitle() {
        counterA = (counterB + 111) % 128;
        // The title is 7 characters, rotated by 6 and then reversed.
        String result = decodeChars(true, 7, 6, "", 224).intern();
        counterB = (counterA + 27) % 128;
        return result;
    }

    @Override
    public final String getSubtitle() {
        counterB = (counterA + 25) % 128;

        // The parity of counterA + 25 selects either the 44-character or the 7-character entry.
        if ((counterA + 25) % 2 != 0) {
            return decodeChars(true, 44, 1, "", 17051).intern();
        } else {
            return decodeChars(false, 7, 1, "", 215).intern();
        }
    }

    @Override
    public final int getVariant() {
        counterB = (counterA + 101) % 128;
        counterB = (counterA + 33) % 128;
        if ((counterA + 33) % 2 != 0) {
            throw new NullPointerException();
        }
        // The variant is the constant 16.
        return 16;
    }

    @Override
    public final String getIcon() {
        counterB = (counterA + 71) % 128;
        if ((counterA + 71) % 2 != 0) {
            return decodeChars(false, 19, 0, "", 25181).intern();
        }
        return decodeChars(true, 6, 1, "", 222).intern();
    }

    @Override
    public final String getColor() {
        counterA = (counterB + 71) % 128;
        if ((counterB + 71) % 2 != 0) {
            return decodeChars(false, 5, 1, "", 221).intern();
        }
        return decodeChars(false, 4, 1, "", 29739).intern();
    }

    @Override
    public final String getSummary() {
        counterB = (counterA + 89) % 128;
        // An even sum returns the 23-character entry rotated by 20; an odd sum returns the
        // 2-character one.
        if ((counterA + 89) % 2 != 1) {
            return decodeChars(false, 23, 20, "", 220).intern();
        }
        return decodeChars(false, 2, 65, "", 27898).intern();
    }
}
