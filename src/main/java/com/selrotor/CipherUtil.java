/*
 * Encrypts a byte payload into an EncodedMessage. seal creates the message, and encrypt derives a
 * key from it through PbkdfKeyDeriver and an IV from the MD5 hex digest of its timestamp. encrypt
 * then hands both to encryptWith, which builds the parameter spec and Cipher by reflection from
 * names produced by decode and runs one encryption pass. Static int counters are shared by every
 * method and change on each call. decode reads its text from the static result table, which
 * initChars sets in the static initializer.
 */
package com.selrotor;

import com.selrotor.core.log.Logger;
import com.selrotor.core.security.SecureUtility;

import support.text.codec.util.StringUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public final class CipherUtil {
    private static int DownloadProvider = 0;
    private static int DownloadProviderUio = 1;
    private static char[] result = ((char[]) null);

    static {
        initChars();
        new Logger();
        DownloadProvider = (DownloadProviderUio + 69) % 128;
    }

    public static void initChars() {
        result = new char[]{};
    }

    /**
     * The message is created first so that its timestamp, read for both the key and the IV, is
     * fixed before encryption. Its data is null when encrypt caught one of the four setup
     * exceptions.
     */
    public static EncodedMessage seal(byte[] payload) throws BadPaddingException, IllegalBlockSizeException,
            ShortBufferException {
        EncodedMessage encodedMessage = new EncodedMessage();
        encodedMessage.data = encrypt(payload, encodedMessage);
        DownloadProvider = (DownloadProviderUio + 51) % 128;
        return encodedMessage;
    }

    // The IV is the MD5 hex digest of the message timestamp.
    private static byte[] encrypt(byte[] payload, EncodedMessage encodedMessage) throws BadPaddingException,
            IllegalBlockSizeException, ShortBufferException {
        SecretKey deriveKey = new PbkdfKeyDeriver().deriveKey(encodedMessage);
        String digest = SecureUtility.md5(String.valueOf(encodedMessage.timestamp));
        decode("", false, new int[]{}).intern();
        int length = digest.length();
        // Two hex digits make one byte, so a 32-character digest gives a 16-byte IV. An odd-length
        // digest would make the loop read past the end at i + 1.
        byte[] iv = new byte[(length / 2)];
        DownloadProviderUio = (DownloadProvider + 33) % 128;
        try {
            for (int i = 0; i < length; i += 2) {
                DownloadProvider = (DownloadProviderUio + 69) % 128;
                // The high nibble is shifted left four and the low nibble added, for example the
                // pair 3f gives 3 * 16 + 15 = 63.
                iv[i / 2] = (byte) ((Character.digit(digest.charAt(i), 16) << 4) + Character.digit(digest.charAt(i + 1), 16));
            }
            return encryptWith(iv, deriveKey, payload);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException e) {
            // Algorithm, padding, key or IV setup failures yield null; padding, block size and
            // buffer errors still reach the caller.
            return null;
        }
    }

    private static byte[] encryptWith(byte[] iv, SecretKey secretKey, byte[] payload) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, ShortBufferException {
        try {
            DownloadProvider = (DownloadProviderUio + 53) % 128;
            AlgorithmParameterSpec algorithmParameterSpec;
            try {
                // Instantiates the parameter spec class named by decode through its byte[]
                // constructor, passing the IV.
                algorithmParameterSpec = (AlgorithmParameterSpec) Class.forName(decode("", true, new int[]{}).intern())
                        .getDeclaredConstructor(byte[].class).newInstance(new Object[]{iv});
            } catch (Throwable e) {
                // Reflection wraps a constructor's own exception in an InvocationTargetException,
                // so the cause is rethrown to surface the original error; errors with no cause,
                // such as a missing class, are rethrown as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String transformation = decode("", false, new int[]{}).intern();
            DownloadProvider = (DownloadProviderUio + 67) % 128;
            Cipher cipher;
            try {
                cipher = (Cipher) Class.forName(decode("", true, new int[]{}).intern())
                        .getMethod(decode("", true, new int[]{}).intern(), String.class)
                        .invoke(null, new Object[]{transformation});
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Mode 1 is Cipher.ENCRYPT_MODE. Sizing the output by getOutputSize leaves room for
            // any padding doFinal adds.
            cipher.init(1, secretKey, algorithmParameterSpec);
            byte[] output = new byte[cipher.getOutputSize(payload.length)];
            // update returns how many bytes it wrote, and doFinal writes the rest at that offset
            // in the same array.
            cipher.doFinal(output, cipher.update(payload, 0, payload.length, output, 0));
            int counter = DownloadProvider + 53;
            DownloadProviderUio = counter % 128;
            if (counter % 2 != 0) {
                return output;
            }
            throw null;
        } catch (Throwable undeclared) {
            // Rethrows any checked exception unchanged without declaring it; encrypt catches the
            // four setup exceptions among them.
            throw sneakyThrow(undeclared);
        }
    }

    // params: table offset, length, subtracted amount, rotation.
    private static String decode(String str, boolean reverse, int[] params) {
        // Each char is twice the stored char plus its flag bit minus the previous decoded char,
        // for example stored 3 with flag 1 after 0 gives 7, then stored 5 with flag 0 gives 3. The
        // slice is then rotated, reversed and lowered by the subtract amount as requested.
        try {
            byte[] flags = str != null ? str.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];
            char[] table = result;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            char[] decoded;
            if (flags != null) {
                DownloadProviderUio = (DownloadProvider + 19) % 128;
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
                DownloadProvider = (DownloadProviderUio + 93) % 128;
                char[] buffer = new char[length];
                StringUtils.copyRotated(decoded, 0, buffer, 0, length, length, rotation, buffer, 0, decoded, rotation, buffer, rotation, decoded, 0);
            }
            char[] ordered;
            if (reverse) {
                ordered = new char[length];
                for (int i = 0; i < length; i++) {
                    DownloadProviderUio = (DownloadProvider + 59) % 128;
                    ordered[i] = decoded[length - i - 1];
                }
            } else {
                ordered = decoded;
            }
            if (subtract > 0) {
                for (int i = 0; i < length; i++) {
                    ordered[i] -= params[2];
                    DownloadProvider = (DownloadProviderUio + 23) % 128;
                }
            }
            String text = new String(ordered);
            int counter = DownloadProvider + 89;
            DownloadProviderUio = counter % 128;
            if (counter % 2 != 0) {
                return text;
            }
            throw null;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * T is inferred as RuntimeException at each call and the cast is erased, so any checked
     * throwable leaves as itself; the return type only lets callers write throw sneakyThrow(e),
     * since it never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
