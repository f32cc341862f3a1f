/*
 * Holds one exception report for telemetry: an ExceptionHeader, a cleaned thread name, and the
 * month, day and hour when the report was made. buildDataString joins the header fields and date
 * parts into one delimited string with a format string. getDataObject returns that string, and
 * toBytes turns it into default-charset bytes. parseFromBytes and the String constructor split
 * such a string back in the same field order, using defaults for missing fields. The separators,
 * formats and thread-name replacement strings all come from decodeStr, which slices and transforms
 * the static dataChars table.
 */
package com.selrotor.core.Exceptions;

import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.TelemetryModel;

import codec.text.chars.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public final class TelemetryExceptionInfo implements TelemetryModel {

    /**
     * The date fields are -1 when they are rebuilt from data that lacks them.
     */
    private final byte day;
    private final byte month;
    private final byte hour;
    private final ExceptionHeader header;
    private final String threadName;
    private static int stateA = 1;
    private static int stateB;
    /**
     * decodeStr copies each string it produces out of this single table using a start offset and a
     * length.
     */
    private static char[] dataChars = {};

    /**
     * Runs sanitizeName again on the stored name and builds a new ExceptionHeader from the
     * source's header instead of sharing the reference.
     */
    public TelemetryExceptionInfo(TelemetryExceptionInfo exceptionInfo) {
        this.day = exceptionInfo.day;
        this.month = exceptionInfo.month;
        this.hour = exceptionInfo.hour;
        this.threadName = sanitizeName(exceptionInfo.threadName);
        this.header = new ExceptionHeader(exceptionInfo.getExceptionHeader());
    }

    // Decodes a slice of the character table; params holds start, length, shift and rotation.
    private static String decodeStr(int[] params, String mask, boolean reverse) {
        try {
            // Each mask byte steers one output char, so the mask must be at least length bytes
            // long.
            byte[] bytes = mask != null ? mask.getBytes("") : null;
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = dataChars;
            char[] chars = new char[length];
            // Throws if start plus length goes past the end of dataChars.
            System.arraycopy(source, start, chars, 0, length);
            char[] result;
            if (bytes != null) {
                result = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    int current = stateA;
                    int tick = current + 49;
                    stateB = tick % 128;
                    int parity = tick % 2;
                    // Each output char is twice the input char, plus the mask bit, minus the
                    // previous output char, so every char depends on the one before it. With chars
                    // {3, 5} and bits {1, 0}: 6+1-0=7, then 10-7=3.
                    if (bytes[i] == 1) {
                        current += 5;
                        stateB = current % 128;
                        int flagParity = current % 2;
                        result[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        result[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = result[i];
                }
            } else {
                result = chars;
            }
            // Steps run in this order: unmask, rotate (only for a positive rotation), reverse,
            // then shift. Rotating before reversing changes the result.
            if (rotation > 0) {
                char[] buffer = new char[length];
                StringUtils.rotate(result, 0, buffer, 0, length, length, rotation, buffer, 0, result, rotation, buffer, rotation, result, 0);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = result[length - i - 1];
                }
                result = reversed;
            }
            // A positive shift lowers every char by the same amount; 100 with shift 3 becomes 97.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    int tick = stateB + 23;
                    stateA = tick % 128;
                    int parity = tick % 2;
                    result[i] -= params[2];
                }
            }
            String decoded = new String(result);
            int exitTick = stateA + 119;
            stateB = exitTick % 128;
            if (exitTick % 2 != 0) {
                try {
                    int unused = 11 / 0;
                    return decoded;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return decoded;
        } catch (Throwable thrown) {
            // Checked exceptions leave unchanged through rethrowUnchecked, so this method needs no
            // throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    private static String sanitizeName(String str) {
        int current = stateB;
        int entryTick = current + 29;
        stateA = entryTick % 128;
        int entryParity = entryTick % 2;
        // A null name becomes an empty string instead of failing in replace.
        if (str == null) {
            return "";
        }
        current += 119;
        stateA = current % 128;
        int parity = current % 2;
        // Replaces every occurrence of one decoded string with another, so the name cannot hold
        // that sequence.
        String replaced = str.replace(decodeStr(new int[]{}, "", true).intern(),
                decodeStr(new int[]{}, "", true).intern());
        int exitTick = stateB + 41;
        stateA = exitTick % 128;
        if (exitTick % 2 != 0) {
            return replaced;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Object fromBytes(byte[] bArr) throws NullPointerException, SerializeException {
        int entryTick = stateB + 87;
        stateA = entryTick % 128;
        if (entryTick % 2 != 0) {
            // Parsing is left to parseFromBytes; the result is a new record, and this instance is
            // not modified.
            TelemetryModel<String> model = parseFromBytes(bArr);
            int exitTick = stateB + 89;
            stateA = exitTick % 128;
            if (exitTick % 2 != 0) {
                return model;
            }
            try {
                int unused = 21 / 0;
                return model;
            } catch (Throwable e) {
                throw e;
            }
        }
        parseFromBytes(bArr);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Object getDataObject() {
        int entryTick = stateA + 79;
        stateB = entryTick % 128;
        int entryParity = entryTick % 2;
        // This String is what toBytes(TelemetryModel) casts and encodes.
        String dataObject = buildDataString();
        int exitTick = stateB + 117;
        stateA = exitTick % 128;
        int exitParity = exitTick % 2;
        return dataObject;
    }

    public final String getDateFormatted() {
        int entryTick = stateB + 33;
        stateA = entryTick % 128;
        int entryParity = entryTick % 2;
        // The format receives month, day and hour in that order, using the default locale.
        String format = String.format(Locale.getDefault(), decodeStr(new int[]{}, "", false).intern(), Byte.valueOf(this.month), Byte.valueOf(this.day), Byte.valueOf(this.hour));
        int exitTick = stateA + 55;
        stateB = exitTick % 128;
        int exitParity = exitTick % 2;
        return format;
    }

    public final ExceptionHeader getExceptionHeader() {
        int tick = stateB + 97;
        int next = tick % 128;
        stateA = next;
        ExceptionHeader exceptionHeader;
        if (tick % 2 == 0) {
            // This returns the live header, so setExtra on it changes what this record serializes.
            exceptionHeader = this.header;
            try {
                int unused = 84 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            exceptionHeader = this.header;
        }
        next += 17;
        stateB = next % 128;
        int parity = next % 2;
        return exceptionHeader;
    }

    public final String getSignature() {
        int tick = stateB + 53;
        stateA = tick % 128;
        String signature;
        if (tick % 2 != 0) {
            // The signature comes from the header.
            signature = this.header.getSignature();
        } else {
            signature = this.header.getSignature();
            try {
                int unused = 68 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return signature;
    }

    @Override
    public final byte[] toBytes(Object obj) throws NullPointerException, SerializeException {
        int entryTick = stateB + 105;
        stateA = entryTick % 128;
        int branch = entryTick % 2 == 0 ? 43 : 54;
        // Anything that is not a TelemetryModel causes a ClassCastException here.
        TelemetryModel model = (TelemetryModel) obj;
        if (branch != 43) {
            // model has the static type TelemetryModel, so this call resolves to the
            // toBytes(TelemetryModel) overload rather than calling this method again.
            byte[] bytes = toBytes(model);
            int exitTick = stateB + 75;
            stateA = exitTick % 128;
            if (exitTick % 2 != 0) {
                return bytes;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        toBytes(model);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final TelemetryModel<String> parseFromBytes(byte[] bArr) throws NullPointerException, SerializeException {
        // Bytes become a String in the platform default charset, matching the getBytes call in
        // toBytes, so a round trip on the same platform reads back the same text.
        TelemetryExceptionInfo info = new TelemetryExceptionInfo(new String(bArr));
        int tick = stateB + 9;
        stateA = tick % 128;
        if (tick % 2 != 0) {
            return info;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final String buildDataString() {
        // The field order, including month before day, is the order the String constructor reads
        // back.
        ArrayList list = new ArrayList<>(Arrays.asList(new String[]{String.valueOf(this.header.getSection()), this.header.getClassDescription(), this.header.getMethodDescription(), this.header.getExceptionType(), this.header.getThreadName(), String.valueOf(this.month), String.valueOf(this.day), String.valueOf(this.hour)}));
        // The extra value is added only when present, giving 8 or 9 arguments.
        if (this.header.hasExtra()) {
            int tick = stateB + 55;
            stateA = tick % 128;
            int parity = tick % 2;
            list.add(this.header.getExtra());
        }
        String format;
        // The format is picked by the same hasExtra test, so its placeholder count matches the
        // list size.
        if (this.header.hasExtra()) {
            int tick = stateB + 7;
            stateA = tick % 128;
            int parity = tick % 2;
            format = decodeStr(new int[]{}, "", true).intern();
        } else {
            format = decodeStr(new int[]{}, "", false).intern();
            int tick = stateA + 39;
            stateB = tick % 128;
            int parity = tick % 2;
        }
        return String.format(format, list.toArray());
    }

    public final byte[] toBytes(TelemetryModel telemetryModel) throws NullPointerException, SerializeException {
        int entryTick = stateB + 33;
        stateA = entryTick % 128;
        int branch = entryTick % 2 == 0 ? 1 : 0;
        // The model's data object must be a String, or this cast fails.
        String str = (String) telemetryModel.getDataObject();
        if (branch != 1) {
            byte[] bytes = str.getBytes();
            int exitTick = stateA + 49;
            stateB = exitTick % 128;
            int exitParity = exitTick % 2;
            return bytes;
        }
        str.getBytes();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public TelemetryExceptionInfo(int section, String classDescription, String methodDescription, String exceptionType) {
        Calendar instance = Calendar.getInstance();
        // Calendar fields 5, 2 and 11 are day of month, zero-based month and 24-hour hour; March
        // gives month 2, stored as 3.
        this.day = (byte) instance.get(5);
        this.month = (byte) (instance.get(2) + 1);
        this.hour = (byte) instance.get(11);
        // The thread name is taken from the thread that builds the record, not from the thread
        // that threw.
        this.threadName = sanitizeName(Thread.currentThread().getName());
        this.header = new ExceptionHeader(section, classDescription, methodDescription, exceptionType, this.threadName);
    }

    public TelemetryExceptionInfo(int section, String classDescription, String methodDescription, String exceptionType, String extra) {
        this(section, classDescription, methodDescription, exceptionType);
        // The header already exists at this point, so the extra value is set on it after the main
        // constructor runs.
        this.header.setExtra(extra);
    }

    public TelemetryExceptionInfo(ExceptionHeader exceptionHeader) {
        // Only the header's descriptive fields are reused; the time and thread name come from the
        // moment and thread of this call.
        this(exceptionHeader.getSection(), exceptionHeader.getClassDescription(), exceptionHeader.getMethodDescription(), exceptionHeader.getExceptionType(), exceptionHeader.getExtra());
    }

    public TelemetryExceptionInfo(String serializedData) throws NumberFormatException {
        int[] params = {};
        int index = 1;
        // split takes a regular expression and drops trailing empty strings, so empty fields at
        // the end count as missing.
        String[] parts = serializedData.split(decodeStr(params, "", true).intern());
        byte parsedHour = -1;
        int section;
        if (parts.length > 0) {
            // A non-numeric section throws NumberFormatException, as do month, day or hour values
            // outside the byte range -128..127.
            section = Integer.valueOf(parts[0]).intValue();
        } else {
            index = 0;
            section = -1;
        }
        String extra = "";
        String classDescription;
        // Each field is read only if enough parts remain; a missing string field becomes "", and a
        // missing number field becomes -1.
        if (parts.length > index) {
            classDescription = parts[index];
            index++;
        } else {
            classDescription = "";
        }
        String methodDescription;
        if (parts.length > index) {
            methodDescription = parts[index];
            index++;
        } else {
            methodDescription = "";
        }
        String exceptionType;
        if (parts.length > index) {
            exceptionType = parts[index];
            index++;
        } else {
            exceptionType = "";
        }
        String rawThreadName;
        if (parts.length > index) {
            rawThreadName = parts[index];
            index++;
        } else {
            rawThreadName = "";
        }
        this.threadName = sanitizeName(rawThreadName);
        byte parsedMonth;
        if (parts.length > index) {
            parsedMonth = Byte.valueOf(parts[index]).byteValue();
            index++;
        } else {
            parsedMonth = -1;
        }
        this.month = parsedMonth;
        byte parsedDay;
        if (parts.length > index) {
            parsedDay = Byte.valueOf(parts[index]).byteValue();
            index++;
        } else {
            parsedDay = -1;
        }
        this.day = parsedDay;
        if (parts.length > index) {
            parsedHour = Byte.valueOf(parts[index]).byteValue();
            index++;
        }
        this.hour = parsedHour;
        if (parts.length > index) {
            extra = parts[index];
        }
        this.header = new ExceptionHeader(section, classDescription, methodDescription, exceptionType, this.threadName);
        // extra starts as "" and is otherwise set from a split part, so setExtra is called on
        // every parse.
        if (extra != null) {
            this.header.setExtra(extra);
        }
    }

    public TelemetryExceptionInfo(byte[] bArr) throws NumberFormatException {
        // The bytes are read in the platform default charset.
        this(new String(bArr));
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged, and
     * callers may throw checked exceptions without declaring them.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
