package com.selrotor;

import com.selrotor.core.io.fuj.Fuj;
import com.selrotor.core.io.fuj.FujArr;
import com.selrotor.core.io.fuj.FujException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.Utility;

import support.codec.array.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class ListBundle implements Serializable {
    // Counters that drive the opaque branch conditions.
    private static int stateLow = 1;
    private static int stateHigh;
    public List<String> names;
    public List<String> tags;
    public List<String> values;

    public static void initKeyTable() {
        keyTable = new char[]{};
    }

    static {
        initKeyTable();
        new Logger();
        int i = stateHigh + 27;
        stateLow = i % 128;
    }

    public ListBundle() {
    }

    public static ListBundle parse(byte[] packet) throws UnsupportedEncodingException, FujException {
        String text = new String(packet, decodeString(new int[]{}, "", true).intern());
        Fuj payload = new Fuj(text);
        String clientVersion = String.valueOf(payload.gi(decodeString(new int[]{}, "", true).intern()));
        String configVersion = GeneratedProtocolConstants.getPiiConfigVersion();
        if (clientVersion == null) {
            clientVersion = decodeString(new int[]{}, "", false).intern();
        }
        if (configVersion == null) {
            int i = stateHigh + 83;
            stateLow = i % 128;
            configVersion = decodeString(new int[]{}, "", false).intern();
        }
        if (!clientVersion.equals(configVersion)) {
            int i = stateHigh + 123;
            stateLow = i % 128;
            if (i % 2 != 0) {
                return null;
            }
            throw null;
        }
        return new ListBundle(payload);
    }
    private static char[] keyTable;

    // Decodes an obfuscated string constant from the key table.
    private static String decodeString(int[] cipherProps, String text, boolean flip) {
        try {
            byte[] data = text != null ? text.getBytes("ISO-8859-1") : null;
            int start = cipherProps[0];
            int charTableLen = cipherProps[1];
            int offset = cipherProps[2];
            int rotation = cipherProps[3];
            char[] charTable = keyTable;
            char[] chars = new char[charTableLen];
            System.arraycopy(charTable, start, chars, 0, charTableLen);
            char[] result;
            if (data != null) {
                char[] mod = new char[charTableLen];
                int i4 = stateLow + 115;
                stateHigh = i4 % 128;
                char prev = '\0';
                for (int ix = 0; ix < charTableLen; ix++) {
                    if (data[ix] != 1) {
                        mod[ix] = (char) ((chars[ix] << 1) - prev);
                    } else {
                        mod[ix] = (char) ((chars[ix] << 1) + 1 - prev);
                    }
                    prev = mod[ix];
                }
                result = mod;
            } else {
                result = chars;
            }
            if (rotation > 0) {
                char[] swap = new char[charTableLen];
                StringUtils.rotateCopy(result, 0, swap, 0, charTableLen, charTableLen, rotation, swap, 0, result, rotation, swap, rotation, result, 0);
            }
            if (flip) {
                char[] flipped = new char[charTableLen];
                int i2 = 0;
                while (i2 < charTableLen) {
                    int i5 = stateLow + 95;
                    stateHigh = i5 % 128;
                    if (i5 % 2 != 0) {
                        flipped[i2] = result[(charTableLen - i2) >>> 1];
                        i2 += 41;
                        continue;
                    }
                    flipped[i2] = result[(charTableLen - i2) - 1];
                    i2++;
                }
                result = flipped;
            }
            if (offset > 0) {
                for (int i3 = 0; i3 < charTableLen; i3++) {
                    result[i3] -= cipherProps[2];
                }
            }
            String decoded = new String(result);
            int i4 = stateHigh + 73;
            stateLow = i4 % 128;
            if (i4 % 2 != 0) {
                return decoded;
            }
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private boolean readLists(Fuj payload) throws FujFailureException {
        int[] props = {};
        int i = 0;
        FujArr fujArr = payload.gfja(decodeString(props, "\u0001\u0001\u0001", false).intern());
        FujArr fujArr2 = payload.gfja(decodeString(new int[]{}, "", false).intern());
        FujArr ftaPTs = payload.gfja(decodeString(new int[]{}, "\0\0\0", true).intern());
        this.names = new ArrayList<>(fujArr.length());
        this.values = new ArrayList<>(fujArr2.length());
        this.tags = new ArrayList<>(ftaPTs.length());
        int i1 = 0;
        while (i1 < fujArr.length()) {
            try {
                this.names.add(Utility.unBase64(fujArr.getString(i1)));
                int i2 = stateLow + 99;
                stateHigh = i2 % 128;
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
            i1++;
            int i2 = stateLow + 65;
            stateHigh = i2 % 128;
        }
        for (int i2 = 0; i2 < fujArr2.length(); i2++) {
            try {
                this.values.add(Utility.unBase64(fujArr2.getString(i2)));
            } catch (UnsupportedEncodingException | IllegalArgumentException e2) {
            }
        }
        int i3 = stateLow + 31;
        stateHigh = i3 % 128;
        for (; i < ftaPTs.length(); i++) {
            try {
                this.tags.add(Utility.unBase64(ftaPTs.getString(i)));
            } catch (UnsupportedEncodingException | IllegalArgumentException e3) {
            }
        }
        return true;
    }

    private ListBundle(Fuj payload) throws FujFailureException {
        readLists(payload);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
