/*
 * Reads a set of display values (title, subtitle, summary, color, icon and an int variant) from
 * the shared preferences that DeviceInfo returns for a Context. Each getter decodes its preference
 * key at call time, interns it, and reads with a null default, or 0 for getVariant. The static
 * counters sequence and position advance modulo 128 on every call, and their parity selects a
 * branch. In most getters both branches produce the same key. decodeString unpacks the key data
 * into chars, passes each group of four chars through IntDivider.decode with a copy of cipherKey,
 * and keeps a prefix of the given length.
 */
package com.selrotor;

import android.content.Context;

import codec.block.IntDivider;

import com.selrotor.core.storage.ISharedPreferences;

public final class PrefsTokenStore implements Labeled {

    @Override
    public final String getTitle() {
        int next = sequence + 123;
        position = next % 128;
        ISharedPreferences prefs;
        String key;
        if ((next % 2 != 0 ? 78 : 23) != 23) {
            prefs = this.prefs;
            // Both branches decode the same pair and keep 3 chars, so the parity does not affect
            // the key.
            key = decodeString(new int[]{851854880, 264291388}, 3);
        } else {
            prefs = this.prefs;
            key = decodeString(new int[]{851854880, 264291388}, 3);
        }
        return prefs.getString(key.intern(), null);
    }

    @Override
    public final String getSubtitle() {
        int next = sequence + 51;
        position = next % 128;
        ISharedPreferences prefs;
        String key;
        // Here the branches differ only in key length. With sequence at 1, next is 52, which is
        // even, so the else branch keeps 4 chars.
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            prefs = this.prefs;
            key = decodeString(new int[]{-1947429806, 1725112057}, 5);
        } else {
            prefs = this.prefs;
            key = decodeString(new int[]{-1947429806, 1725112057}, 4);
        }
        String value = prefs.getString(key.intern(), null);
        int after = sequence + 71;
        position = after % 128;
        int parity = after % 2;
        return value;
    }

    @Override
    public final int getVariant() {
        int next = position + 107;
        sequence = next % 128;
        int parity = next % 2;
        // getInt is given a default of 0 and its result is unboxed, so a missing key yields 0.
        int variant = prefs.getInt(decodeString(new int[]{-1811952053, 1550610247}, 3).intern(), 0).intValue();
        int after = position + 45;
        sequence = after % 128;
        int afterParity = after % 2;
        return variant;
    }

    @Override
    public final String getColor() {
        int next = sequence + 1;
        position = next % 128;
        int parity = next % 2;
        String value = prefs.getString(decodeString(new int[]{-807360436, -1433867700}, 3).intern(), null);
        int after = sequence + 27;
        position = after % 128;
        if ((after % 2 == 0 ? 0 : 1) != 0) {
            try {
                int trap = 98 / 0;
                return value;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    @Override
    public final String getIcon() {
        int next = position + 49;
        sequence = next % 128;
        ISharedPreferences prefs;
        String key;
        if ((next % 2 == 0 ? 1 : 0) != 0) {
            prefs = this.prefs;
            key = decodeString(new int[]{-966095551, -2094821469}, 3);
        } else {
            prefs = this.prefs;
            key = decodeString(new int[]{-966095551, -2094821469}, 3);
        }
        String value = prefs.getString(key.intern(), null);
        int after = sequence + 19;
        position = after % 128;
        if ((after % 2 != 0 ? 52 : 46) == 46) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static int sequence = 1;

    private static int position;

    /**
     * Cloned on every decode, so each call works on its own copy of the key.
     */
    private static int[] cipherKey = {};

    /**
     * Assigned once in the constructor and read by every getter.
     */
    private ISharedPreferences prefs;

    public PrefsTokenStore(Context ctx) {
        prefs = DeviceInfo.getPreferences(ctx);
    }

    @Override
    public final String getSummary() {
        int next = sequence + 45;
        position = next % 128;
        int parity = next % 2;
        String value = prefs.getString(decodeString(new int[]{735026700, 1654237594}, 3).intern(), null);
        int after = position + 29;
        sequence = after % 128;
        int afterParity = after % 2;
        return value;
    }

    // Decodes an encrypted preference key, two chars per int, with the block cipher.
    private static String decodeString(int[] encoded, int iterations) {
        int next = sequence + 47;
        position = next % 128;
        char[] summand;
        char[] result;
        Object keyClone;
        if ((next % 2 != 0 ? 14 : 23) != 14) {
            summand = new char[4];
            // Two chars are allotted per int. For example, a two-int input gives 4 chars.
            result = new char[encoded.length << 1];
            keyClone = cipherKey.clone();
        } else {
            summand = new char[3];
            result = new char[encoded.length % 1];
            keyClone = cipherKey.clone();
        }
        int[] k = (int[]) keyClone;

        // The loop reads encoded[i] and encoded[i + 1] on each pass, so the input length must be
        // even. Each pair fills four result slots.
        for (int i = 0; (i < encoded.length ? 0 : 1) != 1; i += 2) {
            int step = position + 5;
            sequence = step % 128;
            int stepParity = step % 2;
            // The shift keeps the high 16 bits, and the cast keeps the low 16 bits, so the high
            // half comes first.
            summand[0] = (char) (encoded[i] >> 16);
            summand[1] = (char) encoded[i];
            int second = i + 1;
            summand[2] = (char) (encoded[second] >> 16);
            summand[3] = (char) encoded[second];

            IntDivider.decode(summand, k, false);

            // Pair i lands at slots 2i to 2i+3. For example, i = 2 fills slots 4 to 7.
            int offset = i << 1;
            result[offset] = summand[0];
            result[offset + 1] = summand[1];
            result[offset + 2] = summand[2];
            result[offset + 3] = summand[3];
        }

        // iterations is the number of decoded chars kept and must not exceed the result length. A
        // two-int input yields 4 chars, of which 3 are kept here.
        String decoded = new String(result, 0, iterations);
        int after = sequence + 35;
        position = after % 128;
        if (after % 2 != 0) {
            try {
                int trap = 78 / 0;
                return decoded;
            } catch (Throwable e) {
                throw e;
            }
        }
        return decoded;
    }

}
