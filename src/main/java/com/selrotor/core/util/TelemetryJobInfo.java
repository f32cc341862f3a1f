/*
 * Records one job run (success flag, integer tag, runtime) together with the local month, day and
 * hour, and converts it to and from a delimited text line. The three-argument constructor stamps
 * the current calendar time. The String and byte[] constructors parse the fields in the order tag,
 * success, runtime, month, day, hour. getDataString writes them back in that same order, and
 * toBytes and fromBytes wrap that text as bytes so the class can serve as its own TelemetryModel
 * serializer.
 */
package com.selrotor.core.util;

import java.util.Calendar;

public final class TelemetryJobInfo implements TelemetryModel {
    private final boolean success;
    private final int jobTag;
    private final long runtime;
    private final byte day;
    private final byte month;
    private final byte hour;

    public TelemetryJobInfo(boolean success,
                            int jobTag,
                            long runtime) {
        this.success = success;
        this.jobTag = jobTag;
        this.runtime = runtime;

        Calendar calendar = Calendar.getInstance();

        day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so one is added and January is stored as 1.
        month = (byte) (calendar.get(Calendar.MONTH) + 1);
        // HOUR_OF_DAY gives 0 to 23, not a 12-hour value.
        hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
    }

    public TelemetryJobInfo(byte[] data)
            throws NumberFormatException {
        // The bytes are decoded with the platform default charset before parsing.
        this(new String(data));
    }

    public TelemetryJobInfo(String data)
            throws NumberFormatException {

        //jobTag,success,runtime,month,day,hour

        String[] fields = data.split(decrypt("").intern());

        // At least six fields are needed; fewer throw ArrayIndexOutOfBoundsException, and
        // non-numeric text throws NumberFormatException.
        this.jobTag = Integer.valueOf(fields[0]).intValue();
        // Only a parsed value of 1 counts as success; "0" or any other byte gives false, matching
        // the '1' or '0' that getDataString writes.
        this.success = Byte.valueOf(fields[1]).byteValue() == (byte) 1;
        this.runtime = Long.parseLong(fields[2]);

        this.month = Byte.valueOf(fields[3]).byteValue();
        this.day = Byte.valueOf(fields[4]).byteValue();
        this.hour = Byte.valueOf(fields[5]).byteValue();
    }

    // getter

    public final int getJobTag() {
        return jobTag;
    }

    public final boolean getSuccess() {
        return success;
    }

    public final long getRuntime() {
        return runtime;
    }

    @Override
    public final Object getDataObject() {
        // The data object is the text form, which toBytes casts back to String.
        return getDataString();
    }

    // to-string

    @Override
    public final byte[] toBytes(Object data)
            throws NullPointerException, SerializeException {
        // A non-TelemetryModel argument fails here with ClassCastException.
        return toBytes((TelemetryModel) data);
    }

    public final byte[] toBytes(TelemetryModel data)
            throws NullPointerException, SerializeException {
        //jobTag,success,runtime,month,day,hour

        String dataS = (String) data.getDataObject();
        // Reads the argument's data object, not this instance's, and encodes it with the platform
        // default charset.
        return dataS.getBytes();
    }

    @Override
    public final Object fromBytes(byte[] data)
            throws NullPointerException, SerializeException {
        return modelFromBytes(data);
    }

    public final TelemetryModel<String> modelFromBytes(byte[] data)
            throws NullPointerException, SerializeException {
        // Always builds a new instance; the receiver's own fields play no part.
        return new TelemetryJobInfo(data);
    }

    public final String getDataString() {
        // jobTag,success,runtime,month,day,hour
        return String.format(decrypt("").intern(),
                String.valueOf(jobTag),
                String.valueOf(success ? '1' : '0'),
                String.valueOf(getRuntime()),
                String.valueOf(month),
                String.valueOf(day),
                String.valueOf(hour));
    }

    public final String getDateFormatted() {
        return String.format(decrypt("").intern(), month, day, hour);
    }

    private static long decodeKey = -2027165832682850069L;

    // decodes an obfuscated string; its first char is the key char
    private static String decrypt(String s) {
        char[] c1 = s != null ? s.toCharArray() : null;
        // The first char is the key, so the result is one char shorter than the input.
        char controlChar = c1[0];
        char[] c2 = new char[c1.length - 1];

        for (int index = 1; index < c1.length; index++) {
            // The int and long operands make a long, and the char cast keeps only its low 16 bits.
            c2[index - 1] = (char) (c1[index] ^ index * controlChar ^ decodeKey);
        }

        return new String(c2);
    }
}
