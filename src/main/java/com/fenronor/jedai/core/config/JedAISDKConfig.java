/*
 * Builds an SDK configuration as a tree of JsonNode subclasses whose public fields hold default
 * values, and turns the tree into nested org.json objects. A toJSON call on the root walks down
 * the tree. Each node builds a JSONObject, asks a private static routine of its own class to
 * rebuild each key string from class-level tables and constants, interns the key, and stores under
 * it either a field value or the child node's own toJSON result. The key routines rely on helpers
 * from the internal package (CharPairCipher, CharMixer, CharShuffler, CharCipher, BlockCipher),
 * and each class slices, shifts, rotates, reverses or XORs its input in its own way. Many methods
 * also rewrite a pair of static int fields of their class modulo 128, so that state is shared by
 * every instance of the class. The field initializers of Identifiers and Credentials call these
 * routines too, so constructing the tree already runs them.
 */
package com.fenronor.jedai.core.config;

import androidx.annotation.NonNull;

import com.fenronor.jedai.core.internal.BlockCipher;
import com.fenronor.jedai.core.internal.CharCipher;
import com.fenronor.jedai.core.internal.CharMixer;
import com.fenronor.jedai.core.internal.CharPairCipher;
import com.fenronor.jedai.core.internal.CharShuffler;
import com.fenronor.jedai.core.internal.JsonNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the tree. It owns one FenronorDefaultConfig and serializes it as the only entry of its
 * JSON object, so every setting in the file sits one level below a single decoded key.
 */
public class JedAISDKConfig extends JsonNode {

    /**
     * Encoded input for decodeString. decodeString consumes chars two at a time and then reads the
     * first decoded char as a length, so the stored text must have an even length and must decode
     * to a count that fits in the chars after position 0.
     */
    static final String FENRONOR_DEFAULT_CONFIG = "";
    // Counters driving the obfuscator's opaque branch checks throughout this file.
    private static int counter;
    /**
     * The counter pair starts with counter at 0 and stateIndex at 1. Every update stores a sum
     * taken modulo 128, and every addend in this class is positive, so both values stay within
     * 0..127.
     */
    private static int stateIndex = 1;
    /**
     * The four keys are passed to CharPairCipher.transformPair in the order keyTwo, keyOne,
     * keyFour, keyThree, not in their declaration order. Reordering the arguments or changing any
     * key changes every char the root decodes.
     */
    private static char keyOne = 0xef95;
    private static char keyTwo = 0xc8dd;
    private static char keyThree = 0x0f11;
    private static char keyFour = 0x8129;
    /**
     * Created eagerly and only read inside this class. getFenronorDefaultConfig hands out this
     * same object, so callers edit the live configuration, and the next toJSON call serializes
     * their changes.
     */
    @NonNull
    private FenronorDefaultConfig mFenronorDefaultConfig = new FenronorDefaultConfig();

    @NonNull
    public FenronorDefaultConfig getFenronorDefaultConfig() {
        // Returns the field itself, not a copy. The sums only move the static pair. On a first
        // call with counter still 0, step is 103, so stateIndex becomes 103 and counter then
        // becomes (103 + 19) % 128 = 122.
        int step = counter + 103;
        stateIndex = step % 128;
        FenronorDefaultConfig result = this.mFenronorDefaultConfig;
        if (step % 2 == 0) {
            ((JedAISDKConfig) null).superHashCode();
        }
        int next = stateIndex + 19;
        counter = next % 128;
        return result;
    }

    /**
     * Wraps the {@link FenronorDefaultConfig} into a JSON object.
     *
     * @return JSONObject containing the {@link FenronorDefaultConfig}
     * @throws JSONException if the config cannot be serialized
     */
    @NonNull
    @Override
    public Object toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The key is rebuilt on every call instead of being cached. intern() maps equal results
        // onto one canonical String, so the object stores that shared instance rather than the
        // fresh one decodeString returned.
        String FENRONOR_DEFAULT_CONFIG_VALUE0 = decodeString(FENRONOR_DEFAULT_CONFIG).intern();
        // The value is the child's own JSONObject, so serializing the root recursively serializes
        // credentials, operational and tracking beneath this one key. A JSONException thrown by
        // any descendant propagates out of this method unchanged.
        json.put(FENRONOR_DEFAULT_CONFIG_VALUE0, mFenronorDefaultConfig.toJSON());
        int step = counter + 87;
        stateIndex = step % 128;
        return json;
    }

    // Decodes an obfuscated key string; the first decoded char holds the length.
    private static String decodeString(String $input) {
        // A null argument leaves a null reference, so toCharArray throws NullPointerException
        // before any decoding starts. A non-null string is copied into a fresh char array that the
        // loop reads but never writes.
        char[] in = ($input == null ? (String) null : $input).toCharArray();
        // buf has the same length as the input. Each pair decoded from in[i] and in[i + 1] lands
        // in the same two positions, so buf[0] holds the first char of the first decoded pair.
        char[] buf = new char[in.length];
        char[] pair = new char[2];
        int step = stateIndex + 63;
        counter = step % 128;
        // Each step reads in[i + 1], so an input of odd length throws
        // ArrayIndexOutOfBoundsException on its last char. Inputs must come in whole pairs.
        for (int i = 0; i < in.length; i += 2) {
            int inner = stateIndex + 73;
            counter = inner % 128;
            pair[0] = in[i+0];
            pair[1] = in[i+1];
            // The return value is unused and pair is read back right after the call, so
            // transformPair has to write its two results into the array it was given. The same
            // two-slot buffer is reused on every step.
            CharPairCipher.transformPair(pair, keyTwo, keyOne, keyFour, keyThree);
            buf[i] = pair[0];
            buf[i+1] = pair[1];
            int after = counter + 27;
            stateIndex = after % 128;
        }
        // buf[0] is read as a char count, and the string is cut starting at index 1. For example,
        // a 6-char buffer whose first char is 4 yields chars 1 to 4 and drops the last one. A
        // count larger than buf.length - 1 makes the String constructor throw
        // StringIndexOutOfBoundsException.
        return new String(buf, 1, buf[0]);
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Middle layer holding credentials, operational settings and tracking. Its toJSON writes three
     * entries, one per child, and each entry holds that child's nested object.
     */
    public static class FenronorDefaultConfig extends JsonNode {
        private static int counter = 1;
        private static int state;
        /**
         * decodeText copies windowSize chars out of this table, starting at indexedLength. For
         * every call, indexedLength + windowSize must not exceed the table length, or
         * System.arraycopy throws IndexOutOfBoundsException.
         */
        private static char[] table = {};
        @NonNull
        public Credentials credentials = new Credentials();
        /**
         * Unlike credentials and tracking, this child is private. Outside code reaches it only
         * through getOperational, which returns the same instance rather than a copy.
         */
        @NonNull
        private Operational operational = new Operational();
        @NonNull
        public Tracking tracking = new Tracking();

        /**
         * Throws any Throwable without declaring it. The unchecked cast to T lets checked
         * exceptions such as UnsupportedEncodingException leave decodeText as they are. The
         * RuntimeException return type lets callers write throw rethrow(x), so the compiler sees
         * that the catch branch ends.
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
            throw (T) $exception;
        }

        /**
         * Builds a key from a slice of table in up to five steps, applied in a fixed order. It
         * copies the slice, optionally mixes in bits from $input, optionally rotates, optionally
         * reverses, and optionally subtracts a constant from every char. The order matters,
         * because rotation and reversal do not commute, and each step works on the previous step's
         * output.
         */
        private static String decodeText(boolean $reverse, int[] $params, String $input) {
            try {
                // $input is turned into bytes with the charset name given. An unknown name raises
                // UnsupportedEncodingException, which the catch below rethrows unchanged. A null
                // $input leaves dataBytes null, so the bit step is skipped.
                byte[] dataBytes = $input != null ? $input.getBytes("") : null;
                // $params carries four values in fixed positions: the start offset in table, the
                // window length, the amount to subtract from each char, and the rotation amount.
                // An array with fewer than four entries throws ArrayIndexOutOfBoundsException,
                // which is rethrown as is.
                int indexedLength = $params[0];
                int windowSize = $params[1];
                int chunkSize = $params[2];
                int rotation = $params[3];
                char[] array = new char[windowSize];
                System.arraycopy(table, indexedLength, array, 0, windowSize);
                // Each output char is twice the table char, plus the bit from dataBytes, minus the
                // previous output char. For example, window [3, 5] with bits [1, 0] gives 2·3 + 1
                // − 0 = 7 and then 2·5 + 0 − 7 = 3, so the result is [7, 3]. Values wrap modulo
                // 65536 because they are stored as char.
                if (dataBytes != null) {
                    char[] scratch = new char[windowSize];
                    char carry = 0;
                    for (int i = 0; i < windowSize; i++) {
                        // Only a byte equal to 1 counts as a set bit. Any other value, including a
                        // negative byte, adds nothing. dataBytes must hold at least windowSize
                        // bytes, or the loop reads past its end.
                        if (dataBytes[i] == 1) {
                            scratch[i] = (char) ((array[i] << 1) + 1 - carry);
                        } else {
                            scratch[i] = (char) ((array[i] << 1) - carry);
                        }
                        carry = scratch[i];
                    }
                    array = scratch;
                }
                if (rotation > 0) {
                    int step = counter + 17;
                    state = step % 128;
                    char[] copy = new char[windowSize];
                    if (step % 2 != 0) {
                        System.arraycopy(array, 1, copy, 1, windowSize);
                        System.arraycopy(copy, 0, array, windowSize * rotation, rotation);
                        System.arraycopy(copy, rotation, array, 1, windowSize << rotation);
                    } else {
                        // This branch rotates the window left by rotation places: the first
                        // rotation chars move to the tail and the rest slide to the front. For
                        // example, window [a, b, c, d, e] with rotation 2 gives split 3 and the
                        // result [c, d, e, a, b]. If rotation exceeded windowSize, split would go
                        // negative and arraycopy would throw.
                        System.arraycopy(array, 0, copy, 0, windowSize);
                        int split = windowSize - rotation;
                        System.arraycopy(copy, 0, array, split, rotation);
                        System.arraycopy(copy, rotation, array, 0, split);
                    }
                }
                // Reversal runs after rotation. Window [a, b, c, d, e], rotated by 2 and then
                // reversed, becomes [b, a, e, d, c], which differs from reversing first and
                // rotating afterwards.
                if ($reverse) {
                    int step = counter + 19;
                    state = step % 128;
                    char[] reversed = new char[windowSize];
                    int next = state + 45;
                    counter = next % 128;
                    for (int i = 0; i < windowSize; i++) {
                        reversed[i] = array[windowSize - i - 1];
                    }
                    array = reversed;
                }
                // chunkSize only acts as the switch, and the amount subtracted is $params[2]. The
                // compound subtraction narrows to char, so it wraps instead of going negative: 5
                // minus 7 gives 0xFFFE.
                if (chunkSize > 0) {
                    for (int i = 0; i < windowSize; i++) {
                        array[i] -= $params[2];
                    }
                }
                return new String(array);
            } catch (Throwable thrown) {
                // Any failure in the steps above is rethrown without wrapping, checked or not.
                // Callers therefore see the original exception type, even though decodeText
                // declares none.
                throw rethrow(thrown);
            }
        }

        @NonNull
        public Operational getOperational() {
            // Returns the live Operational child, not a copy. The two sums only update the static
            // pair and have no effect on the returned value.
            int step = state + 23;
            counter = step % 128;
            Operational result = operational;
            int next = state + 19;
            counter = next % 128;
            return result;
        }

        @NonNull
        @Override
        public Object toJSON() throws JSONException {
            // Writes one entry per child. JSONObject.put replaces an existing mapping, so if two
            // decoded keys ever came out equal, the later child would overwrite the earlier one
            // and the object would hold fewer than three entries.
            JSONObject json = new JSONObject();
            String CREDENTIALS_VALUE0 = decodeText(false, new int[]{}, "").intern();
            json.put(CREDENTIALS_VALUE0, credentials.toJSON());
            String OPERATIONAL_VALUE1 = decodeText(false, new int[]{}, "").intern();
            json.put(OPERATIONAL_VALUE1, operational.toJSON());
            // Only the tracking key is decoded with reversal on. The boolean argument decides
            // whether the window is mirrored after the rotation step.
            String TRACKING_VALUE2 = decodeText(true, new int[]{}, "").intern();
            json.put(TRACKING_VALUE2, tracking.toJSON());
            int step = counter + 63;
            state = step % 128;
            return json;
        }

        /**
         * Groups the upload, dimensions and flags settings. Its decodeMixed builds keys from a
         * running keystream of two mixed char arrays rather than from a table slice.
         */
        public static final class Tracking extends JsonNode {
            @NonNull
            public Upload upload = new Upload();
            @NonNull
            public Dimensions dimensions = new Dimensions();
            @NonNull
            public Flags flags = new Flags();
            private static int counterA = 1;
            /**
             * mask, seed and offset are XORed into every char that decodeMixed produces. The final
             * cast back to char keeps only the low 16 bits, so higher bits of seed have no effect
             * on the output.
             */
            private static char mask = 0x9349;
            private static long seed;
            private static int offset;
            private static int counterB;

            /**
             * Decodes data one char at a time against a keystream. d starts as a copy of first
             * with d[0] XORed by xorKey, and e starts as a copy of second with e[2] raised by
             * increment. Before each output char, CharMixer.mix updates d and e for that index.
             * Working on clones keeps firstChars and secondChars as they were.
             */
            private static String decodeMixed(String first, int increment, String second, String data, char xorKey) {
                int step = counterB + 81;
                counterA = step % 128;
                if (step % 2 == 0) {
                    int failure = 30 / 0;
                }
                // A null data, first or second string leaves the matching array null. The clone or
                // length calls below then throw NullPointerException, so all three strings must be
                // non-null.
                char[] chars = data != null ? data.toCharArray() : null;
                char[] secondChars = null;
                if (second != null) {
                    int inner = counterB + 59;
                    counterA = inner % 128;
                    secondChars = second.toCharArray();
                    if (inner % 2 == 0) {
                        int failure = ((Object[]) null).length;
                    }
                }
                char[] firstChars = null;
                if (first != null) {
                    int inner = counterA + 3;
                    counterB = inner % 128;
                    firstChars = first.toCharArray();
                }
                // first must have at least one char and second at least three, because d[0] and
                // e[2] are written right after cloning. Shorter arrays throw
                // ArrayIndexOutOfBoundsException.
                char[] d = firstChars.clone();
                char[] e = secondChars.clone();
                d[0] = (char) (xorKey ^ d[0]);
                // The compound assignment narrows the sum to char, so only the low 16 bits of
                // increment count. An increment of 70000, for example, adds 70000 − 65536 = 4464.
                e[2] += (char) increment;
                int length = chars.length;
                char[] f = new char[length];
                // The output has exactly one char per data char. The loop index is passed to
                // CharMixer.mix, so each keystream step depends on its position and not only on
                // the previous state.
                for (int i = 0; i < length; i++) {
                    CharMixer.mix(d, e, i);
                    // The keystream char is d[(i + 3) % 4], which cycles through indices 3, 0, 1,
                    // 2, 3 and so on. d must therefore hold at least four chars after mixing. The
                    // XOR chain is evaluated as a long and truncated to char only at the end.
                    f[i] = (char) (chars[i] ^ d[(i + 3) % 4] ^ seed ^ (long) offset ^ (long) mask);
                }
                String result = new String(f);
                int tail = counterB + 59;
                counterA = tail % 128;
                if (tail % 2 == 0) {
                    int failure = ((Object[]) null).length;
                }
                return result;
            }

            @NonNull
            @Override
            public final Object toJSON() throws JSONException {
                // Writes three entries whose values are the nested objects of upload, dimensions
                // and flags. The key calls differ only in increment and xorKey, which perturb e[2]
                // and d[0] before any mixing happens.
                JSONObject json = new JSONObject();
                String UPLOAD_VALUE0 = decodeMixed("", -817792862, "", "", '\u1f73').intern();
                json.put(UPLOAD_VALUE0, upload.toJSON());
                String DIMENSIONS_VALUE1 = decodeMixed("", 0, "", "", '\u90e8').intern();
                json.put(DIMENSIONS_VALUE1, dimensions.toJSON());
                String FLAGS_VALUE2 = decodeMixed("", 478235786, "", "", '\0').intern();
                json.put(FLAGS_VALUE2, flags.toJSON());
                int step = counterB + 23;
                counterA = step % 128;
                return json;
            }

            /**
             * Upload settings with defaults: enabled false, endpoint empty, timeout 2000, retries
             * 10 and compress true. toJSON writes all five as plain values.
             */
            public static final class Upload extends JsonNode {
                public boolean enabled = false;
                /**
                 * The endpoint string goes straight into the JSON. JSONObject.put with a null
                 * value removes the mapping rather than storing null, so nulling this field would
                 * drop its key from the output.
                 */
                @NonNull
                public String endpoint = "";
                public int timeout = 2000;
                public int retries = 10;
                public boolean compress = true;
                private static int counter = 1;
                private static int stateIndex;
                private static char[] table = {};

                private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
                    throw (T) $exception;
                }

                /**
                 * Uses the same five-step pipeline as FenronorDefaultConfig.decodeText, except
                 * that the rotation step has a single path here, a plain left rotation.
                 */
                private static String decodeText(boolean $reverse, int[] $params, String $input) {
                    try {
                        byte[] dataBytes = $input != null ? $input.getBytes("") : null;
                        int indexedLength = $params[0];
                        int windowSize = $params[1];
                        int chunkSize = $params[2];
                        int rotation = $params[3];
                        char[] array = new char[windowSize];
                        System.arraycopy(table, indexedLength, array, 0, windowSize);
                        if (dataBytes != null) {
                            char[] scratch = new char[windowSize];
                            char carry = 0;
                            for (int i = 0; i < windowSize; i++) {
                                // Same bit rule as the sibling routines: only bytes equal to 1 add
                                // the extra 1. The counter update inside this branch runs before
                                // the char is computed and does not change it.
                                if (dataBytes[i] == 1) {
                                    int step = counter + 11;
                                    stateIndex = step % 128;
                                    scratch[i] = (char) ((array[i] << 1) + 1 - carry);
                                } else {
                                    scratch[i] = (char) ((array[i] << 1) - carry);
                                }
                                carry = scratch[i];
                            }
                            array = scratch;
                        }
                        if (rotation > 0) {
                            char[] copy = new char[windowSize];
                            // Left rotation by rotation places. For example, a window of length 4
                            // with rotation 1 turns [a, b, c, d] into [b, c, d, a].
                            System.arraycopy(array, 0, copy, 0, windowSize);
                            int split = windowSize - rotation;
                            System.arraycopy(copy, 0, array, split, rotation);
                            System.arraycopy(copy, rotation, array, 0, split);
                        }
                        if ($reverse) {
                            char[] reversed = new char[windowSize];
                            int step = stateIndex + 123;
                            counter = step % 128;
                            for (int i = 0; i < windowSize; i++) {
                                reversed[i] = array[windowSize - i - 1];
                            }
                            array = reversed;
                        }
                        // Each char is lowered by $params[2], wrapping within char range. The
                        // counter updates inside the loop leave the chars untouched.
                        if (chunkSize > 0) {
                            int step = stateIndex + 65;
                            counter = step % 128;
                            for (int i = 0; i < windowSize; i++) {
                                int inner = stateIndex + 9;
                                counter = inner % 128;
                                array[i] -= $params[2];
                            }
                        }
                        return new String(array);
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                }

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    // Writes five entries: enabled, endpoint, timeout, retries and compress.
                    // JSONObject.put boxes the ints and booleans, and stores the endpoint string
                    // as it is.
                    JSONObject json = new JSONObject();
                    String UPLOAD_ENABLED_VALUE0 = decodeText(false, new int[]{}, "").intern();
                    json.put(UPLOAD_ENABLED_VALUE0, enabled);
                    String UPLOAD_ENDPOINT_VALUE1 = decodeText(true, new int[]{}, "").intern();
                    json.put(UPLOAD_ENDPOINT_VALUE1, endpoint);
                    String UPLOAD_TIMEOUT_VALUE2 = decodeText(false, new int[]{}, "").intern();
                    json.put(UPLOAD_TIMEOUT_VALUE2, timeout);
                    // Here the input is null, so dataBytes stays null and the bit step is skipped.
                    // This key comes only from the table slice, reversal and subtraction.
                    String UPLOAD_RETRIES_VALUE3 = decodeText(true, new int[]{}, null).intern();
                    json.put(UPLOAD_RETRIES_VALUE3, retries);
                    String UPLOAD_COMPRESS_VALUE4 = decodeText(true, new int[]{}, "").intern();
                    json.put(UPLOAD_COMPRESS_VALUE4, compress);
                    int step = stateIndex + 3;
                    counter = step % 128;
                    if (step % 2 == 0) {
                        int failure = 92 / 0;
                    }
                    return json;
                }
            }
            /**
             * Display-size settings with defaults scale 1, height 1080 and width 600, written as
             * three int entries.
             */
            public static final class Dimensions extends JsonNode {
                public int scale = 1;
                public int height = 1080;
                public int width = 600;
                private static int counter = 1;
                private static int stateIndex;
                private static char[] table = {};
                private static long seed = 4285951570539165683L;

                /**
                 * Each char is a table entry XORed with i times seed and with $key. The long
                 * product is formed per position and truncated to char, so only its low 16 bits
                 * matter. For i = 0 the product is zero, and the char is just table[$offset] XOR
                 * $key.
                 */
                private static String decodeChars(int $length, int $offset, char $key) {
                    char[] chars = new char[$length];
                    int i = 0;
                    while (i < $length) {
                        int step = stateIndex + 23;
                        counter = step % 128;
                        if (step % 2 != 0) {
                            chars[i] = (char) (table[$offset + i] ^ i * seed ^ $key);
                            i++;
                        } else {
                            chars[i] = (char) (table[$offset << i] * (i | seed) * $key);
                            i += 29;
                        }
                        int next = stateIndex + 1;
                        counter = next % 128;
                    }
                    return new String(chars);
                }

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    // The three key slices are contiguous. Lengths 9, 12 and 8 at offsets 0, 9 and
                    // 21 cover table positions 0–8, 9–20 and 21–28, so the table needs at least 29
                    // entries, and lengthening one slice means shifting every later offset.
                    JSONObject json = new JSONObject();
                    String DIMENSION_SCALE_VALUE0 = decodeChars(9, 0, '\u1646').intern();
                    json.put(DIMENSION_SCALE_VALUE0, scale);
                    String DIMENSION_HEIGHT_VALUE1 = decodeChars(12, 9, '\0').intern();
                    json.put(DIMENSION_HEIGHT_VALUE1, height);
                    String DIMENSION_WIDTH_VALUE2 = decodeChars(8, 21, '\ufd17').intern();
                    json.put(DIMENSION_WIDTH_VALUE2, width);
                    int step = stateIndex + 99;
                    counter = step % 128;
                    if (step % 2 == 0) {
                        ((Dimensions) null).superHashCode();
                    }
                    return json;
                }

                private int superHashCode() {
                    return super.hashCode();
                }
            }
            /**
             * Single switch, enabled, which defaults to false. Its decodeText follows the shared
             * pipeline and differs only in where the counter updates sit.
             */
            public static final class Flags extends JsonNode {
                public boolean enabled = false;
                private static int counter;
                private static int stateIndex = 1;
                private static char[] table = {};

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    // The one key is decoded with reversal on, so the window is mirrored after the
                    // rotation step.
                    String FLAGS_ENABLED_VALUE0 = decodeText(true, new int[]{}, "").intern();
                    json.put(FLAGS_ENABLED_VALUE0, enabled);
                    int step = counter + 47;
                    stateIndex = step % 128;
                    if (step % 2 == 0) {
                        int failure = ((Object[]) null).length;
                    }
                    return json;
                }

                private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
                    throw (T) $exception;
                }

                /**
                 * Same pipeline again. Here getBytes is reached only for a non-null $input, which
                 * matches the ternary form used in the sibling classes.
                 */
                private static String decodeText(boolean $reverse, int[] $params, String $input) {
                    try {
                        byte[] dataBytes = null;
                        if ($input != null) {
                            int step = stateIndex + 15;
                            counter = step % 128;
                            dataBytes = $input.getBytes("");
                            if (step % 2 != 0) {
                                int failure = ((Object[]) null).length;
                            }
                        }
                        int indexedLength = $params[0];
                        int windowSize = $params[1];
                        int chunkSize = $params[2];
                        int rotation = $params[3];
                        char[] array = new char[windowSize];
                        System.arraycopy(table, indexedLength, array, 0, windowSize);
                        if (dataBytes != null) {
                            int step = stateIndex + 87;
                            counter = step % 128;
                            char[] scratch = new char[windowSize];
                            char carry = 0;
                            for (int i = 0; i < windowSize; i++) {
                                // Only a byte equal to 1 adds one. The counter updates just before
                                // and after the computation surround it but do not feed into it.
                                if (dataBytes[i] == 1) {
                                    int before = stateIndex + 63;
                                    counter = before % 128;
                                    scratch[i] = (char) ((array[i] << 1) + 1 - carry);
                                    int after = stateIndex + 43;
                                    counter = after % 128;
                                } else {
                                    scratch[i] = (char) ((array[i] << 1) - carry);
                                }
                                carry = scratch[i];
                            }
                            array = scratch;
                        }
                        if (rotation > 0) {
                            char[] copy = new char[windowSize];
                            System.arraycopy(array, 0, copy, 0, windowSize);
                            int split = windowSize - rotation;
                            // Left rotation as in the sibling classes: the slice [0, rotation)
                            // moves to the end of the window, and the rest moves to the front.
                            System.arraycopy(copy, 0, array, split, rotation);
                            System.arraycopy(copy, rotation, array, 0, split);
                        }
                        if ($reverse) {
                            int step = stateIndex + 31;
                            counter = step % 128;
                            // Reversal writes into a fresh array, so reading array[windowSize − i
                            // − 1] never sees a slot that was already overwritten. An in-place
                            // version would need swapping instead.
                            char[] copy = new char[windowSize];
                            for (int i = 0; i < windowSize; i++) {
                                copy[i] = array[windowSize - i - 1];
                            }
                            array = copy;
                        }
                        if (chunkSize > 0) {
                            int step = counter + 43;
                            stateIndex = step % 128;
                            for (int i = 0; i < windowSize; i++) {
                                array[i] -= $params[2];
                            }
                        }
                        return new String(array);
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                }
            }
        }
        /**
         * Operational settings with eight child nodes: six public, plus userProfile and
         * userSchedule behind getters. toJSON writes all eight as nested objects under keys built
         * by decodeBytes.
         */
        public static class Operational extends JsonNode {
            private static int counter;
            private static int stateIndex = 1;
            private static char[] table = {};
            /**
             * Passed as the modifier to every CharShuffler call in decodeBytes, so the row and
             * column found for each char depend on it. Changing it changes every Operational key.
             */
            private static char key = 0x0006;
            @NonNull
            public Feature feature = new Feature();
            @NonNull
            public Identifiers identifiers = new Identifiers();
            @NonNull
            public Rules rules = new Rules();
            @NonNull
            public Sensors sensors = new Sensors();
            @NonNull
            public Scanning scanning = new Scanning();
            @NonNull
            public Connectivity connectivity = new Connectivity();
            @NonNull
            private UserProfile userProfile = new UserProfile();
            @NonNull
            private UserSchedule userSchedule = new UserSchedule();

            // Decodes an obfuscated key string with a digraph substitution over the table.
            private static String decodeBytes(byte $b, String $text, int $len) {
                int step = counter + 37;
                stateIndex = step % 128;
                if (step % 2 == 0) {
                    int failure = ((Object[]) null).length;
                }
                // $text must hold at least $len chars, because the loops read cipher up to index
                // $len − 1. A null $text leaves cipher null, and the first read then throws
                // NullPointerException.
                char[] cipher = $text != null ? $text.toCharArray() : null;
                char[] map = table;
                char modifier = key;
                char[] result = new char[$len];
                // An odd $len is handled before the pair loop. In the decrementing branch the last
                // char is decoded alone by subtracting $b, and $len drops by one so the loop sees
                // only whole pairs. For example, $len 5 decodes index 4 alone and then the pairs
                // (0, 1) and (2, 3).
                if ($len % 2 != 0) {
                    int inner = counter + 67;
                    stateIndex = inner % 128;
                    if (inner % 2 == 0) {
                        $len += 13;
                        result[$len] = (char) (cipher[$len] >>> $b);
                    } else {
                        $len--;
                        result[$len] = (char) (cipher[$len] - $b);
                    }
                }
                // A $len of 1 is odd and becomes 0 above, so no pairs are decoded. Only lengths of
                // 2 or more reach the pair loop.
                if ($len > 1) {
                    int loopStep = stateIndex + 45;
                    counter = loopStep % 128;
                    // Pairs are taken at even indices, i and i + 1. Each pair is decoded as a
                    // unit, so changing one cipher char can change its partner's output too.
                    for (int i = 0; i < $len; i += 2) {
                        int pairStep = counter + 29;
                        stateIndex = pairStep % 128;
                        char ch;
                        char next;
                        if (pairStep % 2 == 0) {
                            ch = cipher[i];
                            next = cipher[i / 0];
                        } else {
                            ch = cipher[i];
                            next = cipher[i + 1];
                        }
                        // Two equal chars skip the lookup entirely, and each is lowered by $b. For
                        // example, a pair of 0x50 chars with $b = 6 becomes two 0x4A chars.
                        if (ch == next) {
                            result[i] = (char) (ch - $b);
                            result[i + 1] = (char) (next - $b);
                            continue;
                        }
                        // Both chars are located by row and column through CharShuffler, using the
                        // same modifier. The three cases below then pick output cells from map
                        // according to how those coordinates relate.
                        int row = CharShuffler.rowOf(ch, modifier);
                        int col = CharShuffler.colOf(ch, modifier);
                        int nextRow = CharShuffler.rowOf(next, modifier);
                        int nextCol = CharShuffler.colOf(next, modifier);

                        // Same column: each char moves to the wrapped row within its column, as
                        // CharShuffler.wrap gives it, and the output is read from map at the new
                        // cells.
                        if (col == nextCol) {
                            int branchStep = counter + 125;
                            stateIndex = branchStep % 128;
                            int wrapRow = CharShuffler.wrap(row, modifier);
                            int wrapNextRow = CharShuffler.wrap(nextRow, modifier);
                            int c1 = CharShuffler.cellIndex(wrapRow, col, modifier);
                            int c2 = CharShuffler.cellIndex(wrapNextRow, nextCol, modifier);
                            result[i] = map[c1];
                            result[i + 1] = map[c2];
                        } else if (row == nextRow) {
                            int c1 = CharShuffler.wrap(col, modifier);
                            int c2 = CharShuffler.wrap(nextCol, modifier);
                            int r1 = CharShuffler.cellIndex(row, c1, modifier);
                            int r2 = CharShuffler.cellIndex(nextRow, c2, modifier);
                            result[i] = map[r1];
                            result[i + 1] = map[r2];
                        } else {
                            int col1 = CharShuffler.cellIndex(row, nextCol, modifier);
                            int col2 = CharShuffler.cellIndex(nextRow, col, modifier);
                            result[i] = map[col1];
                            result[i + 1] = map[col2];
                        }
                    }
                }
                return new String(result);
            }

            @NonNull
            public UserProfile getUserProfile() {
                // Returns the private userProfile instance itself, not a copy. Callers edit it in
                // place, and the sums only move the static pair.
                int step = stateIndex + 105;
                counter = step % 128;
                UserProfile result = userProfile;
                if (step % 2 != 0) {
                    int failure = 73 / 0;
                }
                int next = counter + 27;
                stateIndex = next % 128;
                if (next % 2 == 0) {
                    ((Operational) null).superHashCode();
                }
                return result;
            }

            @NonNull
            public UserSchedule getUserSchedule() {
                // Returns the private userSchedule instance itself. Changes made through it show
                // up in the next toJSON call.
                int step = counter + 35;
                stateIndex = step % 128;
                UserSchedule result = userSchedule;
                if (step % 2 == 0) {
                    int failure = ((Object[]) null).length;
                }
                int next = counter + 5;
                stateIndex = next % 128;
                if (next % 2 == 0) {
                    int failure = 83 / 0;
                }
                return result;
            }

            @NonNull
            @Override
            public Object toJSON() throws JSONException {
                // Each key call passes its own $b and $len. Six of the eight lengths (5, 7, 9, 19,
                // 9, 11) are odd and go through the single-char step first, while 6 and 12 are
                // decoded entirely in pairs.
                JSONObject json = new JSONObject();
                json.put(decodeBytes((byte) 70, "", 5).intern(), feature.toJSON());
                json.put(decodeBytes((byte) 116, "", 7).intern(), identifiers.toJSON());
                json.put(decodeBytes((byte) 125, "", 6).intern(), rules.toJSON());
                json.put(decodeBytes((byte) 6, "", 9).intern(), sensors.toJSON());
                json.put(decodeBytes((byte) 74, "", 19).intern(), scanning.toJSON());
                json.put(decodeBytes((byte) 42, "", 9).intern(), connectivity.toJSON());
                json.put(decodeBytes((byte) 78, "", 11).intern(), userProfile.toJSON());
                json.put(decodeBytes((byte) 93, "", 12).intern(), userSchedule.toJSON());
                int step = counter + 43;
                stateIndex = step % 128;
                if (step % 2 == 0) {
                    int failure = 65 / 0;
                }
                return json;
            }

            private int superHashCode() {
                return super.hashCode();
            }

            /**
             * Single feature switch, enabled, which defaults to true. Its key comes from a table
             * lookup rather than a cipher.
             */
            public static final class Feature extends JsonNode {
                public boolean enabled = true;
                private static int counter;
                private static int stateIndex = 1;
                /**
                 * These static switches choose the decodeText path. While useBytes is true the raw
                 * bytes are used, and useChars matters only when useBytes is false, where it picks
                 * text chars over the indices array.
                 */
                private static boolean useBytes = true;
                /**
                 * valueOffset is subtracted from every table entry that decodeText reads, wrapping
                 * within char range. An entry of 170, for example, becomes 8.
                 */
                private static int valueOffset = 162;
                private static boolean useChars = true;
                private static char[] table = {};

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    // Only raw is supplied, and useBytes selects the byte path. text and indices
                    // stay null and are not read on that path.
                    String FEATURE_FLAG_VALUE0 = decodeText(127, null, null, "").intern();
                    json.put(FEATURE_FLAG_VALUE0, enabled);
                    int step = stateIndex + 21;
                    counter = step % 128;
                    return json;
                }

                // Maps the reversed bytes, chars or indices of the input through the table.
                private static String decodeText(int shift, int[] indices, String text, String raw) {
                    try {
                        byte[] bytes = null;
                        if (raw != null) {
                            int step = stateIndex + 119;
                            counter = step % 128;
                            bytes = raw.getBytes("");
                        }
                        char[] chars = null;
                        if (text != null) {
                            int step = counter + 59;
                            stateIndex = step % 128;
                            chars = text.toCharArray();
                            if (step % 2 == 0) {
                                int failure = 38 / 0;
                            }
                        }
                        char[] map = table;
                        int base = valueOffset;
                        if (!useBytes) {
                            if (useChars) {
                                int length = chars.length;
                                char[] mapped = new char[length];
                                for (int i = 0; i < length; i++) {
                                    int step = counter + 113;
                                    stateIndex = step % 128;
                                    // The char and index paths subtract shift instead of adding
                                    // it. Like the byte path, they also read their input back to
                                    // front.
                                    mapped[i] = (char) (map[chars[length - 1 - i] - shift] - base);
                                }
                                return new String(mapped);
                            }
                            int length = indices.length;
                            char[] mapped = new char[length];
                            for (int i = 0; i < length; i++) {
                                int step = stateIndex + 115;
                                counter = step % 128;
                                mapped[i] = (char) (map[indices[length - 1 - i] - shift] - base);
                            }
                            return new String(mapped);
                        }
                        int step = stateIndex + 109;
                        counter = step % 128;
                        // The byte path walks the bytes from the end: output char i comes from
                        // table[bytes[length − 1 − i] + shift] − base. For example, bytes [10, 20,
                        // 30] with shift 127 read table positions 157, 147 and 137, in that order.
                        // Bytes are signed, from −128 to 127, and shift moves them into index
                        // range.
                        int length = bytes.length;
                        char[] mapped = new char[length];
                        for (int i = 0; i < length; i++) {
                            mapped[i] = (char) (map[bytes[length - 1 - i] + shift] - base);
                        }
                        return new String(mapped);
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                }

                private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
                    throw (T) $exception;
                }
            }
            /**
             * Two identifier strings. Their keys come from the same XOR slice scheme used for
             * Dimensions.
             */
            public static final class Identifiers extends JsonNode {
                /**
                 * Both ids are decoded in field initializers, which run at each construction after
                 * the class's static table and seed are set. Both read the same 4-char slice at
                 * offset 0 with the same key, so a new instance starts with two equal ids.
                 */
                @NonNull
                public String primaryId = decodeChars(4, 0, '\0').intern();
                @NonNull
                public String secondaryId = decodeChars(4, 0, '\0').intern();
                private static int counter = 1;
                private static int stateIndex;
                private static char[] table = {};
                private static long seed = 620323508585154092L;

                /**
                 * Same XOR formula as Dimensions.decodeChars, but with one char per step:
                 * table[$offset + i] XOR i·seed XOR $key, truncated to 16 bits.
                 */
                private static String decodeChars(int $length, int $offset, char $key) {
                    int step = counter + 93;
                    stateIndex = step % 128;
                    char[] chars = new char[$length];
                    for (int i = 0; i < $length; i++) {
                        int inner = stateIndex + 75;
                        counter = inner % 128;
                        chars[i] = (char) (table[$offset + i] ^ i * seed ^ $key);
                    }
                    return new String(chars);
                }

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    // The primary key reads table positions 4 to 9, right after the 4-char slice
                    // used for the id defaults, so the table needs at least 10 entries.
                    String primaryIdKey = decodeChars(6, 4, '\u143e');
                    json.put(primaryIdKey.intern(), primaryId);
                    // The secondary entry uses secondaryId as both key and value, so assigning a
                    // new secondaryId also renames its key. If it equals the decoded primary key,
                    // this put replaces the primary entry.
                    json.put(secondaryId, secondaryId);
                    int step = counter + 17;
                    stateIndex = step % 128;
                    return json;
                }
            }
            /**
             * Rule settings with defaults: enabled true, limit 50, strict true and verbose true,
             * plus the nested sampling and thresholds nodes.
             */
            public static final class Rules extends JsonNode {
                public boolean enabled = true;
                public int limit = 50;
                public boolean strict = true;
                @NonNull
                public Sampling sampling = new Sampling();
                public boolean verbose = true;
                @NonNull
                public Thresholds thresholds = new Thresholds();
                private static int counter = 1;
                private static int stateIndex;
                private static char[] table = {};

                private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
                    throw (T) $exception;
                }

                /**
                 * Same five-step pipeline as the other decodeText routines. Here the reversal step
                 * loops with a while and advances one index at a time on its regular path.
                 */
                private static String decodeText(boolean $reverse, int[] $params, String $input) {
                    try {
                        int entryStep = counter + 51;
                        stateIndex = entryStep % 128;
                        if (entryStep % 2 != 0) {
                            ((Rules) null).superHashCode();
                        }
                        byte[] dataBytes = $input != null ? $input.getBytes("") : null;
                        int indexedLength = $params[0];
                        int windowSize = $params[1];
                        int chunkSize = $params[2];
                        int rotation = $params[3];
                        char[] array = new char[windowSize];
                        // indexedLength + windowSize must fit within the table. Otherwise
                        // arraycopy throws, and the catch rethrows the exception as is.
                        System.arraycopy(table, indexedLength, array, 0, windowSize);
                        if (dataBytes != null) {
                            char[] scratch = new char[windowSize];
                            char carry = 0;
                            for (int i = 0; i < windowSize; i++) {
                                int step = stateIndex + 121;
                                counter = step % 128;
                                if (dataBytes[i] == 1) {
                                    scratch[i] = (char) ((array[i] << 1) + 1 - carry);
                                } else {
                                    scratch[i] = (char) ((array[i] << 1) - carry);
                                }
                                carry = scratch[i];
                            }
                            // The counter update after the bit loop does not touch scratch. The
                            // expanded window becomes the working array on the next line.
                            int after = counter + 59;
                            stateIndex = after % 128;
                            array = scratch;
                        }
                        if (rotation > 0) {
                            char[] cp0 = new char[windowSize];
                            System.arraycopy(array, 0, cp0, 0, windowSize);
                            int split = windowSize - rotation;
                            System.arraycopy(cp0, 0, array, split, rotation);
                            System.arraycopy(cp0, rotation, array, 0, split);
                            int step = counter + 23;
                            stateIndex = step % 128;
                        }
                        if ($reverse) {
                            char[] reversed = new char[windowSize];
                            int i = 0;
                            while (i < windowSize) {
                                int step = stateIndex + 77;
                                counter = step % 128;
                                if (step % 2 == 0) {
                                    reversed[i] = array[(windowSize >>> i) + 0];
                                    i += 51;
                                    continue;
                                }
                                // Regular reversal path: reversed[i] is filled from the mirrored
                                // slot, one index per step, so after windowSize steps the array is
                                // fully mirrored.
                                reversed[i] = array[windowSize - i - 1];
                                i++;
                            }
                            array = reversed;
                        }
                        if (chunkSize > 0) {
                            for (int i = 0; i < windowSize; i++) {
                                array[i] -= $params[2];
                            }
                        }
                        return new String(array);
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                }

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    // Six entries. The limit and verbose keys are decoded with a null input, which
                    // skips the bit step, and with reversal on. The other four keys keep reversal
                    // off.
                    String RULES_FEATURE_FLAG_VALUE0 = decodeText(false, new int[]{}, "").intern();
                    json.put(RULES_FEATURE_FLAG_VALUE0, enabled);
                    String RULES_ENFORCEMENT_VALUE1 = decodeText(true, new int[]{}, null).intern();
                    json.put(RULES_ENFORCEMENT_VALUE1, limit);
                    String RULES_FULL_SYNC_VALUE2 = decodeText(false, new int[]{}, "").intern();
                    json.put(RULES_FULL_SYNC_VALUE2, strict);
                    String RULES_SAMPLING_RATES_VALUE3 = decodeText(false, new int[]{}, "").intern();
                    json.put(RULES_SAMPLING_RATES_VALUE3, sampling.toJSON());
                    String RULES_VERBOSE_MODE_VALUE4 = decodeText(true, new int[]{}, null).intern();
                    json.put(RULES_VERBOSE_MODE_VALUE4, verbose);
                    String THRESHOLDS_VALUE5 = decodeText(false, new int[]{}, "").intern();
                    json.put(THRESHOLDS_VALUE5, thresholds.toJSON());
                    int step = counter + 41;
                    stateIndex = step % 128;
                    return json;
                }

                private int superHashCode() {
                    return super.hashCode();
                }

                /**
                 * Four threshold values. The limits default to -1 and the offsets to 0, and all
                 * four are written as plain ints.
                 */
                public static final class Thresholds extends JsonNode {
                    public int lowLimit = -1;
                    public int lowOffset = 0;
                    public int highLimit = -1;
                    public int highOffset = 0;
                    private static int counter = 1;
                    private static int stateIndex;
                    private static int[] table = {};

                    /**
                     * Unpacks the ints two at a time into four 16-bit chars: the high half and
                     * then the low half of $data[i], then the same for $data[i + 1]. It runs them
                     * through BlockCipher.encrypt with a copy of the table as key and writes the
                     * four results to out[2i] through out[2i + 3].
                     */
                    private static String decodeInts(int[] $data, int $length) {
                        int step = stateIndex + 23;
                        counter = step % 128;
                        char[] chunk = new char[4];
                        char[] out = new char[$data.length << 1];
                        // The table is cloned on each call, so whatever BlockCipher does to k
                        // cannot change the shared static table used by later calls.
                        int[] k = table.clone();
                        int i = 0;
                        // $data must have even length, because each step also reads $data[i + 1].
                        // out is twice as long as $data, so two ints produce four chars.
                        while (i < $data.length) {
                            // >> 16 is an arithmetic shift, but the char cast keeps 16 bits, so a
                            // negative int still splits cleanly. 0xFFFF0001, for example, gives
                            // 0xFFFF and 0x0001.
                            chunk[0] = (char) ($data[i] >> 16);
                            chunk[1] = (char) ($data[i] & 0xFFFF);
                            chunk[2] = (char) ($data[i + 1] >> 16);
                            chunk[3] = (char) ($data[i + 1] & 0xFFFF);
                            BlockCipher.encrypt(chunk, k, false);
                            out[(i << 1) + 0] = chunk[0];
                            out[(i << 1) + 1] = chunk[1];
                            out[(i << 1) + 2] = chunk[2];
                            out[(i << 1) + 3] = chunk[3];
                            i += 2;
                            int next = stateIndex + 83;
                            counter = next % 128;
                        }
                        // Only the first $length chars are kept. $length can trim trailing padding
                        // from the last block but must not exceed 2 × $data.length, or the
                        // constructor throws.
                        return new String(out, 0, $length);
                    }

                    @NonNull
                    @Override
                    public final Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        // Keys of length 7 and 12 alternate. Each call decrypts its whole input
                        // array and then keeps only the requested prefix.
                        String LOW_THRESHOLD_CONFIDENCE_THRESHOLD_VALUE0 = decodeInts(new int[]{}, 7).intern();
                        json.put(LOW_THRESHOLD_CONFIDENCE_THRESHOLD_VALUE0, lowLimit);
                        String LOW_THRESHOLD_CONFIDENCE_OFFSET_VALUE1 = decodeInts(new int[]{}, 12).intern();
                        json.put(LOW_THRESHOLD_CONFIDENCE_OFFSET_VALUE1, lowOffset);
                        String HIGH_THRESHOLD_CONFIDENCE_THRESHOLD_VALUE2 = decodeInts(new int[]{}, 7).intern();
                        json.put(HIGH_THRESHOLD_CONFIDENCE_THRESHOLD_VALUE2, highLimit);
                        String HIGH_THRESHOLD_CONFIDENCE_OFFSET_VALUE3 = decodeInts(new int[]{}, 12).intern();
                        json.put(HIGH_THRESHOLD_CONFIDENCE_OFFSET_VALUE3, highOffset);
                        int step = counter + 81;
                        stateIndex = step % 128;
                        if (step % 2 != 0) {
                            int failure = ((Object[]) null).length;
                        }
                        return json;
                    }
                }
                /**
                 * Holds the gating and probe nodes. Their keys are decoded through CharCipher with
                 * this class's seed.
                 */
                public static final class Sampling extends JsonNode {
                    @NonNull
                    public Gating gating = new Gating();
                    @NonNull
                    public Probe probe = new Probe();
                    private static int counter = 1;
                    private static long seed = 8624721234546802138L;
                    private static int stateIndex;

                    /**
                     * Runs the chars through CharCipher.apply with the class seed. Every char from
                     * index 4 on is then XORed with one of the first four chars, chosen by i % 4,
                     * and with (i − 4)·seed. The first four chars are dropped at the end.
                     */
                    private static String decodeString(String $data) {
                        char[] buf = null;
                        if ($data != null) {
                            int step = counter + 9;
                            stateIndex = step % 128;
                            buf = $data.toCharArray();
                            if (step % 2 != 0) {
                                int failure = ((Object[]) null).length;
                            }
                        }
                        buf = CharCipher.apply(seed, buf);
                        // At i = 4 the seed term is zero, so char 4 is XORed only with char 0.
                        // Char 5 uses char 1 and one times seed, and char 8 uses char 0 again with
                        // 4·seed.
                        for (int i = 4; i < buf.length; i++) {
                            buf[i] = (char) (buf[i] ^ buf[i % 4] ^ (i - 4) * seed);
                        }
                        // The result is four chars shorter than the input, so a 10-char input
                        // yields 6 chars. An input shorter than four chars gives a negative count,
                        // and the String constructor throws.
                        String droppedPrefixData = new String(buf, 4, buf.length - 4);
                        int step = stateIndex + 97;
                        counter = step % 128;
                        return droppedPrefixData;
                    }

                    @NonNull
                    @Override
                    public final Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        String GATING_VALUE0 = decodeString("").intern();
                        json.put(GATING_VALUE0, gating.toJSON());
                        String PROBE_VALUE1 = decodeString("").intern();
                        json.put(PROBE_VALUE1, probe.toJSON());
                        int step = stateIndex + 79;
                        counter = step % 128;
                        if (step % 2 == 0) {
                            ((Sampling) null).superHashCode();
                        }
                        return json;
                    }

                    private int superHashCode() {
                        return super.hashCode();
                    }

                    /**
                     * Gating settings with defaults: active false, label empty, and minValue,
                     * maxValue and defaultValue of 1, 240 and 1440.
                     */
                    public static final class Gating extends JsonNode {
                        public boolean active;
                        @NonNull
                        public String label = "";
                        public int minValue = 1;
                        public int maxValue = 240;
                        public int defaultValue = 1440;
                        private static char keyA = 0x97d4;
                        private static char keyB = 0x71fd;
                        private static char keyC = 0x2655;
                        private static int counterG = 1;
                        private static char keyD = 0x94e5;
                        private static int stateIndexG;

                        /**
                         * Same pair scheme as JedAISDKConfig.decodeString, using this class's four
                         * keys passed to transformPair in the order keyA, keyB, keyD, keyC.
                         */
                        private static String decodeText(String $data) {
                            int step = counterG + 103;
                            stateIndexG = step % 128;
                            char[] buf = null;
                            if ($data != null) {
                                int inner = stateIndexG + 75;
                                counterG = inner % 128;
                                buf = $data.toCharArray();
                                if (inner % 2 == 0) {
                                    int failure = 96 / 0;
                                }
                            }
                            char[] buf2 = new char[buf.length];
                            char[] pair = new char[2];
                            int i = 0;
                            // Each step reads buf[i + 1], so the input must have even length. The
                            // shared pair buffer is rewritten on each step before it is copied
                            // out.
                            while (i < buf.length) {
                                pair[0] = buf[i+0];
                                pair[1] = buf[i+1];
                                CharPairCipher.transformPair(pair, keyA, keyB, keyD, keyC);
                                buf2[i] = pair[0];
                                buf2[i+1] = pair[1];
                                i += 2;
                                int next = stateIndexG + 113;
                                counterG = next % 128;
                            }
                            // The first decoded char is the length of the result, and the chars
                            // after it form the key. Any char beyond that count is dropped.
                            return new String(buf2, 1, buf2[0]);
                        }

                        @NonNull
                        @Override
                        public final Object toJSON() throws JSONException {
                            // Writes five entries: label, minValue, maxValue, defaultValue and
                            // active. Each key is decoded separately, so reordering these calls
                            // only changes the insertion order.
                            JSONObject json = new JSONObject();
                            String GATING_LABEL_VALUE0 = decodeText("").intern();
                            json.put(GATING_LABEL_VALUE0, label);
                            String GATING_MIN_VALUE1 = decodeText("").intern();
                            json.put(GATING_MIN_VALUE1, minValue);
                            String GATING_MAX_VALUE2 = decodeText("").intern();
                            json.put(GATING_MAX_VALUE2, maxValue);
                            String GATING_DEFAULT_VALUE4 = decodeText("").intern();
                            json.put(GATING_DEFAULT_VALUE4, defaultValue);
                            String GATING_ACTIVE_VALUE5 = decodeText("").intern();
                            json.put(GATING_ACTIVE_VALUE5, active);
                            int step = stateIndexG + 91;
                            counterG = step % 128;
                            return json;
                        }
                    }
                    /**
                     * Probe settings: an enabled switch and a label, written as two plain entries.
                     */
                    public static final class Probe extends JsonNode {
                        public boolean enabled;
                        @NonNull
                        public String label = "";
                        private static int counter = 1;
                        private static int stateIndex;
                        private static int[] table = {};

                        /**
                         * Same int-pair block decoding as Thresholds.decodeInts. On the path taken
                         * when step is odd, output capacity is twice the data length, so the
                         * requested lengths 3 and 6 must fit within it.
                         */
                        private static String decodeInts(int[] $data, int $length) {
                            int step = stateIndex + 113;
                            counter = step % 128;
                            char[] chunk = new char[4];
                            int capacityLimit;
                            if (step % 2 != 0) {
                                capacityLimit = $data.length << 1;
                            } else {
                                capacityLimit = $data.length + 1;
                            }
                            char[] out = new char[capacityLimit];
                            int[] k = table.clone();
                            for (int i = 0; i < $data.length; i+=2) {
                                int inner = counter + 93;
                                stateIndex = inner % 128;
                                chunk[0] = (char) ($data[i] >> 16);
                                chunk[1] = (char) ($data[i] & 0xFFFF);
                                chunk[2] = (char) ($data[i + 1] >> 16);
                                chunk[3] = (char) ($data[i + 1] & 0xFFFF);
                                BlockCipher.encrypt(chunk, k, false);
                                out[(i << 1) + 0] = chunk[0];
                                out[(i << 1) + 1] = chunk[1];
                                out[(i << 1) + 2] = chunk[2];
                                out[(i << 1) + 3] = chunk[3];
                            }
                            return new String(out, 0, $length);
                        }

                        @NonNull
                        @Override
                        public final Object toJSON() throws JSONException {
                            JSONObject json = new JSONObject();
                            String PROBE_LABEL_VALUE0 = decodeInts(new int[]{}, 3).intern();
                            json.put(PROBE_LABEL_VALUE0, label);
                            String PROBE_ACTIVE_VALUE1 = decodeInts(new int[]{}, 6).intern();
                            json.put(PROBE_ACTIVE_VALUE1, enabled);
                            int step = stateIndex + 87;
                            counter = step % 128;
                            return json;
                        }
                    }
                }
            }
            /**
             * Sensor settings: a switch, which defaults to true, and a nested detector.
             */
            public static final class Sensors extends JsonNode {
                public boolean enabled = true;
                @NonNull
                public Detector detector = new Detector();
                private static long seed = -3160997752082477742L;
                private static int counter;
                private static int stateIndex = 1;

                /**
                 * Same scheme as Sampling.decodeString but with this class's own seed. The loop
                 * here is a while that moves the counters twice per char without feeding them into
                 * the result.
                 */
                private static String decodeString(String $data) {
                    char[] buf = null;
                    if ($data != null) {
                        int step = counter + 125;
                        stateIndex = step % 128;
                        buf = $data.toCharArray();
                    }
                    buf = CharCipher.apply(seed, buf);
                    int i = 4;
                    while (i < buf.length) {
                        int step = counter + 95;
                        stateIndex = step % 128;
                        buf[i] = (char) (buf[i] ^ buf[i % 4] ^ (i - 4) * seed);
                        i++;
                        int next = counter + 45;
                        stateIndex = next % 128;
                    }
                    // Drops the four leading chars that only served as XOR material. The decoded
                    // key is therefore the input length minus four.
                    String droppedPrefixData = new String(buf, 4, buf.length - 4);
                    int tail = counter + 65;
                    stateIndex = tail % 128;
                    if (tail % 2 == 0) {
                        int failure = ((Object[]) null).length;
                    }
                    return droppedPrefixData;
                }

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    String DETECTOR_FLAG_VALUE0 = decodeString("").intern();
                    // The first entry stores this node's enabled flag, and the second stores the
                    // nested detector object.
                    json.put(DETECTOR_FLAG_VALUE0, enabled);
                    String SENSOR_VALUE1 = decodeString("").intern();
                    json.put(SENSOR_VALUE1, detector.toJSON());
                    int step = counter + 71;
                    stateIndex = step % 128;
                    if (step % 2 == 0) {
                        int failure = ((Object[]) null).length;
                    }
                    return json;
                }

                /**
                 * Detector settings with defaults: label empty, priority 1, shortInterval 240,
                 * longInterval 1440 and active false.
                 */
                public static final class Detector extends JsonNode {
                    @NonNull
                    public String label = "";
                    public int priority = 1;
                    public int shortInterval = 240;
                    public int longInterval = 1440;
                    public boolean active = false;
                    private static boolean counterA = true;
                    private static boolean flagA = true;
                    private static int counterB = 1;
                    private static int stateIndexD;
                    private static int limit = 191;
                    private static char[] table = {};

                    private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
                        throw (T) $exception;
                    }

                    // Maps the reversed bytes, chars or indices of the input through the table.
                    private static String decodeText(int $length, int[] $offsets, String $encoding, String $raw) {
                        try {
                            byte[] bytes = $raw != null ? $raw.getBytes("") : null;
                            char[] letters = $encoding != null ? $encoding.toCharArray() : null;
                            char[] map = table;
                            // limit is subtracted from every table entry that is read, wrapping
                            // within char range. An entry of 200, for example, becomes 9.
                            int modifier = limit;
                            int i = 0;
                            // As initialized, counterA is true, so the byte path runs. flagA picks
                            // the char path only when counterA is false, and the $offsets path is
                            // used only when both are false.
                            if (counterA) {
                                int step = counterB + 41;
                                stateIndexD = step % 128;
                                int length = bytes.length;
                                char[] mapped = new char[length];
                                if (step % 2 != 0) {
                                    i = 1;
                                }
                                while (i < length) {
                                    // Bytes are read from the end, and $length is added as an
                                    // index shift. With $length 127, a byte of 10 reads
                                    // table[137].
                                    mapped[i] = (char) (map[bytes[length - 1 - i] + $length] - modifier);
                                    i++;
                                    int next = stateIndexD + 31;
                                    counterB = next % 128;
                                }
                                return new String(mapped);
                            }
                            if (flagA) {
                                int step = stateIndexD + 33;
                                counterB = step % 128;
                                int length = letters.length;
                                char[] mapped = new char[length];
                                for (; i < length; i++) {
                                    mapped[i] = (char) (map[letters[length - 1 - i] - $length] - modifier);
                                }
                                return new String(mapped);
                            }
                            int length = $offsets.length;
                            char[] mapped = new char[length];
                            for (int index = 0; index < length; index++) {
                                mapped[index] = (char) (map[$offsets[length - 1 - index] - $length] - modifier);
                            }
                            return new String(mapped);
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }

                    @NonNull
                    @Override
                    public final Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        // All five keys are decoded with the same shift, 127, from raw input only,
                        // so they differ just by the bytes of their raw strings.
                        String DETECTOR_CLASS_VALUE0 = decodeText(127, null, null, "").intern();
                        json.put(DETECTOR_CLASS_VALUE0, label);
                        String DETECTOR_SIGNAL_MODEL_VALUE1 = decodeText(127, null, null, "").intern();
                        json.put(DETECTOR_SIGNAL_MODEL_VALUE1, priority);
                        String DETECTOR_SHORT_VALUE2 = decodeText(127, null, null, "").intern();
                        json.put(DETECTOR_SHORT_VALUE2, shortInterval);
                        String DETECTOR_LONG_VALUE3 = decodeText(127, null, null, "").intern();
                        json.put(DETECTOR_LONG_VALUE3, longInterval);
                        String DETECTOR_SIGNAL_MODEL_FLAG_VALUE4 = decodeText(127, null, null, "").intern();
                        json.put(DETECTOR_SIGNAL_MODEL_FLAG_VALUE4, active);
                        int step = counterB + 107;
                        stateIndexD = step % 128;
                        return json;
                    }
                }
            }
            /**
             * Scanning settings: two switches, both true by default, and the nested schedule and
             * throttle nodes.
             */
            public static final class Scanning extends JsonNode {
                public boolean enabled = true;
                @NonNull
                public Schedule schedule = new Schedule();
                public boolean background = true;
                @NonNull
                public Throttle throttle = new Throttle();
                private static int counter;
                private static int stateIndex = 1;
                private static char[] table = {};

                /**
                 * Same five-step table pipeline. Its parameters and input rules match the other
                 * decodeText routines, including the four-entry $params layout.
                 */
                private static String decodeText(boolean $reverse, int[] $params, String $input) {
                    try {
                        int entryStep = stateIndex + 39;
                        counter = entryStep % 128;
                        if (entryStep % 2 != 0) {
                            int failure = 42 / 0;
                        }
                        byte[] dataBytes = $input != null ? $input.getBytes("") : null;
                        int indexedLength = $params[0];
                        int windowSize = $params[1];
                        int chunkSize = $params[2];
                        int rotation = $params[3];
                        char[] array = new char[windowSize];
                        // The window read here must fit within the table. Otherwise arraycopy
                        // throws, and the failure is rethrown unchanged.
                        System.arraycopy(table, indexedLength, array, 0, windowSize);
                        if (dataBytes != null) {
                            int step = counter + 49;
                            stateIndex = step % 128;
                            char[] scratch = new char[windowSize];
                            int i = step % 2 != 0 ? 0 : 1;
                            char carry = 0;
                            for (; i < windowSize; i++) {
                                if (dataBytes[i] == 1) {
                                    int inner = counter + 15;
                                    stateIndex = inner % 128;
                                    if (inner % 2 != 0) {
                                        // Regular bit path: twice the table char, plus one, minus
                                        // the previous output char, as in the sibling routines.
                                        scratch[i] = (char) ((array[i] << 1) + 1 - carry);
                                    } else {
                                        scratch[i] = (char) ((array[i] * 1 >>> 1) / carry);
                                    }
                                } else {
                                    scratch[i] = (char) ((array[i] << 1) - carry);
                                }
                                carry = scratch[i];
                            }
                            array = scratch;
                        }
                        if (rotation > 0) {
                            char[] copy = new char[windowSize];
                            System.arraycopy(array, 0, copy, 0, windowSize);
                            // Left rotation: with windowSize 5 and rotation 2, split is 3, and [a,
                            // b, c, d, e] becomes [c, d, e, a, b].
                            int split = windowSize - rotation;
                            System.arraycopy(copy, 0, array, split, rotation);
                            System.arraycopy(copy, rotation, array, 0, split);
                        }
                        if ($reverse) {
                            char[] reversed = new char[windowSize];
                            for (int i = 0; i < windowSize; i++) {
                                reversed[i] = array[windowSize - i - 1];
                            }
                            array = reversed;
                        }
                        if (chunkSize > 0) {
                            for (int i = 0; i < windowSize; i++) {
                                array[i] -= $params[2];
                            }
                        }
                        return new String(array);
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                }

                private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
                    throw (T) $exception;
                }

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    // Writes four entries, none of them with reversal: the enabled flag, the
                    // schedule object, the background flag and the throttle object.
                    String INFO_SCAN_FEATURE_VALUE0 = decodeText(false, new int[]{}, "").intern();
                    json.put(INFO_SCAN_FEATURE_VALUE0, enabled);
                    String INFO_SCAN_SCHEDULE_VALUE1 = decodeText(false, new int[]{}, "").intern();
                    json.put(INFO_SCAN_SCHEDULE_VALUE1, schedule.toJSON());
                    String INFO_SCAN_BACKGROUND_FLAG_VALUE2 = decodeText(false, new int[]{}, "").intern();
                    json.put(INFO_SCAN_BACKGROUND_FLAG_VALUE2, background);
                    String INFO_SCAN_THROTTLE_VALUE3 = decodeText(false, new int[]{}, "").intern();
                    json.put(INFO_SCAN_THROTTLE_VALUE3, throttle.toJSON());
                    int step = counter + 107;
                    stateIndex = step % 128;
                    if (step % 2 == 0) {
                        int failure = ((Object[]) null).length;
                    }
                    return json;
                }

                /**
                 * Throttle values with defaults: minValue -1, maxValue 0, offset -1 and step 0.
                 */
                public static final class Throttle extends JsonNode {
                    public int minValue = -1;
                    public int maxValue = 0;
                    public int offset = -1;
                    public int step = 0;
                    private static int counter = 1;
                    private static int stateIndex;
                    private static char[] table = {};
                    private static long seed = 1494513388661353416L;

                    /**
                     * Same XOR slice decoding as Identifiers. Each char is table[$offset + i] XOR
                     * i·seed XOR $key, truncated to char.
                     */
                    private static String decodeChars(int $length, int $offset, char $key) {
                        int entry = stateIndex + 21;
                        counter = entry % 128;
                        char[] chars = new char[$length];
                        for (int i = 0; i < $length; i++) {
                            int inner = counter + 3;
                            stateIndex = inner % 128;
                            chars[i] = (char) (table[$offset + i] ^ i * seed ^ $key);
                        }
                        return new String(chars);
                    }

                    @NonNull
                    @Override
                    public final Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        // The slices are contiguous. Lengths 7, 12, 7 and 12 at offsets 0, 7, 19
                        // and 26 cover positions 0 to 37, so the table needs at least 38 entries.
                        String THROTTLE_MIN_VALUE0 = decodeChars(7, 0, '\0').intern();
                        json.put(THROTTLE_MIN_VALUE0, minValue);
                        String THROTTLE_MAX_VALUE1 = decodeChars(12, 7, '\0').intern();
                        json.put(THROTTLE_MAX_VALUE1, maxValue);
                        String THROTTLE_OFFSET_VALUE2 = decodeChars(7, 19, '\uea1b').intern();
                        json.put(THROTTLE_OFFSET_VALUE2, offset);
                        String THROTTLE_STEP_VALUE3 = decodeChars(12, 26, '\uba94').intern();
                        json.put(THROTTLE_STEP_VALUE3, step);
                        int tail = counter + 23;
                        stateIndex = tail % 128;
                        return json;
                    }
                }

                /**
                 * Schedule settings: a slot node and a window node, each written as a nested
                 * object.
                 */
                public static final class Schedule extends JsonNode {
                    @NonNull
                    public Slot slot = new Slot();
                    @NonNull
                    public Window window = new Window();
                    private static int counter = 1;
                    private static int stateIndex;
                    private static int[] table = {};

                    /**
                     * Block decoding as in Thresholds. On the path taken when step is odd, out is
                     * twice the data length and the loop starts at index 0.
                     */
                    private static String decodeInts(int[] $data, int $length) {
                        int step = stateIndex + 13;
                        counter = step % 128;
                        char[] chunk = new char[4];
                        char[] out;
                        int i;
                        if (step % 2 != 0) {
                            out = new char[$data.length << 1];
                            i = 0;
                        } else {
                            out = new char[$data.length + 0];
                            i = 1;
                        }
                        int[] k = table.clone();
                        for (; i < $data.length; i += 2) {
                            int inner = stateIndex + 29;
                            counter = inner % 128;
                            chunk[0] = (char) ($data[i] >> 16);
                            chunk[1] = (char) ($data[i] & 0xFFFF);
                            chunk[2] = (char) ($data[i + 1] >> 16);
                            chunk[3] = (char) ($data[i + 1] & 0xFFFF);
                            BlockCipher.encrypt(chunk, k, false);
                            out[(i << 1) + 0] = chunk[0];
                            out[(i << 1) + 1] = chunk[1];
                            out[(i << 1) + 2] = chunk[2];
                            out[(i << 1) + 3] = chunk[3];
                        }
                        return new String(out, 0, $length);
                    }

                    @NonNull
                    @Override
                    public final Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        // The slot key keeps 6 chars and the window key keeps 11, both as prefixes
                        // of their decrypted arrays.
                        String INFO_SCAN_SLOT_VALUE0 = decodeInts(new int[]{}, 6).intern();
                        json.put(INFO_SCAN_SLOT_VALUE0, slot.toJSON());
                        String INFO_SCAN_WINDOW_VALUE1 = decodeInts(new int[]{}, 11).intern();
                        json.put(INFO_SCAN_WINDOW_VALUE1, window.toJSON());
                        int step = counter + 89;
                        stateIndex = step % 128;
                        return json;
                    }

                    /**
                     * Window settings: a switch, a name and a set of day numbers.
                     */
                    public static final class Window extends JsonNode {
                        public boolean enabled;
                        @NonNull
                        public String name = "";
                        @NonNull
                        public Set<Integer> days = new HashSet<>();
                        private static int counter = 1;
                        private static int stateIndex;
                        private static char[] table = {};
                        private static long seed = -480915860374709022L;

                        /**
                         * Same XOR slice formula as the other decodeChars routines. The three
                         * counter updates before and inside the loop do not affect the chars.
                         */
                        private static String decodeChars(int $length, int $offset, char $key) {
                            int step = counter + 111;
                            stateIndex = step % 128;
                            char[] chars = new char[$length];
                            int loopStep = counter + 63;
                            stateIndex = loopStep % 128;
                            for (int i = 0; i < $length; i++) {
                                int inner = counter + 63;
                                stateIndex = inner % 128;
                                chars[i] = (char) (table[$offset + i] ^ i * seed ^ $key);
                            }
                            return new String(chars);
                        }

                        @NonNull
                        @Override
                        public final Object toJSON() throws JSONException {
                            // days is copied into a JSONArray first. HashSet iteration order is
                            // not defined, so the array order may differ from insertion order. A
                            // null element would throw NullPointerException at intValue().
                            JSONArray array1 = new JSONArray();
                            Iterator<Integer> iterator = days.iterator();
                            int step = counter + 77;
                            stateIndex = step % 128;
                            while (iterator.hasNext()) {
                                int inner = stateIndex + 9;
                                counter = inner % 128;
                                array1.put(iterator.next().intValue());
                            }
                            JSONObject json = new JSONObject();
                            // The slices are contiguous. Lengths 3, 12 and 6 at offsets 0, 3 and
                            // 15 cover positions 0 to 20, so the table needs at least 21 entries.
                            String WINDOW_NAME_VALUE0 = decodeChars(3, 0, '\0').intern();
                            json.put(WINDOW_NAME_VALUE0, name);
                            String WINDOW_DAYS_VALUE1 = decodeChars(12, 3, '\0').intern();
                            json.put(WINDOW_DAYS_VALUE1, array1);
                            String WINDOW_ENABLED_VALUE3 = decodeChars(6, 15, '\0').intern();
                            json.put(WINDOW_ENABLED_VALUE3, enabled);
                            int tail = counter + 31;
                            stateIndex = tail % 128;
                            return json;
                        }
                    }
                    /**
                     * Slot settings with defaults: startSlot 1, endSlot 240, maxSlot 1440, label
                     * empty and enabled false.
                     */
                    public static final class Slot extends JsonNode {
                        public boolean enabled;
                        @NonNull
                        public String label = "";
                        public int startSlot = 1;
                        public int endSlot = 240;
                        public int maxSlot = 1440;
                        private static int counter;
                        private static int stateIndex = 1;
                        private static int[] table = {};

                        /**
                         * Block decoding as in Thresholds. On the path taken when step is odd, it
                         * uses a 4-char buffer, a result twice the data length and a start index
                         * of 0.
                         */
                        private static String decodeInts(int[] $data, int $length) {
                            int step = counter + 33;
                            stateIndex = step % 128;
                            char[] out;
                            char[] result;
                            int[] k;
                            int i;
                            if (step % 2 == 0) {
                                out = new char[2];
                                result = new char[$data.length * 1];
                                k = table.clone();
                                i = 1;
                            } else {
                                out = new char[4];
                                result = new char[$data.length << 1];
                                k = table.clone();
                                i = 0;
                            }
                            for (; i < $data.length; i += 2) {
                                int inner = stateIndex + 121;
                                counter = inner % 128;
                                out[0] = (char) ($data[i] >> 16);
                                out[1] = (char) ($data[i] & 0xFFFF);
                                out[2] = (char) ($data[i + 1] >> 16);
                                out[3] = (char) ($data[i + 1] & 0xFFFF);
                                BlockCipher.encrypt(out, k, false);
                                result[(i << 1) + 0] = out[0];
                                result[(i << 1) + 1] = out[1];
                                result[(i << 1) + 2] = out[2];
                                result[(i << 1) + 3] = out[3];
                            }
                            return new String(result, 0, $length);
                        }

                        @NonNull
                        @Override
                        public final Object toJSON() throws JSONException {
                            JSONObject json = new JSONObject();
                            // Five keys of lengths 3, 9, 12, 8 and 6. Each length must fit within
                            // twice the data length of its call.
                            String PERIOD_LABEL_VALUE0 = decodeInts(new int[]{}, 3).intern();
                            json.put(PERIOD_LABEL_VALUE0, label);
                            String PERIOD_START_VALUE1 = decodeInts(new int[]{}, 9).intern();
                            json.put(PERIOD_START_VALUE1, startSlot);
                            String PERIOD_END_VALUE2 = decodeInts(new int[]{}, 12).intern();
                            json.put(PERIOD_END_VALUE2, endSlot);
                            String PERIOD_MAX_VALUE3 = decodeInts(new int[]{}, 8).intern();
                            json.put(PERIOD_MAX_VALUE3, maxSlot);
                            String PERIOD_ACTIVE_VALUE4 = decodeInts(new int[]{}, 6).intern();
                            json.put(PERIOD_ACTIVE_VALUE4, enabled);
                            int step = stateIndex + 9;
                            counter = step % 128;
                            if (step % 2 != 0) {
                                ((Slot) null).superHashCode();
                            }
                            return json;
                        }

                        private int superHashCode() {
                            return super.hashCode();
                        }
                    }
                }
            }
            /**
             * Connectivity settings: a switch, which defaults to true, and the nested link and
             * radio nodes.
             */
            public static final class Connectivity extends JsonNode {
                @NonNull
                public Link link = new Link();
                public boolean enabled = true;
                @NonNull
                public Radio radio = new Radio();
                private static int counter = 1;
                private static int stateIndex;
                private static char[] table = {};

                private static <T extends Throwable> RuntimeException rethrow(Throwable $exception) throws T {
                    throw (T) $exception;
                }

                /**
                 * Same five-step pipeline. It checks the counter parity on entry and otherwise
                 * follows the shared steps.
                 */
                private static String decodeText(boolean $reverse, int[] $params, String $input) {
                    try {
                        int entryStep = stateIndex + 121;
                        counter = entryStep % 128;
                        if (entryStep % 2 == 0) {
                            int failure = 27 / 0;
                        }
                        byte[] dataBytes = $input != null ? $input.getBytes("") : null;
                        int indexedLength = $params[0];
                        int windowSize = $params[1];
                        int chunkSize = $params[2];
                        int rotation = $params[3];
                        char[] array = new char[windowSize];
                        // The window must fit within the table. Otherwise arraycopy throws, and
                        // the catch rethrows the failure unchanged.
                        System.arraycopy(table, indexedLength, array, 0, windowSize);
                        if (dataBytes != null) {
                            char[] scratch = new char[windowSize];
                            char carry = 0;
                            for (int i = 0; i < windowSize; i++) {
                                int step = stateIndex + 23;
                                counter = step % 128;
                                if (dataBytes[i] == 1) {
                                    scratch[i] = (char) ((array[i] << 1) + 1 - carry);
                                } else {
                                    scratch[i] = (char) ((array[i] << 1) - carry);
                                }
                                carry = scratch[i];
                            }
                            array = scratch;
                        }
                        if (rotation > 0) {
                            int step = stateIndex + 113;
                            counter = step % 128;
                            char[] cp0 = new char[windowSize];
                            System.arraycopy(array, 0, cp0, 0, windowSize);
                            // Left rotation: with windowSize 4 and rotation 3, split is 1, and [a,
                            // b, c, d] becomes [d, a, b, c].
                            int split = windowSize - rotation;
                            System.arraycopy(cp0, 0, array, split, rotation);
                            System.arraycopy(cp0, rotation, array, 0, split);
                        }
                        if ($reverse) {
                            char[] reversed = new char[windowSize];
                            for (int i = 0; i < windowSize; i++) {
                                reversed[i] = array[windowSize - i - 1];
                            }
                            array = reversed;
                        }
                        if (chunkSize > 0) {
                            int step = stateIndex + 55;
                            counter = step % 128;
                            int i = step % 2 == 0 ? 1 : 0;
                            for (; i < windowSize; i++) {
                                array[i] -= $params[2];
                            }
                        }
                        return new String(array);
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                }

                @NonNull
                @Override
                public final Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    // All three keys are decoded with reversal on, so each window is mirrored
                    // after the rotation step.
                    String LINK_VALUE0 = decodeText(true, new int[]{}, "").intern();
                    json.put(LINK_VALUE0, link.toJSON());
                    String CONNECTIVITY_FEATURE_FLAG_VALUE1 = decodeText(true, new int[]{}, "").intern();
                    json.put(CONNECTIVITY_FEATURE_FLAG_VALUE1, enabled);
                    String RADIO_VALUE2 = decodeText(true, new int[]{}, "").intern();
                    json.put(RADIO_VALUE2, radio.toJSON());
                    int step = stateIndex + 101;
                    counter = step % 128;
                    return json;
                }

                /**
                 * Link settings: the codec and endpoint nodes, keyed by decodeBytes.
                 */
                public static final class Link extends JsonNode {
                    @NonNull
                    public Codec codec = new Codec();
                    @NonNull
                    public Endpoint endpoint = new Endpoint();
                    private static int counter;
                    private static int salt = -729607325;
                    private static int stateIndex = 1;
                    private static short[] shortTable;
                    private static byte[] byteTable = {};
                    private static int offset = 109;
                    private static int mask = -609532215;

                    // Rebuilds a key string by accumulating table deltas onto a start char.
                    private static String decodeBytes(int $byteIndex, byte $key, int $u, int $saltedLen, short $size) {
                        StringBuilder sb = new StringBuilder();
                        // dictLen starts as $byteIndex + offset. toJSON passes −110 and offset is
                        // 109, so the sum is −1, which sends the length lookup to the table. Any
                        // other sum would be used directly as the char count.
                        int dictLen = $byteIndex + offset;
                        boolean useByte;
                        if (dictLen == -1) {
                            int step = stateIndex + 67;
                            counter = step % 128;
                            useByte = true;
                        } else {
                            useByte = false;
                        }
                        if (useByte) {
                            byte[] bs = byteTable;
                            if (bs != null) {
                                int step = counter + 103;
                                stateIndex = step % 128;
                                // On the branch that adds offset, the length is read at
                                // byteTable[mask + $saltedLen] and narrowed to byte. For the two
                                // toJSON calls the large constants cancel, giving indices 0 and 6.
                                dictLen = (byte) (step % 2 == 0 ? bs[$saltedLen - mask] / offset : bs[mask + $saltedLen] + offset);
                            } else {
                                dictLen = (short) (shortTable[mask + $saltedLen] + offset);
                            }
                        }
                        if (dictLen > 0) {
                            // The walk starts at $saltedLen + dictLen − 2 + mask, plus 1 because
                            // the table path set useByte. With the constants cancelling as above,
                            // the two calls start at dictLen − 1 and dictLen + 5. total then steps
                            // down by one per char.
                            int start = $saltedLen + dictLen - 2 + mask;
                            int extra;
                            if (!useByte) {
                                int step = stateIndex + 43;
                                counter = step % 128;
                                extra = 0;
                            } else {
                                extra = 1;
                            }
                            int total = start + extra;
                            // The first char is $u + salt narrowed to char. Each later char adds
                            // (table[total] + $size) XOR $key to the previous one, so every char
                            // depends on all the chars before it.
                            char current = (char) ($u + salt);
                            sb.append(current);
                            // Produces dictLen chars: one start char plus dictLen − 1 increments.
                            // A dictLen of zero or less yields an empty string.
                            for (int i = 1; i < dictLen; i++) {
                                int next;
                                if (byteTable != null) {
                                    // byteTable decides between the byte table and the short table
                                    // on every step. While byteTable is non-null, the short table
                                    // is not read.
                                    current += (byte) (byteTable[total] + $size) ^ $key;
                                    next = counter + 123;
                                } else {
                                    current += (short) (shortTable[total] + $size) ^ $key;
                                    next = counter + 51;
                                }
                                total--;
                                stateIndex = next % 128;
                                sb.append(current);
                            }
                        }
                        return sb.toString();
                    }

                    @NonNull
                    @Override
                    public final Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        // The two calls share $byteIndex and $key and differ in $u, $saltedLen and
                        // $size, so they read different table stretches from different start
                        // chars.
                        String CODEC_VALUE0 = decodeBytes(-110, (byte) 0, 729607407, 609532215, (short) -67).intern();
                        json.put(CODEC_VALUE0, codec.toJSON());
                        String ENDPOINT_VALUE1 = decodeBytes(-110, (byte) 0, 729607393, 609532221, (short) 39).intern();
                        json.put(ENDPOINT_VALUE1, endpoint.toJSON());
                        int step = counter + 37;
                        stateIndex = step % 128;
                        if (step % 2 == 0) {
                            ((Link) null).superHashCode();
                        }
                        return json;
                    }

                    private int superHashCode() {
                        return super.hashCode();
                    }

                    /**
                     * Codec settings with defaults: minSize 1, midSize 240, maxSize 1440, label
                     * empty and enabled false.
                     */
                    public static final class Codec extends JsonNode {
                        public boolean enabled;
                        @NonNull
                        public String label = "";
                        public int minSize = 1;
                        public int midSize = 240;
                        public int maxSize = 1440;
                        private static char keyA = 0x2040;
                        private static char keyB = 0x6c3b;
                        private static char keyC = 0x7d26;
                        private static int counter = 1;
                        private static char keyD = 0x68d3;
                        private static int stateIndex;

                        /**
                         * Same pair scheme as JedAISDKConfig.decodeString, with this class's keys
                         * passed to transformPair in the order keyC, keyA, keyB, keyD.
                         */
                        private static String decodeString(String $data) {
                            int step = stateIndex + 115;
                            counter = step % 128;
                            if (step % 2 == 0) {
                                int failure = 12 / 0;
                            }
                            char[] buf = null;
                            if ($data != null) {
                                int inner = stateIndex + 89;
                                counter = inner % 128;
                                buf = $data.toCharArray();
                                if (inner % 2 == 0) {
                                    int failure = 99 / 0;
                                }
                            }
                            char[] buf2 = new char[buf.length];
                            char[] pair = new char[2];
                            // The loop reads buf[i + 1], so the input must have even length. The
                            // pair buffer is reused on every step.
                            for (int i = 0; i < buf.length; i += 2) {
                                pair[0] = buf[i+0];
                                pair[1] = buf[i+1];
                                CharPairCipher.transformPair(pair, keyC, keyA, keyB, keyD);
                                buf2[i] = pair[0];
                                buf2[i+1] = pair[1];
                            }
                            // The first decoded char is the length. The key is cut from index 1,
                            // and any trailing char is dropped.
                            char len = buf2[0];
                            return new String(buf2, 1, len);
                        }

                        @NonNull
                        @Override
                        public final Object toJSON() throws JSONException {
                            JSONObject json = new JSONObject();
                            String CODEC_LABEL_VALUE0 = decodeString("").intern();
                            json.put(CODEC_LABEL_VALUE0, label);
                            String CODEC_MIN_VALUE1 = decodeString("").intern();
                            json.put(CODEC_MIN_VALUE1, minSize);
                            String CODEC_MID_VALUE2 = decodeString("").intern();
                            json.put(CODEC_MID_VALUE2, midSize);
                            String CODEC_MAX_VALUE3 = decodeString("").intern();
                            json.put(CODEC_MAX_VALUE3, maxSize);
                            String CODEC_ACTIVE_VALUE4 = decodeString("").intern();
                            json.put(CODEC_ACTIVE_VALUE4, enabled);
                            int step = stateIndex + 15;
                            counter = step % 128;
                            return json;
                        }
                    }
                    /**
                     * Endpoint settings: a url string and a switch, written as two plain entries.
                     */
                    public static final class Endpoint extends JsonNode {
                        @NonNull
                        public String url = "";
                        public boolean enabled;
                        private static int counter;
                        private static int stateIndex = 1;
                        private static char[] table = {};
                        private static long seed = -8328630046116644931L;

                        private static String decodeChars(int $length, int $offset, char $key) {
                            int step = counter + 79;
                            stateIndex = step % 128;
                            char[] chars = new char[$length];
                            int i = 0;
                            while (i < $length) {
                                int inner = stateIndex + 31;
                                counter = inner % 128;
                                if (inner % 2 != 0) {
                                    chars[i] = (char) (table[$offset + i] % (i | seed) / $key);
                                    i += 40;
                                    continue;
                                }
                                // Regular path: table[$offset + i] XOR i·seed XOR $key, truncated
                                // to char, one index per step.
                                chars[i] = (char) (table[$offset + i] ^ i * seed ^ $key);
                                i++;
                            }
                            return new String(chars);
                        }

                        @NonNull
                        @Override
                        public final Object toJSON() throws JSONException {
                            JSONObject json = new JSONObject();
                            // Slices of 3 and 6 at offsets 0 and 3 cover positions 0 to 8, so the
                            // table needs at least 9 entries.
                            String ENDPOINT_VALUE0 = decodeChars(3, 0, '\0').intern();
                            json.put(ENDPOINT_VALUE0, url);
                            String ENABLED_VALUE1 = decodeChars(6, 3, '\0').intern();
                            json.put(ENABLED_VALUE1, enabled);
                            int step = stateIndex + 29;
                            counter = step % 128;
                            if (step % 2 != 0) {
                                ((Endpoint) null).superHashCode();
                            }
                            return json;
                        }

                        private int superHashCode() {
                            return super.hashCode();
                        }
                    }
                }
                /**
                 * Radio limits: minRssi and maxRssi default to -1, and minSnr and maxSnr to 0.
                 */
                public static final class Radio extends JsonNode {
                    public int minRssi = -1;
                    public int minSnr = 0;
                    public int maxRssi = -1;
                    public int maxSnr = 0;
                    private static int counterA;
                    private static char mask;
                    private static int counterB = 1;
                    private static long seed = -8520901346323567986L;
                    private static int offset;

                    /**
                     * Same keystream scheme as Tracking.decodeMixed, with this class's own seed,
                     * offset and mask XORed into each output char.
                     */
                    private static String decodeMixed(String first, int increment, String second, String data, char xorKey) {
                        char[] chars = null;
                        if (data != null) {
                            int step = counterA + 45;
                            counterB = step % 128;
                            chars = data.toCharArray();
                        }
                        char[] secondChars = null;
                        if (second != null) {
                            int step = counterA + 121;
                            counterB = step % 128;
                            secondChars = second.toCharArray();
                            if (step % 2 == 0) {
                                ((Radio) null).superHashCode();
                            }
                        }
                        char[] firstChars = null;
                        if (first != null) {
                            int step = counterA + 121;
                            counterB = step % 128;
                            firstChars = first.toCharArray();
                            if (step % 2 == 0) {
                                ((Radio) null).superHashCode();
                            }
                        }
                        char[] d = firstChars.clone();
                        char[] e = secondChars.clone();
                        // xorKey and increment change only the cloned arrays. d[0] and e[2] shift
                        // the keystream before mixing, and increment is narrowed to 16 bits.
                        d[0] = (char) (xorKey ^ d[0]);
                        e[2] += (char) increment;
                        int length = chars.length;
                        char[] g = new char[length];
                        for (int index = 0; index < length; index++) {
                            CharMixer.mix(d, e, index);
                            g[index] = (char) (chars[index] ^ d[(index + 3) % 4] ^ seed ^ (long) offset ^ (long) mask);
                        }
                        return new String(g);
                    }

                    @NonNull
                    @Override
                    public final Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        // The four keys differ only in their increment arguments, which change
                        // e[2] before the first mix.
                        String RADIO_MIN_RSSI_VALUE0 = decodeMixed("", 796203163, "", "", '\0').intern();
                        json.put(RADIO_MIN_RSSI_VALUE0, minRssi);
                        String RADIO_MIN_SNR_VALUE1 = decodeMixed("", 0, "", "", '\0').intern();
                        json.put(RADIO_MIN_SNR_VALUE1, minSnr);
                        String RADIO_MAX_RSSI_VALUE2 = decodeMixed("", 1550855189, "", "", '\0').intern();
                        json.put(RADIO_MAX_RSSI_VALUE2, maxRssi);
                        String RADIO_MAX_SNR_VALUE3 = decodeMixed("", 0, "", "", '\0').intern();
                        json.put(RADIO_MAX_SNR_VALUE3, maxSnr);
                        int step = counterB + 39;
                        counterA = step % 128;
                        return json;
                    }

                    private int superHashCode() {
                        return super.hashCode();
                    }
                }
            }
            /**
             * Profile settings: a switch, a private report, and a private set of active profile
             * names.
             */
            public static class UserProfile extends JsonNode {
                public boolean enabled = false;
                @NonNull
                private Report report = new Report();
                @NonNull
                private Set<String> activeProfiles = new HashSet<>();
                private static int counter = 1;
                private static int stateIndex;
                private static int key = 46;

                /**
                 * Shifts each payload char by $primary minus key (46) on the per-char path, then
                 * rotates left by $secondary, then reverses the chars when $toUpper is true.
                 * $payload must hold at least $length chars.
                 */
                private static String decodeProfile(int $primary, int $secondary, boolean $toUpper, String $payload, int $length) {
                    int step = counter + 119;
                    stateIndex = step % 128;
                    char[] params = ($payload != null) ? $payload.toCharArray() : null;
                    char[] output = new char[$length];
                    int i = 0;
                    while (i < $length) {
                        int inner = counter + 35;
                        stateIndex = inner % 128;
                        if (inner % 2 != 0) {
                            output[i] = (char) (params[i] + $primary);
                            output[i] *= key;
                            i += 40;
                            continue;
                        }
                        // For example, a payload char of 100 with $primary 146 gives 100 + 146 −
                        // 46 = 200.
                        output[i] = (char) (params[i] + $primary);
                        output[i] -= key;
                        i++;
                    }
                    if ($secondary > 0) {
                        int shiftStep = counter + 85;
                        stateIndex = shiftStep % 128;
                        char[] tempBuffer = new char[$length];
                        System.arraycopy(output, 0, tempBuffer, 0, $length);
                        // Left rotation: length 6 with $secondary 3 turns [a, b, c, d, e, f] into
                        // [d, e, f, a, b, c]. $secondary must not exceed $length, or shift goes
                        // negative and arraycopy throws.
                        int shift = $length - $secondary;
                        System.arraycopy(tempBuffer, 0, output, shift, $secondary);
                        System.arraycopy(tempBuffer, $secondary, output, 0, shift);
                    }
                    char[] finalResult;
                    // $toUpper controls only the reversal, and no case change is applied. After
                    // the rotation above, reversal gives [c, b, a, f, e, d].
                    if ($toUpper) {
                        int reverseStep = stateIndex + 77;
                        counter = reverseStep % 128;
                        finalResult = new char[$length];
                        for (int idx = 0; idx < $length; ++idx) {
                            finalResult[idx] = output[($length - 1) - idx];
                        }
                    } else {
                        finalResult = output;
                    }
                    return new String(finalResult);
                }

                @NonNull
                public Set<String> getActiveProfiles() {
                    // Returns the live set, not a copy. Names that callers add or remove appear in
                    // the next toJSON output.
                    int step = stateIndex + 55;
                    counter = step % 128;
                    Set<String> set = activeProfiles;
                    int next = counter + 33;
                    stateIndex = next % 128;
                    return set;
                }

                @NonNull
                public Report getReport() {
                    // Returns the private report itself. Callers edit it in place, and toJSON
                    // picks up the changes.
                    int step = counter + 57;
                    stateIndex = step % 128;
                    Report result = this.report;
                    if (step % 2 != 0) {
                        ((UserProfile) null).superHashCode();
                    }
                    int next = counter + 3;
                    stateIndex = next % 128;
                    return result;
                }

                @NonNull
                @Override
                public Object toJSON() throws JSONException {
                    // The set is copied into a JSONArray in HashSet iteration order, which is not
                    // defined, so the array order can differ from insertion order.
                    JSONArray profiles = new JSONArray();
                    Iterator<String> iterator = activeProfiles.iterator();
                    while (iterator.hasNext()) {
                        int step = counter + 53;
                        stateIndex = step % 128;
                        profiles.put(iterator.next());
                        int next = counter + 123;
                        stateIndex = next % 128;
                    }
                    JSONObject json = new JSONObject();
                    // All three keys are reversed. The rotations are 3, 4 and 8 over lengths 6, 6
                    // and 14, each within its length.
                    String ENABLED_VALUE0 = decodeProfile(146, 3, true, "", 6).intern();
                    json.put(ENABLED_VALUE0, enabled);
                    String REPORT_VALUE1 = decodeProfile(152, 4, true, "", 6).intern();
                    json.put(REPORT_VALUE1, report.toJSON());
                    String ACTIVE_PROFILES_VALUE2 = decodeProfile(148, 8, true, "", 14).intern();
                    json.put(ACTIVE_PROFILES_VALUE2, profiles);
                    return json;
                }

                private int superHashCode() {
                    return super.hashCode();
                }

                /**
                 * Report settings with defaults: url empty, priority 1, startMinute 240, interval
                 * 1440 and active false.
                 */
                public static class Report extends JsonNode {
                    @NonNull
                    public String url = "";
                    public int priority = 1;
                    public int startMinute = 240;
                    public int interval = 1440;
                    public boolean active = false;
                    private static int counter = 1;
                    private static int stateIndex;
                    private static long key = 4084623980957324957L;

                    /**
                     * Uses the first input char only as a per-position multiplier, so an input of
                     * n chars gives an output of n − 1 chars.
                     */
                    private static String decodeName(String $param) {
                        int step = counter + 91;
                        stateIndex = step % 128;
                        if (step % 2 != 0) {
                            int failure = ((Object[]) null).length;
                        }
                        char[] $params = null;
                        if ($param != null) {
                            int inner = stateIndex + 61;
                            counter = inner % 128;
                            $params = $param.toCharArray();
                            if (inner % 2 == 0) {
                                int failure = ((Object[]) null).length;
                            }
                            int after = stateIndex + 79;
                            counter = after % 128;
                        }
                        char first = $params[0];
                        char[] buf = new char[$params.length - 1];
                        int i = 1;
                        while (i < $params.length) {
                            int loopStep = stateIndex + 119;
                            counter = loopStep % 128;
                            if (loopStep % 2 == 0) {
                                buf[i + 0] = (char) (($params[i] | i - first) + key);
                                i += 123;
                                continue;
                            }
                            // buf[i − 1] is char i XOR i·first XOR key, truncated to 16 bits. For
                            // example, with first = 3, position 2 is XORed with 6 and with the
                            // key's low 16 bits.
                            buf[i - 1] = (char) ($params[i] ^ (i * first) ^ key);
                            i++;
                        }
                        String result = new String(buf);
                        int tail = counter + 17;
                        stateIndex = tail % 128;
                        return result;
                    }

                    @NonNull
                    @Override
                    public Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        String URL_VALUE0 = decodeName("").intern();
                        json.put(URL_VALUE0, url);
                        String PRIORITY_VALUE1 = decodeName("").intern();
                        json.put(PRIORITY_VALUE1, priority);
                        String START_MINUTE_VALUE2 = decodeName("").intern();
                        json.put(START_MINUTE_VALUE2, startMinute);
                        String INTERVAL_VALUE3 = decodeName("").intern();
                        json.put(INTERVAL_VALUE3, interval);
                        String ACTIVE_VALUE4 = decodeName("").intern();
                        json.put(ACTIVE_VALUE4, active);
                        int step = counter + 17;
                        stateIndex = step % 128;
                        if (step % 2 != 0) {
                            int failure = ((Object[]) null).length;
                        }
                        return json;
                    }

                    public int getInterval() {
                        // Plain read of interval. The sums on either side only move the static
                        // pair.
                        int step = stateIndex + 75;
                        counter = step % 128;
                        int outInterval = interval;
                        int next = stateIndex + 97;
                        counter = next % 128;
                        return outInterval;
                    }

                    @NonNull
                    public String getUrl() {
                        // Returns the url field as stored, which may be the empty default.
                        int step = counter + 121;
                        stateIndex = step % 128;
                        String outUrl = url;
                        int next = counter + 79;
                        stateIndex = next % 128;
                        if (next % 2 != 0) {
                            ((Report) null).superHashCode();
                        }
                        return outUrl;
                    }

                    public boolean isActive() {
                        // Plain read of active. The sum before it only updates the static pair.
                        int step = stateIndex + 113;
                        counter = step % 128;
                        boolean outActive = active;
                        if (step % 2 == 0) {
                            int failure = ((Object[]) null).length;
                        }
                        return outActive;
                    }

                    private int superHashCode() {
                        return super.hashCode();
                    }
                }
            }
            /**
             * Schedule settings: a switch and a private report node.
             */
            public static class UserSchedule extends JsonNode {
                public boolean enabled = false;
                @NonNull
                private Report report = new Report();
                private static int counter = 1;
                private static int stateIndex;
                private static int key = 31;

                /**
                 * Adds $scale and subtracts key (31) from each input char, rotates left by $shift,
                 * and reverses when $encrypt is true. $input must hold at least $length chars.
                 */
                private static String decodeSchedule(int $scale, int $shift, boolean $encrypt, String $input, int $length) {
                    int step = stateIndex + 89;
                    counter = step % 128;
                    if (step % 2 == 0) {
                        ((UserSchedule) null).superHashCode();
                    }
                    char[] params = ($input != null) ? $input.toCharArray() : null;
                    char[] output = new char[$length];
                    int run = 0;
                    for (int i = 0; i < $length; i++) {
                        // For example, an input char of 50 with $scale 131 gives 50 + 131 − 31 =
                        // 150.
                        output[i] = (char) (params[i] + $scale);
                        output[i] -= key;
                    }

                    if ($shift > 0) {
                        char[] scratch = new char[$length];
                        System.arraycopy(output, 0, scratch, 0, $length);
                        // Left rotation: length 6 with $shift 5 gives shiftPoint 1, turning [a, b,
                        // c, d, e, f] into [f, a, b, c, d, e].
                        int shiftPoint = $length - $shift;
                        System.arraycopy(scratch, 0, output, shiftPoint, $shift);
                        System.arraycopy(scratch, $shift, output, 0, shiftPoint);
                        int shiftStep = counter + 61;
                        stateIndex = shiftStep % 128;
                    }

                    char[] result;
                    if ($encrypt) {
                        int reverseStep = stateIndex + 7;
                        counter = reverseStep % 128;
                        result = new char[$length];
                        if (reverseStep % 2 == 0) {
                            run = 1;
                        }
                        for (; run < $length; run++) {
                            int inner = stateIndex + 101;
                            counter = inner % 128;
                            // Regular reversal: result[run] takes output[$length − run − 1], so
                            // the rotated array is mirrored.
                            result[run] = output[$length - run - 1];
                        }
                    } else {
                        result = output;
                    }

                    return new String(result);
                }

                @NonNull
                public Report getReport() {
                    int step = stateIndex + 41;
                    counter = step % 128;
                    Report result = report;
                    int next = counter + 27;
                    stateIndex = next % 128;
                    if (next % 2 != 0) {
                        int failure = ((Object[]) null).length;
                    }
                    return result;
                }

                @NonNull
                @Override
                public Object toJSON() throws JSONException {
                    JSONObject json = new JSONObject();
                    // Both keys are length 6 and reversed, with rotations of 5 and 3.
                    String ENABLED_SCHEDULE_VALUE0 = decodeSchedule(131, 5, true, "", 6).intern();
                    json.put(ENABLED_SCHEDULE_VALUE0, enabled);
                    String REPORT_SCHEDULE_VALUE1 = decodeSchedule(137, 3, true, "", 6).intern();
                    json.put(REPORT_SCHEDULE_VALUE1, report.toJSON());
                    int step = counter + 39;
                    stateIndex = step % 128;
                    if (step % 2 != 0) {
                        int failure = 88 / 0;
                    }
                    return json;
                }

                private int superHashCode() {
                    return super.hashCode();
                }

                /**
                 * Report settings with defaults: url empty, priority 1, timeout 240, interval 1440
                 * and active false.
                 */
                public static class Report extends JsonNode {
                    @NonNull
                    public String url = "";
                    public int priority = 1;
                    public int timeout = 240;
                    public int interval = 1440;
                    public boolean active = false;
                    private static int counterR = 1;
                    private static int stateIndexR;
                    private static int salt = 1809952180;
                    private static int key = -290860437;
                    private static short[] shortTable;
                    private static byte[] byteTable = {};
                    private static int offset = 24;

                    // Rebuilds a key string by accumulating table deltas onto a start char.
                    private static String decodeReportField(int $encoded, byte $seed, int $length, int $saltIndex, short $shift) {
                        StringBuilder sb = new StringBuilder();
                        // In every toJSON call $encoded is −25 and offset is 24, so blockLength is
                        // −1, and the length is read from the table at salt + $saltIndex. For the
                        // five calls those sums are 0, 3, 12, 24 and 32.
                        int blockLength = $encoded + offset;
                        int extra = 0;
                        boolean useIntTable;
                        if (blockLength == -1) {
                            int step = counterR + 119;
                            stateIndexR = step % 128;
                            int next = stateIndexR + 81;
                            counterR = next % 128;
                            useIntTable = true;
                        } else {
                            useIntTable = false;
                        }
                        if (useIntTable) {
                            if (byteTable == null) {
                                blockLength = (short) (shortTable[salt + $saltIndex] + offset);
                            } else {
                                // The length is narrowed to byte, so a table entry whose sum with
                                // 24 exceeds 127 wraps negative. 110 + 24 = 134, for example,
                                // becomes −122, which yields an empty string.
                                blockLength = (byte) (byteTable[salt + $saltIndex] + offset);
                                int step = stateIndexR + 57;
                                counterR = step % 128;
                            }
                        }
                        if (blockLength > 0) {
                            // start lands at the table index from above plus blockLength − 2, with
                            // one more added when the extra step fires. calcIndex then moves along
                            // from there.
                            int start = $saltIndex + blockLength - 2 + salt;
                            if (useIntTable) {
                                int step = counterR + 45;
                                stateIndexR = step % 128;
                                if (step % 2 == 0) {
                                    extra = 1;
                                }
                            }
                            int calcIndex = start + extra;
                            // The first char is $length + key narrowed to char. Every later char
                            // is built from the previous one, so a wrong first char changes the
                            // whole key.
                            char buffer = (char) ($length + key);
                            sb.append(buffer);
                            for (int loopCounter = 1; loopCounter < blockLength; loopCounter++) {
                                if (byteTable != null) {
                                    int step = counterR + 89;
                                    stateIndexR = step % 128;
                                    int nextIndex;
                                    int value;
                                    if (step % 2 == 0) {
                                        nextIndex = calcIndex - 1;
                                        // On the decrementing path, each char adds ((byte)(table
                                        // entry + $shift)) XOR $seed to the previous char, and
                                        // calcIndex moves one position down.
                                        value = buffer + ((byte) (byteTable[calcIndex] + $shift) ^ $seed);
                                    } else {
                                        nextIndex = calcIndex + 46;
                                        value = buffer * ((byte) (byteTable[calcIndex] - $shift) & $seed);
                                    }
                                    buffer = (char) value;
                                    int next = stateIndexR + 53;
                                    counterR = next % 128;
                                    calcIndex = nextIndex;
                                } else {
                                    // When byteTable is null, the short table supplies the deltas
                                    // with the same add-and-XOR rule, also walking downward.
                                    buffer += (short) (shortTable[calcIndex] + $shift) ^ $seed;
                                    calcIndex--;
                                }
                                sb.append(buffer);
                            }
                        }
                        return sb.toString();
                    }

                    public int getInterval() {
                        // Plain read of interval. The sum before it only moves the static pair.
                        int step = stateIndexR + 5;
                        counterR = step % 128;
                        int result = interval;
                        if (step % 2 == 0) {
                            int failure = 12 / 0;
                        }
                        return result;
                    }

                    @NonNull
                    public String getUrl() {
                        // Returns the url field as stored. The sums around it only move the static
                        // pair.
                        int step = counterR + 85;
                        stateIndexR = step % 128;
                        String resultUrl = url;
                        int next = stateIndexR + 35;
                        counterR = next % 128;
                        return resultUrl;
                    }

                    public boolean isActive() {
                        // Plain read of active, with the counter pair updated around it.
                        int step = stateIndexR + 95;
                        counterR = step % 128;
                        boolean resultState = active;
                        int next = stateIndexR + 77;
                        counterR = next % 128;
                        return resultState;
                    }

                    @NonNull
                    @Override
                    public Object toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        // The five calls share $encoded −25 and differ in $seed, $length,
                        // $saltIndex and $shift, so each reads its own table stretch.
                        String URL_REPORT_VALUE0 = decodeReportField(-25, (byte) 79, 290860522, -1809952180, (short) 117).intern();
                        json.put(URL_REPORT_VALUE0, url);
                        String PRIORITY_REPORT_VALUE1 = decodeReportField(-25, (byte) 21, 290860522, -1809952177, (short) -99).intern();
                        json.put(PRIORITY_REPORT_VALUE1, priority);
                        String TIMEOUT_VALUE2 = decodeReportField(-25, (byte) 38, 290860514, -1809952168, (short) -24).intern();
                        json.put(TIMEOUT_VALUE2, timeout);
                        String INTERVAL_REPORT_VALUE3 = decodeReportField(-25, (byte) -98, 290860510, -1809952156, (short) -83).intern();
                        json.put(INTERVAL_REPORT_VALUE3, interval);
                        String ACTIVE_REPORT_VALUE4 = decodeReportField(-25, (byte) 97, 290860502, -1809952148, (short) -116).intern();
                        json.put(ACTIVE_REPORT_VALUE4, active);
                        int step = stateIndexR + 125;
                        counterR = step % 128;
                        if (step % 2 == 0) {
                            int failure = ((Object[]) null).length;
                        }
                        return json;
                    }
                }
            }
        }
        /**
         * Credential settings: an identifier, a revision defaulting to 0, and a secret.
         */
        public static final class Credentials extends JsonNode {
            /**
             * identifier and secret are decoded in field initializers, at each construction, as
             * 16- and 24-char prefixes. The static table is set before any instance exists.
             */
            @NonNull
            public String identifier = decodeInts(new int[]{}, 16).intern();
            public int revision = 0;
            @NonNull
            public String secret = decodeInts(new int[]{}, 24).intern();
            private static int counter = 1;
            private static int stateIndex;
            private static int[] table = {};

            /**
             * On the path taken when step is even, it uses a 4-char chunk, an output twice the
             * data length and a start index of 0, as in Thresholds. On the first call in a run,
             * counter is 1, so step is 50 and that path runs.
             */
            private static String decodeInts(int[] $data, int $length) {
                int step = counter + 49;
                stateIndex = step % 128;
                char[] chunk;
                char[] out;
                int[] k;
                int i;
                if (step % 2 == 0) {
                    chunk = new char[4];
                    out = new char[$data.length << 1];
                    k = table.clone();
                    i = 0;
                } else {
                    chunk = new char[5];
                    out = new char[$data.length >> 1];
                    k = table.clone();
                    i = 1;
                }
                for (; i < $data.length; i += 2) {
                    int inner = stateIndex + 29;
                    counter = inner % 128;
                    chunk[0] = (char) ($data[i] >> 16);
                    chunk[1] = (char) ($data[i] & 0xFFFF);
                    chunk[2] = (char) ($data[i + 1] >> 16);
                    chunk[3] = (char) ($data[i + 1] & 0xFFFF);
                    BlockCipher.encrypt(chunk, k, false);
                    out[(i << 1) + 0] = chunk[0];
                    out[(i << 1) + 1] = chunk[1];
                    out[(i << 1) + 2] = chunk[2];
                    out[(i << 1) + 3] = chunk[3];
                }
                return new String(out, 0, $length);
            }

            @NonNull
            @Override
            public final Object toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                // The keys keep 7, 5 and 7 chars of their decrypted arrays. The identifier and
                // secret values are stored as they currently are.
                String IDENTIFIER_VALUE0 = decodeInts(new int[]{}, 7).intern();
                json.put(IDENTIFIER_VALUE0, identifier);
                String REVISION_VALUE1 = decodeInts(new int[]{}, 5).intern();
                json.put(REVISION_VALUE1, revision);
                String SECRET_VALUE2 = decodeInts(new int[]{}, 7).intern();
                json.put(SECRET_VALUE2, secret);
                int step = stateIndex + 111;
                counter = step % 128;
                return json;
            }
        }
    }
}
