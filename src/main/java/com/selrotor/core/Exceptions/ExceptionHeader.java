/*
 * Holds the identifying fields of one reported exception (section number, class, method and
 * exception-type descriptions, thread name and an optional extra) and derives a signature string
 * from them. Each text field goes through the same replace step on the way in, and a null value
 * becomes the empty string. createSignature builds the signature with String.format from the
 * escaped values. setExtra recomputes the signature, and the signature is the only basis of equals
 * and hashCode. Format patterns and literal text come from decode, which XORs stored chars with a
 * position-scaled key.
 */
package com.selrotor.core.Exceptions;

public class ExceptionHeader {
    private final int section;
    private final String classDescription;
    private final String methodDescription;
    private final String exceptionType;
    private final String threadName;
    /**
     * Not final because setExtra rebuilds it, and it must match the current fields because equals
     * and hashCode read nothing else.
     */
    private String signature;
    /**
     * Stays null when only the five-argument constructor runs, whereas setExtra turns null into
     * "".
     */
    private String extra;

    private static int counter = 1;

    /**
     * Multiplied by each char's index in decode, so index 0 is XORed only with the xor argument
     * and the stored char.
     */
    private static long key = 8432907768348121396L;

    /**
     * Source table for decode; each call reads count chars starting at offset.
     */
    private static char[] encodedChars = {};

    private static int lastState;

    /**
     * Calls setExtra after the base constructor, so the signature built there without an extra is
     * replaced by one that includes it.
     */
    public ExceptionHeader(int section2, String classDescription2, String methodDescription2, String exceptionType2, String threadName2, String extra2) {
        this(section2, classDescription2, methodDescription2, exceptionType2, threadName2);
        setExtra(extra2);
    }

    /**
     * Copies through the getters, so the values pass through the replace step again and the
     * signature is rebuilt rather than copied.
     */
    public ExceptionHeader(ExceptionHeader other) {
        this(other.getSection(), other.getClassDescription(), other.getMethodDescription(), other.getExceptionType(), other.getThreadName(), other.getExtra());
    }

    public ExceptionHeader(int section2, String classDescription2, String methodDescription2, String exceptionType2, String threadName2) {
        this.section = section2;
        // The replacement target and text come from decode at offsets 0 and 1. A null description
        // becomes "" instead of staying null.
        String escapedClassDescription = classDescription2 != null ? classDescription2.replace(decode('\uc24c', 0, 1).intern(), decode('\u55d4', 1, 1).intern()) : "";
        this.classDescription = escapedClassDescription;
        String escapedMethodDescription = methodDescription2 != null ? methodDescription2.replace(decode('\uc24c', 0, 1).intern(), decode('\u55d4', 1, 1).intern()) : "";
        this.methodDescription = escapedMethodDescription;
        String escapedExceptionType = exceptionType2 != null ? exceptionType2.replace(decode('\uc24c', 0, 1).intern(), decode('\u55d4', 1, 1).intern()) : "";
        this.exceptionType = escapedExceptionType;
        String escapedThreadName = threadName2 != null ? threadName2.replace(decode('\uc24c', 0, 1).intern(), decode('\u55d4', 1, 1).intern()) : "";
        this.threadName = escapedThreadName;
        // Built with a null extra, so createSignature uses its five-value pattern.
        this.signature = createSignature(section2, escapedClassDescription, escapedMethodDescription, escapedExceptionType, escapedThreadName, null);
    }

    /**
     * Each output char is xor ^ (i * key) ^ encodedChars[offset + i], truncated to 16 bits. For i
     * = 0 the key term is zero, so the result is xor ^ encodedChars[offset]. The range offset to
     * offset + count - 1 must lie inside encodedChars.
     */
    private static String decode(char xor, int offset, int count) {
        int i = counter + 47;
        int state = lastState = i % 128;
        char[] v = new char[count];
        int i2 = state + 87;
        counter = i2 % 128;
        for (int i3 = 0; i3 < count; i3++) {
            v[i3] = (char) ((int) (((long) xor) ^ ((((long) i3) * key) ^ encodedChars[offset + i3])));
        }
        return new String(v);
    }

    /**
     * A non-empty extra selects the six-argument pattern decoded from offset 113. A null or empty
     * extra selects the five-argument pattern from offset 130, so "" and null give the same
     * signature.
     */
    public static String createSignature(int section2, String classDescription2, String methodDescription2, String exceptionType2, String threadName2, String extra2) {
        int state = lastState;
        int i = state + 21;
        counter = i % 128;
        if (extra2 != null) {
            state += 95;
            counter = state % 128;
            if (extra2.length() > 0) {
                int i2 = lastState + 79;
                counter = i2 % 128;
                return String.format(decode('\ue09f', 113, 17).intern(), new Object[]{Integer.valueOf(section2), classDescription2, methodDescription2, exceptionType2, threadName2, extra2});
            }
        }
        return String.format(decode('\u8a2d', 130, 14).intern(), new Object[]{Integer.valueOf(section2), classDescription2, methodDescription2, exceptionType2, threadName2});
    }

    public int getSection() {
        int i = lastState + 89;
        int state = counter = i % 128;
        int value = this.section;
        int i2 = state + 115;
        lastState = i2 % 128;
        return value;
    }

    public String getClassDescription() {
        int state = lastState;
        counter = (state + 27) % 128;
        String value = this.classDescription;
        counter = (state + 17) % 128;
        return value;
    }

    public String getMethodDescription() {
        int state = counter;
        lastState = (state + 55) % 128;
        String value = this.methodDescription;
        int i2 = state + 1;
        lastState = i2 % 128;
        if (i2 % 2 == 0) {
            return value;
        }
        throw new NullPointerException();
    }

    public String getExceptionType() {
        int i = counter + 93;
        int state = lastState = i % 128;
        String value = this.exceptionType;
        int i2 = state + 115;
        counter = i2 % 128;
        if (i2 % 2 != 0) {
            return value;
        }
        throw new NullPointerException();
    }

    public String getThreadName() {
        int state = lastState;
        int i = state + 15;
        counter = i % 128;
        if (i % 2 == 0) {
            throw new ArithmeticException();
        }
        String value = this.threadName;
        state += 29;
        counter = state % 128;
        if (state % 2 != 0) {
            return value;
        }
        throw new NullPointerException();
    }

    public String getSignature() {
        int state = lastState;
        counter = (state + 83) % 128;
        String value = this.signature;
        counter = (state + 69) % 128;
        return value;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both read only the signature.
        return getSignature().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        int i = lastState + 57;
        counter = i % 128;
        // Any object that is not an ExceptionHeader, including null, returns false before a
        // signature is read.
        if (!(o instanceof ExceptionHeader)) {
            return false;
        }
        boolean equals = getSignature().equals(((ExceptionHeader) o).getSignature());
        int i2 = counter + 31;
        lastState = i2 % 128;
        if (i2 % 2 == 0) {
            return equals;
        }
        throw new NullPointerException();
    }

    public String getExtra() {
        int i = counter + 117;
        int state = lastState = i % 128;
        String value = this.extra;
        int i2 = state + 117;
        counter = i2 % 128;
        if (i2 % 2 != 0) {
            return value;
        }
        throw new NullPointerException();
    }

    /**
     * Null becomes "", and any other value gets the same replace step as the constructor fields.
     * The signature is then recomputed so that equals and hashCode reflect the new extra.
     */
    public void setExtra(String extra2) {
        String value;
        if (extra2 != null) {
            int i = lastState + 89;
            counter = i % 128;
            value = extra2.replace(decode('\uc24c', 0, 1).intern(), decode('\u55d4', 1, 1).intern());
            int i2 = counter + 121;
            lastState = i2 % 128;
        } else {
            value = "";
        }
        this.extra = value;
        this.signature = createSignature(this.section, this.classDescription, this.methodDescription, this.exceptionType, this.threadName, this.extra);
    }

    /**
     * True only for a non-null, non-empty extra. After setExtra(null) it is false, because extra
     * then holds "".
     */
    public boolean hasExtra() {
        int i = lastState + 101;
        counter = i % 128;
        if (i % 2 != 0) {
            String value = this.extra;
            if (value != null && !value.isEmpty()) {
                int i2 = counter + 115;
                lastState = i2 % 128;
                return true;
            }
            return false;
        }
        throw new NullPointerException();
    }

    @Override
    public String toString() {
        // The literal segments between fields come from decode, and each text field is followed by
        // a quote char.
        StringBuilder builder = new StringBuilder().append(decode('\0', 2, 25).intern()).append(this.section)
                .append(decode('\0', 27, 21).intern()).append(this.classDescription).append('\'').append(decode('\ua1a9', 48, 22).intern())
                .append(this.methodDescription).append('\'').append(decode('\0', 70, 18).intern()).append(this.exceptionType).append('\'')
                .append(decode('\0', 88, 15).intern()).append(this.threadName).append('\'').append(decode('\0', 103, 10).intern());
        String textExtra = this.extra;
        // A null extra, which is possible when only the five-argument constructor ran, is printed
        // as empty.
        if (textExtra != null) {
            int i = lastState + 5;
            counter = i % 128;
        } else {
            int i2 = lastState + 73;
            counter = i2 % 128;
            textExtra = "";
        }
        return builder.append(textExtra).append('\'').append('}').toString();
    }
}
