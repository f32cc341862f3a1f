package com.selrotor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class represents a batch of {@link TaggedRecord}s.
 */
public final class ItemBatch extends ArrayList<TaggedRecord> implements EventBatch<String, Map<String, Object>>, Serializable {
    private static byte[] byteTable = {};
    private static short[] shortTable;
    private static int indexBias = -814295847;
    private static int charBase = 1367456975;
    private static int decodeShift = 56;

    // Decodes a string from the lookup tables; a length of -1 means the length is read from the table.
    private static String decodeString(byte keyShift, int posShift, int length, short charShift, int pad) {

        StringBuilder stringBuilder = new StringBuilder();
        int len = length + decodeShift;
        boolean lengthEncoded = len == -1;
        if (lengthEncoded) {
            if (byteTable != null) {
                len = (byte) (byteTable[indexBias + posShift] + decodeShift);
            } else {
                len = (short) (shortTable[indexBias + posShift] + decodeShift);
            }
        }
        if (len > 0) {

            int pos = posShift + len - 2 + indexBias + (lengthEncoded ? 1 : 0);
            char c = (char) (pad + charBase);
            stringBuilder.append(c);
            for (int count = 1; count < len; count++) {
                short delta;
                if (byteTable != null) {
                    delta = (byte) (byteTable[pos] + charShift);
                } else {
                    delta = (short) (shortTable[pos] + charShift);
                }
                c += delta ^ keyShift;
                pos--;
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public final Map<String, Map<String, Object>> getMap() {

        List<Map<String, Object>> listTMap = new ArrayList<Map<String, Object>>(size());
        for (TaggedRecord _object : this) {
            Map<String, Object> oMap = _object.getMap();
            listTMap.add(oMap);
        }
        HashMap setMapT = new
                HashMap<>();
        setMapT.put(decodeString((byte) -106, 814295847, -48, (short) 0, -1367456873).intern(), listTMap);
        return setMapT;
    }
}
