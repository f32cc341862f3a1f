/*
 * Holds five boolean switches and turns them into a nested map for a payload. getMap puts each
 * flag into an inner map under a key string built by decodeKeyString, then stores that inner map
 * in an outer map under one more built key. decodeKeyString reads static tables and offsets set
 * once in the static initializer, and it updates static counters shared by every instance.
 */
package com.selrotor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class FeatureFlags implements MapProvider<String, Object>, Serializable {
    public boolean optionOne;
    public boolean optionSeven;
    public boolean optionThree;
    public boolean optionTwo;
    public boolean optionFive;

    /**
     * Added to the add argument to index the tables; getMap passes add values that are this
     * value's negation plus 0, 1 or 2, so the start index is 0, 1 or 2.
     */
    private static int keyOffsetA;
    /**
     * Added to the addChar argument and cast to char to form the first character of each result.
     */
    private static int keyOffsetB;
    private static byte[] byteTable;
    private static short[] shortTable;
    private static int keyStepA;
    private static int stateCounterA;
    private static int stateCounterB;

    static {
        keyOffsetA = -306596760;
        keyOffsetB = 317543089;
        byteTable = new byte[] {};
        keyStepA = 1;
        stateCounterA = 1;
        stateCounterB = 0;
    }

    // Decodes an obfuscated key by walking the byte or short table backwards.
    private static String decodeKeyString(byte xorByte, int add, int keyStep, short subt, int addChar) {
        StringBuilder builder = new StringBuilder();

        // With keyStepA at 1, getMap's keyStep values 0, 1 and 6 give lengths 1, 2 and 7, and none
        // of them reach the table-read branch below.
        int len = keyStep + keyStepA;
        boolean nex;
        if (len == -1) {
            stateCounterB = (stateCounterA + 83) % 128;
            nex = true;
        } else {
            nex = false;
        }

        // The length is read from the table only when len is -1; byteTable is used when non-null,
        // otherwise shortTable.
        if (nex) {
            int selector = stateCounterB + 25;
            stateCounterA = selector % 128;
            if (selector % 2 == 0) {
                throw new NullPointerException();
            }
            if (byteTable != null) {
                len = (byte) (byteTable[keyOffsetA + add] + keyStepA);
            } else {
                len = (short) (shortTable[keyOffsetA + add] + keyStepA);
                stateCounterA = (stateCounterB + 55) % 128;
            }
        }

        // A length of zero or less yields an empty string.
        if (len > 0) {
            // The index starts at the last needed entry and walks down; for example add 306596762
            // and len 7 start at 5 and read entries 5 down to 0 over six steps.
            int matrixIndex = add + len - 2 + keyOffsetA;
            if (nex) {
                stateCounterA = (stateCounterB + 85) % 128;
                matrixIndex += 1;
            }
            char xorChar = (char) (addChar + keyOffsetB);
            builder.append(xorChar);
            for (int i = 1; i < len; ++i) {
                short step = (byteTable != null) ? (byte) (byteTable[matrixIndex] + subt) : (short) (shortTable[matrixIndex] + subt);
                matrixIndex--;
                // The step is XORed with xorByte before it is added, so each character depends on
                // every earlier one.
                xorChar += step ^ xorByte;
                builder.append(xorChar);
            }
        }
        return builder.toString();
    }


    @Override
    public final Map<String, Object> getMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        Map<String, Object> featureMap = new HashMap<String, Object>();
        featureMap.put(decodeKeyString((byte) 10, 306596760, 0, (short) 124, -317542989).intern(), this.optionOne);
        featureMap.put(decodeKeyString((byte) 26, 306596760, 1, (short) 121, -317542989).intern(), this.optionTwo);
        featureMap.put(decodeKeyString((byte) 94, 306596761, 1, (short) 9, -317542974).intern(), this.optionThree);
        featureMap.put(decodeKeyString((byte) 35, 306596762, 0, (short) 108, -317542988).intern(), this.optionFive);
        featureMap.put(decodeKeyString((byte) -95, 306596762, 0, (short) -12, -317542975).intern(), this.optionSeven);
        // The outer map has one entry, and the five flags sit inside it.
        dataMap.put(decodeKeyString((byte) 21, 306596762, 6, (short) 49, -317542989).intern(), featureMap);
        stateCounterB = (stateCounterA + 99) % 128;
        return dataMap;
    }

}
