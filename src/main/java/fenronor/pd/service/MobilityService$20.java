/*
 * Supplies MobilityService's configuration-update hooks. isUpdatePending reports the shared
 * updatePending flag, and onUpdate builds a status string with decode and passes it to
 * updateStatus. decode rebuilds text from a slice of the static character table. The counter and
 * state fields are static and shared by all instances.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ConfigProvider;

final class MobilityService$20
        implements ConfigProvider.UpdateCallback {
    private static int state = 1;
    private static int counter;
    private static char[] table = {};
    private MobilityService service;

    MobilityService$20(MobilityService service) {
        this.service = service;
    }

    // Decodes a string from the static character table using a bit pattern, rotation, reversal and shift
    private static String decode(String pattern, boolean reverse, int[] params) {
        try {
            Object bits = pattern;
            if (pattern != null) {
                int step = counter + 53;
                state = step % 128;
                if ((step % 2 == 0 ? 5 : 65) != 65) {
                    // ISO-8859-1 maps each char to one byte, so the pattern yields one byte per
                    // position.
                    bits = pattern.getBytes("ISO-8859-1");
                    ((MobilityService$20) null).superHashCode();
                } else {
                    bits = pattern.getBytes("ISO-8859-1");
                }
            }
            byte[] bytes = (byte[]) bits;
            int index = 0;
            // params holds offset, length, shift and rotation in that order.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = table;
            char[] chars = new char[length];
            // Copies length chars from the table, starting at offset; an offset plus length beyond
            // the table throws an index exception.
            System.arraycopy(source, offset, chars, 0, length);
            char[] decoded;
            if (bytes != null) {
                decoded = new char[length];
                char previous = '\0';
                for (int position = 0; (position < length ? 2 : 79) != 79; position++) {
                    int step = state + 21;
                    counter = step % 128;
                    // Both parity branches reduce to the same test: a pattern byte of 1 adds one.
                    // Each char is twice the table char minus the previous output char, so a table
                    // char of 50 with previous 30 and byte 1 gives 100+1-30=71. The pattern must
                    // be at least length bytes long.
                    if ((step % 2 != 0 ? 1 : 0) != 1 ? bytes[position] != 1 : (bytes[position] == 1 ? 1 : 0) != 1) {
                        decoded[position] = (char) ((chars[position] << 1) - previous);
                    } else {
                        decoded[position] = (char) ((chars[position] << 1) + 1 - previous);
                    }
                    previous = decoded[position];
                }
            } else {
                decoded = chars;
            }
            if (rotation > 0) {
                int step = state + 11;
                counter = step % 128;
                int parity = step % 2;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                // Moves the first rotation chars to the end: with length 5 and rotation 2, split
                // is 3, so abcde becomes cdeab. A rotation larger than length makes split negative
                // and throws.
                int split = length - rotation;
                System.arraycopy(copy, 0, decoded, split, rotation);
                System.arraycopy(copy, rotation, decoded, 0, split);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                for (int position = 0; (position < length ? 1 : 0) != 0; position++) {
                    result[position] = decoded[length - position - 1];
                }
            } else {
                result = decoded;
            }
            // The shift is subtracted from every char after any reversal; zero or negative shifts
            // skip this step.
            if (shift > 0) {
                for (; index < length; index++) {
                    result[index] -= params[2];
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            // Lets any failure, including the checked UnsupportedEncodingException from getBytes,
            // leave the method without a throws clause.
            throw rethrow(thrown);
        }
    }

    @Override
    public final boolean isUpdatePending() {
        int i = state + 45;
        counter = i % 128;
        int j = i % 2;
        // Update-pending flag read from the shared mobility state.
        boolean updatePending = MobilityService.getMobilityState().updatePending;
        int k = counter + 29;
        state = k % 128;
        int m = k % 2;
        return updatePending;
    }

    @Override
    public final void onUpdate() {
        int i = counter + 91;
        state = i % 128;
        if (i % 2 == 0) {
        }
        // The decoded text is interned before it becomes the service's new status.
        MobilityService.updateStatus(this.service, decode("", false, new int[]{}).intern());
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Returns Object's hashCode for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
