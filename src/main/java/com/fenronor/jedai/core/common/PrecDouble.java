/*
 * Holds a double cut to a chosen precision and keeps its text and numeric forms in step. The
 * constructor formats the value as text and parses that text back, so doubleValue and toString
 * describe the same number. Only doubleValue and toString give data out; the float, int and long
 * conversions throw NumberFormatException. Static counters shared by all instances are advanced on
 * calls, and decodeString rebuilds the format and message strings.
 */
package com.fenronor.jedai.core.common;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class PrecDouble extends Number {

    private static int stateIndex;
    private static long cipherKey = 3937088788097035385L;
    private static int stateCounter = 1;

    private final String mStringValue;
    private final double mValue;

    public PrecDouble(double value, int precision) {
        // Clamps precision to -1..8, so 12 becomes 8 and -5 becomes -1. -1 keeps full
        // String.valueOf output, 0 rounds to a whole number, and 1..8 go through String.format.
        if (precision < -1) {
            precision = -1;
        } else if (precision > 8) {
            precision = 8;
        }

        if (!Double.isNaN(value) && !Double.isInfinite(value)) {
            if (precision < 0) {
                mStringValue = String.valueOf(value);
            } else if (precision == 0) {
                // Math.round rounds half up, so 2.5 gives "3" and -2.5 gives "-2". Values beyond
                // the long range saturate at Long.MAX_VALUE or Long.MIN_VALUE.
                mStringValue = String.valueOf(Math.round(value));
            } else {
                // Locale.ENGLISH keeps the formatted text independent of the device locale, which
                // the Double.valueOf parse below relies on.
                mStringValue = String.format(Locale.ENGLISH,
                    decodeString("")
                        .intern() + precision +
                        decodeString("")
                            .intern(), value);
            }

            // Parsing the text back makes mValue the number the text shows. For example, 2.7 at
            // precision 0 becomes "3" and then 3.0.
            mValue = Double.valueOf(mStringValue);
        } else {
            // NaN and infinities skip formatting and keep their String.valueOf text, such as "NaN"
            // or "Infinity".
            mValue = value;
            mStringValue = String.valueOf(value);
        }
    }

    // Decodes an obfuscated string constant; the first char is the key.
    private static String decodeString(String s) {
        Object object = s;
        int intValue = stateIndex + 99;
        stateCounter = intValue % 128;
        if ((intValue % 2 == 0 ? 0 : 1) != 1) {
            try {
                ((PrecDouble) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
            if (s != null) {
                object = s.toCharArray();
            }
        } else if (s != null) {
            object = s.toCharArray();
        }

        // An empty input would fail here at index 0. The output is one char shorter than the
        // input.
        char item = ((char[]) object)[0];
        char[] stringArray = new char[((char[]) object).length - 1];

        int i = 1;
        while ((i < ((char[]) object).length ? 0 : 1) == 0) {
            intValue = stateIndex + 119;
            stateCounter = intValue % 128;
            if ((intValue % 2 == 0 ? 1 : 0) != 0) {
                stringArray[i % 1] = (char) (int) ((((char[]) object)[i] | i / item) - cipherKey);
                i += 31;
                continue;
            }
            // Each later char at position i is XORed with i * key and with cipherKey, then stored
            // one place to the left.
            stringArray[i - 1] = (char) (int) (((char[]) object)[i] ^ i * item ^ cipherKey);
            i++;
        }
        return new String(stringArray);
    }

    @Override
    public final double doubleValue() {
        int intValue = stateIndex + 29;
        stateCounter = intValue % 128;
        intValue %= 2;
        double ret = mValue;
        intValue = stateCounter + 53;
        stateIndex = intValue % 128;
        if ((intValue % 2 != 0 ? 89 : 58) != 89) {
            return ret;
        }
        try {
            int length = ((Object[]) null).length;
            return ret;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final float floatValue() {
        // Refuses the narrowing conversion, so callers must use doubleValue or toString.
        throw new NumberFormatException(decodeString("")
            .intern());
    }

    @Override
    public final int intValue() {
        throw new NumberFormatException(decodeString("")
            .intern());
    }

    @Override
    public final long longValue() {
        throw new NumberFormatException(decodeString("")
            .intern());
    }

    @NonNull
    @Override
    public final String toString() {
        int intValue = stateCounter + 121;
        stateIndex = intValue % 128;
        intValue %= 2;
        // Returns the text built in the constructor, which matches doubleValue.
        String ret = mStringValue;
        intValue = stateCounter + 79;
        stateIndex = intValue % 128;
        if ((intValue % 2 != 0 ? 1 : 0) != 1) {
            return ret;
        }
        try {
            ((PrecDouble) null).superHashCode();
            return ret;
        } catch (Throwable e) {
            throw e;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
