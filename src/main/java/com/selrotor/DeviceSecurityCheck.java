/*
 * Gathers device-integrity signals into a FeatureFlags object and supplies the merge rule, key and
 * storage path that PersistentCache subclasses override. collect() asks the debug, debugger,
 * debug-key, emulator and root detectors, passing each the value 124459887 and reading any other
 * returned value as a hit. merge folds one collected result into another. encryptionKey and
 * storagePath build their strings through decodeString, which unpacks int pairs into chars and
 * runs them through IntDivider.transform with a copy of keyTable. All methods read and advance the
 * static counters lastRotation and rotationIndex, always modulo 128.
 */
package com.selrotor;

import codec.block.IntDivider;

import com.selrotor.guardsquare.dexguard.runtime.detection.DebugDetector;
import com.selrotor.guardsquare.dexguard.runtime.detection.EmulatorDetector;
import com.selrotor.guardsquare.dexguard.runtime.detection.RootDetector;

import shared.lang.text.util.StringUtils;

public final class DeviceSecurityCheck extends PersistentCache {
    /**
     * Cloned at the start of every decode, so each call starts from the same key values whatever
     * the transform does to its own array.
     */
    private static int[] keyTable = {};
    // Obfuscation counters; their parity selects between the regular and the failing paths.
    private static int lastRotation = 0;
    private static int rotationIndex = 1;
    /**
     * Decoded once per instance at construction and interned, so instances with equal tags share
     * one String.
     */
    private final String decodedTag = decodeString(new int[]{}, 4).intern();

    /**
     * Each data int packs two chars, the high 16 bits first and then the low 16 bits, so two ints
     * make one four-char block for IntDivider.transform. When lastRotation+115 is odd, decoding
     * starts at index 0 into a buffer twice data.length long.
     */
    private static String decodeString(int[] data, int length) {
        int next = lastRotation + 115;
        rotationIndex = next % 128;

        char[] chars;
        char[] outputBuffer;
        int[] keys;
        int i;

        if ((next % 2 == 0 ? 0 : 1) != 1) {
            chars = new char[3];
            outputBuffer = new char[data.length + 0];
            keys = (int[]) keyTable.clone();
            i = 1;
        } else {
            chars = new char[4];
            outputBuffer = new char[data.length << 1];
            keys = (int[]) keyTable.clone();
            i = 0;
        }

        // Each pass consumes data[i] and data[i+1], so data must hold an even number of ints.
        for (; i < data.length; i += 2) {
            chars[0] = (char) (data[i] >> 16);
            chars[1] = (char) data[i];

            int j = i + 1;

            chars[2] = (char) (data[j] >> 16);
            chars[3] = (char) data[j];
            IntDivider.transform(chars, keys, false);

            // Output position is twice the input index: the block read from data[2] and data[3]
            // lands in outputBuffer[4] to outputBuffer[7].
            int dest = i << 1;
            outputBuffer[dest] = chars[0];
            outputBuffer[dest + 1] = chars[1];
            outputBuffer[dest + 2] = chars[2];
            outputBuffer[dest + 3] = chars[3];
        }

        // Only the first length chars are kept, so length must not exceed the buffer size.
        String result = new String(outputBuffer, 0, length);
        int checkValue = lastRotation + 119;
        rotationIndex = checkValue % 128;

        return result;
    }

    @Override
    public final Object collect() {
        FeatureFlags flags = new FeatureFlags();

        // A result equal to the 124459887 passed in means not detected; any other value sets the
        // flag.
        int debugCheck = DebugDetector.isDebuggable(getContext(), 124459887);
        boolean isDebuggable = (debugCheck != 124459887);
        if (isDebuggable) {
            int debugStep = rotationIndex + 57;
            lastRotation = debugStep % 128;
        }
        flags.optionOne = isDebuggable;

        int debuggerConnected = DebugDetector.isDebuggerConnected(124459887);
        flags.optionTwo = !(debuggerConnected == 124459887);

        int debugKeyCheck = DebugDetector.isSignedWithDebugKey(getContext(), 124459887);
        if (debugKeyCheck != 124459887) {
            int keyStep = rotationIndex + 43;
            lastRotation = keyStep % 128;
        }
        flags.optionThree = !(debugKeyCheck == 124459887);

        int emulatorCheck = EmulatorDetector.isRunningInEmulator(getContext(), 124459887);
        flags.optionFive = (emulatorCheck != 124459887);

        // optionSeven ends up true only when the root check returns a value other than 124459887
        // and lastRotation+91 is odd; with lastRotation 0 the sum is 91, so a root hit stays true.
        int rootCheck = RootDetector.isDeviceRooted(124459887);
        boolean rootedFlag = true;
        if (rootCheck != 124459887) {
            int rootStep = lastRotation + 91;
            rotationIndex = rootStep % 128;
            if (rootStep % 2 == 0) {
                rootedFlag = false;
            }
        } else {
            rootedFlag = false;
        }
        flags.optionSeven = rootedFlag;

        int finalStep = lastRotation + 125;
        rotationIndex = finalStep % 128;

        return flags;
    }

    @Override
    public final Object merge(Object source, Object target) {
        int next = lastRotation + 13;
        int rot = next % 128;
        rotationIndex = rot;

        int check = next % 2;

        FeatureFlags source2 = (FeatureFlags) source;
        FeatureFlags target2 = (FeatureFlags) target;

        if (source2 != null) {
            int step = rot + 115;
            lastRotation = step % 128;
            check = step % 2;

            // Combine optionTwo using OR
            target2.optionTwo |= source2.optionTwo;
        }

        rot += 39;
        lastRotation = rot % 128;

        return target2;
    }

    @Override
    public final String encryptionKey() {
        int next = rotationIndex + 81;
        lastRotation = next % 128;

        int check = next % 2;

        String key = check != 0 ? decodeString(new int[]{}, 47).intern()
                : decodeString(new int[]{}, 15).intern();

        next = rotationIndex + 115;
        lastRotation = next % 128;

        check = next % 2;

        return key;
    }

    @Override
    public final String storagePath() {
        StringBuilder builder = new StringBuilder()
                .append(DeviceInfo.getStorageDir(getContext()))
                .append(decodeString(new int[]{}, 1).intern())
                .append(decodeString(new int[]{}, 4).intern());
        String base = StringUtils.concat(decodeString(new int[]{}, 4), builder);

        int next = rotationIndex + 93;
        lastRotation = next % 128;
        int check = next % 2;

        return base;
    }
}
