package com.selrotor;

import cipher.runtime.IntDivider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UrlKeyedMap extends HashMap<String, MapProvider<String, Object>> implements MapProvider<String, Object>, Serializable {
    private static long xorKeyLong;
    private static int xorSeedInt;
    private static char xorSeedChar;
    private static int stateCounterA;
    private static int stateCounterB;

    static {
        xorKeyLong = -6298386874743383700L;
        xorSeedInt = 0;
        xorSeedChar = 0;
        stateCounterA = 1;
        stateCounterB = 0;
    }

    // Decodes an obfuscated string with a rolling key stream.
    private static String unscrambleText(int seedShift, String encrypted, String keyMaterial, char mask, String reference) {
        char[] referenceCharacters = (reference != null ? 'a' : '^') != '^' ? reference.toCharArray() : null;
        char[] keyCharacters = null;
        if (keyMaterial != null) {
            keyCharacters = keyMaterial.toCharArray();
            stateCounterA = (stateCounterB + 27) % 128;
        }
        char[] xorStream = null;
        if (encrypted != null) {
            stateCounterA = (stateCounterB + 19) % 128;
            xorStream = encrypted.toCharArray();
        }
        keyCharacters = keyCharacters.clone();
        referenceCharacters = referenceCharacters.clone();

        keyCharacters[0] = (char) (keyCharacters[0] ^ mask);

        referenceCharacters[2] += seedShift;
        char[] output = new char[xorStream.length];

        for (int i = 0; i < xorStream.length; i++) {
            stateCounterB = (stateCounterA + 5) % 128;
            IntDivider.advanceKey(keyCharacters, referenceCharacters, i);
            output[i] = (char) (xorStream[i] ^ keyCharacters[(i + 3) % 4] ^ xorKeyLong ^ xorSeedInt ^ xorSeedChar);
        }

        return new String(output);
    }

    @Override
    public final Map<String, Object> getMap() {
        List<Map<String, Object>> sumStatistics = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> errorStatistics = new ArrayList<Map<String, Object>>();
        for (MapProvider<String, Object> mapProvider : this.values()) {
            if (mapProvider instanceof RunStatistics) {
                stateCounterB = (stateCounterA + 121) % 128;
                sumStatistics.add(mapProvider.getMap());
                continue;
            } else if (mapProvider instanceof ExceptionRecord) {
                stateCounterB = (stateCounterA + 99) % 128;
                if (stateCounterB % 2 != 0) {
                    errorStatistics.add(mapProvider.getMap());
                    throw new NullPointerException();
                }
                errorStatistics.add(mapProvider.getMap());
            }
            stateCounterB = (stateCounterA + 3) % 128;
        }

        Map<String, Object> result = new HashMap<>();
        result.put(unscrambleText(0, "", "", '\u8eea', "").intern(), sumStatistics);
        result.put(unscrambleText(0, "", "", '\u0000', "").intern(), errorStatistics);
        return result;
    }
}
