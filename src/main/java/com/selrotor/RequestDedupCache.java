/*
 * Stores request values on disk, one folder per URL, and refuses values that contain a marker
 * string produced by decryptString. The constructor opens the folder, and tryStore builds a dated
 * item and puts it there. Static cipher fields are set by initCipherTables in the static block
 * before any decoding, and every method advances two shared counters modulo 128.
 */
package com.selrotor;

import android.content.Context;

import com.selrotor.core.io.BaseRestrictedFolder;
import com.selrotor.core.io.IRestrictedFolder;
import com.selrotor.core.io.ObjRequestItem;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.SecureUtility;

import java.io.File;
import java.io.IOException;

public final class RequestDedupCache {
    /**
     * When true, decryptString decodes from the key bytes and ignores the other inputs.
     */
    private static boolean decodeFlag;
    private static int charOffset;
    /**
     * Chooses the plainInput branch, but only when decodeFlag is false.
     */
    private static boolean reverseFlag;
    private static char[] charTable;
    /**
     * rollingState and rollingIndex are each kept in 0..127 by the "% 128" in every update.
     */
    private static int rollingState;
    private static int rollingIndex = 1;
    private IRestrictedFolder<ObjRequestItem> folder;

    static {
        initCipherTables();
        new Logger();
        int pos = rollingState + 67;
        // Runs once at class load: (0 + 67) % 128 gives rollingIndex 67.
        rollingIndex = pos % 128;
    }

    public RequestDedupCache(Context context, String url) throws IOException {
        // The folder name is the MD5 of the URL, so every instance for the same URL shares one
        // directory.
        File dir = new File(DeviceInfo.getStorageDir(context), SecureUtility.md5(url));
        // The limit is 10485760, which is 10 × 1024 × 1024.
        this.folder = new BaseRestrictedFolder<>(dir, 10485760L);
    }

    /**
     * Each branch reads its source from last to first, shifts each value by shift, looks it up in
     * charTable and subtracts charOffset. For example, with len 3, out[0] comes from the source's
     * index 2.
     */
    private static String decryptString(int shift, String plainInput, int[] altInput, String secretKey) {
        try {
            boolean hasKey = secretKey != null;
            byte[] keyBytes = hasKey ? secretKey.getBytes("") : null;

            boolean hasPlainInput = plainInput != null;
            char[] inputChars = hasPlainInput ? plainInput.toCharArray() : null;

            char[] table = charTable;
            int offset = charOffset;

            int len;
            char[] out;
            int i;

            if (decodeFlag) {
                len = keyBytes.length;
                out = new char[len];
                for (i = 0; i < len; i++) {
                    int src = keyBytes[len - 1 - i] + shift;
                    out[i] = (char) (table[src] - offset);
                }
                String result = new String(out);
                int idx = rollingState + 11;
                rollingIndex = idx % 128;
                return result;
            } else if (reverseFlag) {
                int idx = rollingIndex + 125;
                rollingState = idx % 128;
                len = inputChars.length;
                out = new char[len];
                for (i = idx % 2 != 0 ? 1 : 0; i < len; i++) {
                    int src = inputChars[len - 1 - i] - shift;
                    out[i] = (char) (table[src] - offset);
                }
                return new String(out);
            } else {
                len = altInput.length;
                out = new char[len];
                int idx2 = rollingState + 51;
                rollingIndex = idx2 % 128;
                for (i = 0; i < len; i++) {
                    int src = altInput[len - 1 - i] - shift;
                    out[i] = (char) (table[src] - offset);
                }
                return new String(out);
            }

        } catch (Throwable t) {
            // Passes on the caught throwable unchanged, even a checked one.
            throw rethrow(t);
        }
    }

    public final Boolean tryStore(String key, String value) {
        int pos = rollingIndex + 123;
        rollingState = pos % 128;

        decryptString(127, null, null, "").intern();
        String placeholder = decryptString(127, null, null, "").intern();
        if (value.contains(placeholder)) {
            Boolean result = Boolean.FALSE;
            pos = rollingState + 69;
            rollingIndex = pos % 128;
            if (pos % 2 == 0) {
                throw new NullPointerException();
            }
            return result;
        }

        // The expiry is 172800000 ms, or 48 hours, after the current time.
        ObjRequestItem item = new ObjRequestItem(value, key, System.currentTimeMillis() + 172800000L);
        decryptString(127, null, null, "").intern();

        ObjRequestItem putResult = folder.put(item);
        // A null result from put reports the item as not stored.
        boolean stored = putResult != null;
        Boolean success = Boolean.valueOf(stored);
        return success;
    }

    public static void initCipherTables() {
        // With both flags true, decryptString always takes the key-bytes branch.
        reverseFlag = true;
        decodeFlag = true;
        charTable = new char[]{};
        charOffset = 48;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
