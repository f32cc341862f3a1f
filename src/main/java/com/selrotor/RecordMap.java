package com.selrotor;

import common.math.IntDivider;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RecordMap extends HashMap<Integer, Record2> implements EventBatch<String, Object>, Serializable {
    private static int ActionError = 1;
    private static int ContentType = 0;
    private static char actionResult = '\u0003';
    private static char[] contentType = new char[]{};
    private final List<Long> previewImageUri = new ArrayList();

    @Override
    public final Map<String, Object> getMap() {
        AbstractCollection records = new ArrayList(size());
        Iterator<Record2> iterator = values().iterator();
        while (iterator.hasNext()) {
            int counter = ContentType + 89;
            ActionError = counter % 128;
            if (counter % 2 != 0) {
                records.add(iterator.next().getMap());
                continue;
            }
            records.add(iterator.next().getMap());
            throw null;
        }
        Map<String, Object> result = new HashMap<>();
        result.put(decode("", 3, (byte) 73).intern(), records);
        if (!this.previewImageUri.isEmpty()) {
            result.put(decode("", 2, (byte) 45).intern(), this.previewImageUri);
            ContentType = (ActionError + 17) % 128;
        }
        return result;
    }

    // Decodes character pairs through the lookup table; an odd trailing character is only shifted.
    private static String decode(String str, int length, byte shift) {
        char[] input = str != null ? str.toCharArray() : null;
        char[] table = contentType;
        char width = actionResult;
        char[] output = new char[length];
        if (length % 2 != 0) {
            int counter = ContentType;
            ActionError = (counter + 65) % 128;
            length--;
            output[length] = (char) (input[length] - shift);
            ActionError = (counter + 73) % 128;
        }
        if (length > 1) {
            ContentType = (ActionError + 63) % 128;
            for (int i = 0; i < length; i += 2) {
                int counter = (ContentType + 17) % 128;
                ActionError = counter;
                char first = input[i];
                int next = i + 1;
                char second = input[next];
                if (first == second) {
                    output[i] = (char) (first - shift);
                    output[next] = (char) (second - shift);
                } else {
                    int firstRow = first / width;
                    int firstColumn = first % width;
                    int secondRow = second / width;
                    int secondColumn = second % width;
                    if (firstColumn == secondColumn) {
                        int firstShiftedRow = IntDivider.nextIndex(firstRow, width);
                        int secondShiftedRow = IntDivider.nextIndex(secondRow, width);
                        output[i] = table[firstShiftedRow * width + firstColumn];
                        output[next] = table[secondShiftedRow * width + secondColumn];
                    } else if (firstRow == secondRow) {
                        ContentType = (counter + 47) % 128;
                        int firstShiftedColumn = IntDivider.nextIndex(firstColumn, width);
                        int secondShiftedColumn = IntDivider.nextIndex(secondColumn, width);
                        output[i] = table[firstRow * width + firstShiftedColumn];
                        output[next] = table[secondRow * width + secondShiftedColumn];
                    } else {
                        output[i] = table[firstRow * width + secondColumn];
                        output[next] = table[secondRow * width + firstColumn];
                    }
                }
            }
        }
        return new String(output);
    }

    public final void setTimestamps(List<Long> list) {
        int counter = ActionError + 47;
        ContentType = counter % 128;
        if (counter % 2 == 0) {
            this.previewImageUri.clear();
            this.previewImageUri.addAll(list);
            int next = ActionError + 33;
            ContentType = next % 128;
            if (next % 2 == 0) {
                return;
            }
            int quotient = 74 / 0;
            return;
        }
        this.previewImageUri.clear();
        this.previewImageUri.addAll(list);
        throw null;
    }
}
