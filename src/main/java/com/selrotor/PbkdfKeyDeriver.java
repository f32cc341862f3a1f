/*
 * Derives a 128-bit PBKDF2 key from a random recipe of nine characters followed by a '2'.
 * applyDigestChain walks the recipe: letters append pieces of DeviceProfile device and app data,
 * and digits replace the accumulated text with its SHA-1, MD5 or SHA-256 digest. The salt is the
 * MD5 of the message timestamp. The recipe, the timestamp and the iteration count are all recorded
 * on the EncodedMessage. The iteration count is static and shared across calls: each derivation is
 * timed against an 80 ms threshold, the count is raised or lowered for the next call, and it is
 * kept within 100 to 500. decryptString supplies the exception messages and the factory algorithm
 * name, mixing the key and salt through Block.mix and the xor seeds set in initStatics.
 */
package com.selrotor;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.util.Utility;

import cipher.block.Block;
import shared.text.util.helper.StringUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class PbkdfKeyDeriver {
    // Threshold for performance check (in nanoseconds)
    private static final long slowThresholdNanos;

    // PBKDF2 iteration count, tuned by the measured derivation time
    private static int iterationCount;

    // Logger
    private final ILogger logger = new Logger();

    // Values mixed into decoded strings
    private static int xorSeedInt;

    private static char xorSeedChar;

    private static long xorSeedLong;
    private static int counterA = 1, counterB;

    static {
        // This must run first, because decryptString mixes in the seeds that initStatics sets.
        initStatics();
        slowThresholdNanos = TimeUnit.MILLISECONDS.toNanos(80);
        iterationCount = 253;
        counterB = (counterA + 113) % 128;
    }

    /**
     * Applies a multi-stage hashing chain based on encoded digit and letter instructions.
     */
    private static String applyDigestChain(String digestSteps) {
        // The accumulated result starts out empty. For example, the recipe "a2" appends the first
        // dash-separated part of the device id and then replaces the text with its SHA-256 digest.
        // Any character other than digits 0 to 2 or letters 'a' to 'j' throws a SecurityException.
        counterB = (counterA + 107) % 128;
        char[] chars = digestSteps.toCharArray();
        String result = new String();
        int step = 0, len = chars.length;
        while (step < len) {
            char ch = chars[step];
            if (Character.isDigit(ch)) {
                // Digits select a digest of the accumulated value
                switch (Character.getNumericValue(ch)) {
                    case 0:
                        result = SecureUtility.sha1(result);
                        break;

                    case 1:
                        result = SecureUtility.md5(result);
                        break;

                    case 2:
                        result = SecureUtility.sha256(result);
                        break;

                    default:
                        // Digit values 3 to 9 end up here.
                        throw new SecurityException(decryptString(0, "", "", '\0', "").intern());
                }
            } else {
                // Letters append a device or app attribute
                StringBuilder builder = StringUtils.builderOf(result);
                DeviceProfile profile = DeviceProfile.getInstance();
                String part;
                switch (ch) {
                    case 'a':
                        part = splitSegment(profile.getDeviceId(), 0);
                        break;

                    case 'b':
                        // This takes 20 characters of the package name starting at index 4,
                        // wrapping back to the start if the name is shorter.
                        part = rotateSubstring(profile.getAppPackageName(), 4, 20);
                        counterB = (counterA + 19) % 128;
                        break;

                    case 'c':
                        part = splitSegment(profile.getDeviceId(), 2);
                        break;

                    case 'd':
                        // A negative start counts from the end, so for a 10-character model the
                        // characters are taken from index 4 onward.
                        part = rotateSubstring(DeviceProfile.getModel(), -6, 17);
                        break;

                    case 'e':
                        part = splitSegment(profile.getDeviceId(), 4);
                        break;

                    case 'f':
                        part = rotateSubstring(DeviceProfile.getModel(), 3, 15);
                        break;

                    case 'g':
                        part = splitSegment(profile.getDeviceId(), 1);
                        break;

                    case 'h':
                        part = rotateSubstring(profile.getAppPackageName(), -2, 10);
                        break;

                    case 'i':
                        part = splitSegment(profile.getDeviceId(), 3);
                        break;

                    case 'j':
                        part = profile.getAppKey();
                        break;

                    default:
                        throw new SecurityException(decryptString(0, "", "", '\ucf6f', "").intern());
                }
                result = builder.append(part).toString();
            }
            step++;
            counterA = (counterB + 99) % 128;
        }
        return result;
    }

    /**
     * Derives a cryptographic key using PBKDF2 based on encoded instructions
     * and system-derived digest chaining.
     */
    public static SecretKey deriveKey(EncodedMessage encodedMessage) {
        // The timestamp is set first because its MD5 becomes the salt below.
        encodedMessage.timestamp = System.currentTimeMillis();
        StringBuilder seedString = new StringBuilder();
        Random random = new SecureRandom();
        int i = 0;

        // Nine random steps: letters 'a'-'j' or digits '0'-'2'
        while (i < 9) {
            counterB = (counterA + 109) % 128;
            if ((counterA + 109) % 2 == 0) {
                // Letter and digit are equally likely; a letter is uniform over 'a' to 'j' and a
                // digit uniform over '0' to '2'.
                char ch = random.nextBoolean() ? (char) (random.nextInt(10) + 'a') : (char) (random.nextInt(3) + '0');
                seedString.append(ch);
                i++;
            } else {
                random.nextBoolean();
                throw new NullPointerException();
            }
        }

        // The fixed trailing '2' means that, when the chain completes, its last operation is a
        // SHA-256 digest.
        encodedMessage.key = seedString.append('2').toString();

        try {
            String chainedInput = applyDigestChain(encodedMessage.key);
            decryptString(0, "", "", '\ubf85', "").intern();
            decryptString(0, "", "", '\0', "").intern();
            decryptString(221946551, "", "", '\ud64a', "").intern();

            String timestampHash = SecureUtility.md5(String.valueOf(encodedMessage.timestamp));
            decryptString(376704806, "", "", '\0', "").intern();

            char[] inputChars = chainedInput.toCharArray();
            // The salt bytes use the platform default charset.
            byte[] salt = timestampHash.getBytes();

            SecretKeyFactory skf = SecretKeyFactory.getInstance(decryptString(0, "", "", '\ue632', "").intern());
            long startTime = System.nanoTime();

            // The count is stored on the message before use, so the message records the exact
            // count applied to this key.
            encodedMessage.type = iterationCount;
            SecretKey derivedKey = skf.generateSecret(new PBEKeySpec(inputChars, salt, encodedMessage.type, 128));
            // Only the generateSecret call is timed, and the result is compared with the 80 ms
            // threshold.
            boolean isFast = (System.nanoTime() - startTime) <= slowThresholdNanos;
            if (isFast) {
                // A fast derivation grows the count by a ninth with integer division, for example
                // 253 + 28 = 281.
                iterationCount = iterationCount + iterationCount / 9;
                counterA = (counterB + 15) % 128;
            } else {
                counterA = (counterB + 39) % 128;
                if ((counterB + 39) % 2 == 0) {
                    iterationCount = iterationCount >>> iterationCount / 35;
                } else {
                    // A slow derivation shrinks the count by a ninth, for example 253 - 28 = 225.
                    iterationCount = iterationCount - iterationCount / 9;
                }
            }

            // The count is clamped to the range 100 to 500, so a grown value of 555 becomes 500.
            iterationCount = Math.max(iterationCount, 100);
            iterationCount = Math.min(iterationCount, 500);

            return derivedKey;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            CaughtExceptionManager.handleException(e);
            // Callers receive null when the algorithm or key spec is rejected.
            return null;
        }
    }

    /**
     * Rotates characters from a string starting at a given offset.
     */
    private static String rotateSubstring(String input, int start, int length) {
        // Returns length characters starting at start and wrapping to index 0 at the end. For
        // example, "abcdef" with start 4 and length 4 gives "efab".
        StringBuilder result = new StringBuilder();
        int index = start, len = input.length();

        while (index < 0) index += len;
        while (index >= len) {
            counterB = (counterA + 5) % 128;
            if ((counterA + 5) % 2 != 0) {
                index <<= len;
            } else {
                index -= len;
            }
        }

        for (int i = 0; i < length; i++) {
            result.append(input.charAt(index));
            index++;
            if (index >= len) {
                counterA = (counterB + 15) % 128;
                index = 0;
            }
            counterB = (counterA + 121) % 128;
        }

        return result.toString();
    }

    /**
     * Decrypts an obfuscated string by XORing with scrambled data.
     */
    private static String decryptString(int offset, String data, String key, char mask, String salt) {
        counterB = (counterA + 101) % 128;
        if ((counterA + 101) % 2 != 0) {
            throw new NullPointerException();
        }
        char[] saltArr = (salt != null) ? salt.toCharArray() : null;
        char[] keyArr = (key != null) ? key.toCharArray() : null;
        char[] resultBytes = (data != null) ? data.toCharArray() : null;

        // Clones keep later changes off the arrays made from key and salt.
        char[] tempA = keyArr.clone();
        char[] tempB = saltArr.clone();

        // The key needs at least 4 characters, because of the (i + 3) % 4 index below. The salt
        // needs at least 3, because of index 2.
        tempA[0] = (char) (tempA[0] ^ mask);
        tempB[2] += offset;

        int len = resultBytes.length;
        char[] decoded = new char[len];

        int i = 0;
        while (i < len) {
            counterB = (counterA + 99) % 128;
            // Block.mix is called once per position with the current index before that position's
            // output character is formed.
            Block.mix(tempA, tempB, i);
            // Each output character is the input character XORed with one of the first four key
            // slots and the three seeds.
            decoded[i] = (char) (int) (resultBytes[i] ^ tempA[(i + 3) % 4] ^ xorSeedLong ^ xorSeedInt ^ xorSeedChar);
            i++;
        }

        return new String(decoded);
    }

    /**
     * Splits the string on '-' and returns the segment at the given index, wrapped into range.
     */
    private static String splitSegment(String data, int key) {
        // Returns the dash-separated part at index key, wrapped modulo the number of parts. For
        // example, "ab-cd-ef" with key 4 wraps to 1 and gives "cd".
        counterB = (counterA + 93) % 128;
        String[] parts = Utility.fastSplit(data, '-');
        // Keeping count at least 1 lets both wrapping loops terminate.
        int count = Math.max(1, parts.length);
        counterA = (counterB + 69) % 128;

        while (key < 0) key += count;
        while (key >= count) {
            key -= count;
            counterB = (counterA + 17) % 128;
        }

        return parts[key];
    }

    /**
     * Initializes the values mixed into decoded strings.
     */
    public static void initStatics() {
        // The int and long seeds are zero, so in the XOR of decryptString only xorSeedChar changes
        // the output.
        xorSeedChar = 10376;
        xorSeedInt = 0;
        xorSeedLong = 0L;
    }
}
