/*
 * Represents one process parsed from a delimited text line and ranks processes by a numeric score.
 * getScore computes the score once from Coefficients, then caches it. Lines of exactly 16 fields
 * get the log of a power expression; other lines get the absolute value of a weighted sum.
 * compareTo orders records by that score. readObject and writeObject carry nine fields in a fixed
 * order and leave out coefficients and the cached score, so a deserialized record recomputes its
 * score with default coefficients unless new ones are set. Every method reads and advances the
 * static counters lastRotation and rotationIndex, modulo 128.
 */
package com.selrotor;

import codec.block.IntDivider;

import com.selrotor.core.util.Utility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ProcessRecord implements Serializable, Comparable {
    private static int[] keyTable = {};
    // Obfuscation counters; their parity selects between the regular and the failing paths.
    private static int lastRotation = 0;
    private static int rotationIndex = 1;
    public int uid;
    public String name;
    /**
     * Null until setCoefficients is called; the first getScore call then installs defaults.
     */
    private Coefficients coefficients;
    /**
     * Meaningful only while scoreCached is true; setCoefficients does not clear the cache, so
     * coefficients set after the first successful getScore leave the score unchanged.
     */
    private double cachedScore = 0.0;
    private boolean scoreCached = false;
    private String userName;
    private int pid;
    private String processLabel;
    private int loadValue;
    private int exponent;
    private int extraValue;
    private boolean hasExtendedFields;

    public ProcessRecord() {
    }

    /**
     * Each int gives two chars, high 16 bits first, and each pair of ints is one four-char block
     * for IntDivider.transform, written at twice the input index. data needs an even count, and
     * length must not exceed twice data.length.
     */
    private static String decodeString(int[] data, int length) {
        int next = rotationIndex + 71;
        lastRotation = next % 128;
        int parity = next % 2;

        char[] chunk = new char[4];
        char[] output = new char[data.length << 1];
        int[] key = (int[]) keyTable.clone();

        int i = 0;
        for (; (i < data.length ? 67 : 68) == 67; i += 2) {
            int r1 = lastRotation + 41;
            rotationIndex = r1 % 128;
            r1 = r1 % 2;

            int idx0 = i;
            chunk[0] = (char) (data[idx0] >> 16);
            chunk[1] = (char) data[idx0];

            int idx1 = i + 1;
            chunk[2] = (char) (data[idx1] >> 16);
            chunk[3] = (char) data[idx1];

            IntDivider.transform(chunk, key, false);

            int dest = i << 1;
            output[dest] = chunk[0];
            output[dest + 1] = chunk[1];
            output[dest + 2] = chunk[2];
            output[dest + 3] = chunk[3];

            int r2 = lastRotation + 19;
            rotationIndex = r2 % 128;
            r2 = r2 % 2;
        }

        return new String(output, 0, length);
    }

    /**
     * Must read fields in exactly the order writeObject writes them: uid, pid, userName,
     * processLabel, name, loadValue, exponent, extraValue, hasExtendedFields. Changing one side
     * alone breaks streams written by the other.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int rotation = lastRotation;
        int next = rotation + 87;
        rotationIndex = next % 128;
        int parity = next % 2;

        uid = in.readInt();
        pid = in.readInt();
        userName = (String) in.readObject();
        processLabel = (String) in.readObject();
        name = (String) in.readObject();
        loadValue = in.readInt();
        exponent = in.readInt();
        extraValue = in.readInt();
        hasExtendedFields = in.readBoolean();

        int check = lastRotation + 51;
        rotationIndex = check % 128;
        int flag = check % 2 == 0 ? 0 : 1;
        if (flag != 0) {
            return;
        }

        int junk = 43 / 0;
    }

    /**
     * Only these nine fields are written, so coefficients, cachedScore and scoreCached start at
     * their defaults after reading.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        int rotation = rotationIndex;
        int next = rotation + 109;
        lastRotation = next % 128;
        int parity = next % 2;

        out.writeInt(uid);
        out.writeInt(pid);
        out.writeObject(userName);
        out.writeObject(processLabel);
        out.writeObject(name);
        out.writeInt(loadValue);
        out.writeInt(exponent);
        out.writeInt(extraValue);
        out.writeBoolean(hasExtendedFields);

        int check = rotation + 119;
        lastRotation = check % 128;
        int flag = check % 2 != 0 ? 20 : 43;
        if (flag != 20) {
            return;
        }

        throw null;
    }

    @Override
    public final int compareTo(Object other) {
        int next = lastRotation + 27;
        rotationIndex = next % 128;
        int parity = next % 2;

        ProcessRecord that = (ProcessRecord) other;
        int greater = getScore() > that.getScore() ? 34 : 54;
        if (greater != 34) {
            double thisScore = getScore();
            double thatScore = that.getScore();
            int result = 0;
            if ((thisScore < thatScore ? 0 : 1) != 1) {
                next = lastRotation + 121;
                rotationIndex = next % 128;
                int rNext = next % 2;
                result = -1;
            }
            return result;
        }
        return 1;
    }

    public final void setCoefficients(Coefficients coefficients) {
        int rotation = rotationIndex;
        int next = rotation + 107;
        lastRotation = next % 128;
        int parity = next % 2;

        this.coefficients = coefficients;

        int check = lastRotation + 87;
        rotationIndex = check % 128;
        int flag = check % 2 == 0 ? 1 : 0;
        if (flag != 1) {
            return;
        }

        int junk = 19 / 0;
    }

    public final double getScore() throws IllegalArgumentException {
        if (scoreCached) {
            int rotation = rotationIndex;
            int next = rotation + 125;
            lastRotation = next % 128;
            int parity = next % 2;
            int path = parity != 0 ? 13 : 48;

            if (path == 48) {
                double cached = cachedScore;
                int check = rotation + 77;
                lastRotation = check % 128;
                int a = check % 2;
                return cached;
            }

            throw null;
        }

        // Defaults: coefficientN 0, coefficientW 1, exponentN 0, baseW 2.
        if (coefficients == null) {
            coefficients = new Coefficients(0.0, 1.0, 0.0, 2.0);
        }

        if (hasExtendedFields) {
            int rotation = lastRotation;
            int next = rotation + 115;
            rotationIndex = next % 128;
            int parity = next % 2;

            // On the product form the defaults give loadValue^0 * 2^exponent, so exponent 3 yields
            // 8 and a score of ln 8, about 2.079.
            double logValue = parity == 0
                    ? Math.pow(loadValue, coefficients.exponentN) - Math.pow(coefficients.baseW, exponent)
                    : Math.pow(loadValue, coefficients.exponentN) * Math.pow(coefficients.baseW, exponent);
            // Zero is refused because Math.log(0) is negative infinity; a negative value still
            // passes and yields NaN from Math.log.
            int valid = logValue != 0.0 ? 59 : 28;

            if (valid != 59) {
                throw new IllegalArgumentException(decodeString(new int[]{}, 15).intern());
            }

            int check = lastRotation + 5;
            rotationIndex = check % 128;
            if (check % 2 != 0) {
                cachedScore = Math.abs(Math.log(logValue));
                scoreCached = true;
                return cachedScore;
            }

            cachedScore = Math.abs(Math.log(logValue));
            throw null;
        } else {
            // With default coefficients, loadValue 5 and extraValue -7 give 5*0 + (-7)*1 = -7,
            // stored as 7.
            double weightedSum = loadValue * coefficients.coefficientN +
                    extraValue * coefficients.coefficientW;
            cachedScore = Math.abs(weightedSum);
            scoreCached = true;
            return cachedScore;
        }
    }

    /**
     * A name without the decoded one-char separator is returned unchanged; otherwise the first
     * piece Utility.fastSplit yields for ':' is returned.
     */
    public final String getBaseName() {
        int rotation = lastRotation;
        int next = rotation + 77;
        rotationIndex = next % 128;
        int parity = next % 2;

        int flag = parity != 0 ? 1 : 0;
        String separator;
        if (flag != 0) {
            separator = decodeString(new int[]{}, 1).intern();
            if (!name.contains(separator)) {
                return name;
            }
        } else {
            separator = decodeString(new int[]{}, 1).intern();
            if (!name.contains(separator)) {
                return name;
            }
        }

        String baseName = Utility.fastSplit(name, ':')[0];

        next = rotationIndex + 85;
        lastRotation = next % 128;
        flag = next % 2;
        if (flag != 1) {
            return baseName;
        }

        throw null;
    }

    /**
     * parts[0] is the user name, mapped to a uid via Process.getUidForName, then parts[1] pid,
     * parts[9] label, parts[13] name, parts[14] loadValue and parts[15] exponent. Exactly 16 parts
     * selects the log score; any other count also reads parts[16], so such a line needs at least
     * 17 parts. A non-numeric field throws NumberFormatException.
     */
    public ProcessRecord(String record) throws Exception {
        String[] parts = record.split(decodeString(new int[]{}, 3).intern());

        userName = parts[0];
        uid = android.os.Process.getUidForName(userName);
        pid = Integer.parseInt(parts[1]);

        if (parts.length == 16) {
            processLabel = parts[9];
            name = parts[13];
            loadValue = Integer.parseInt(parts[14]);
            exponent = Integer.parseInt(parts[15]);
            hasExtendedFields = true;
        } else {
            processLabel = parts[9];
            name = parts[13];
            loadValue = Integer.parseInt(parts[14]);
            exponent = Integer.parseInt(parts[15]);
            extraValue = Integer.parseInt(parts[16]);
            hasExtendedFields = false;
        }
    }

    /**
     * coefficientN and coefficientW weight loadValue and extraValue in the plain score; exponentN
     * and baseW give loadValue^exponentN combined with baseW^exponent in the 16-field form.
     */
    public static final class Coefficients {
        public double coefficientN;
        public double coefficientW;
        public double exponentN;
        public double baseW;

        public Coefficients(double coefficientN, double coefficientW, double exponentN, double baseW) {
            this.coefficientN = coefficientN;
            this.coefficientW = coefficientW;
            this.exponentN = exponentN;
            this.baseW = baseW;
        }
    }
}
