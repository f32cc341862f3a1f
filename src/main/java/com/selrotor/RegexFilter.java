/*
 * Filters objects by a regular expression: the constructor compiles the pattern once, test
 * requires the whole string to match, and toString prefixes a label built by decode to the pattern
 * text. decode reads static byte or short tables and shares static counters with the other
 * methods.
 */
package com.selrotor;

import java.util.regex.Pattern;

public final class RegexFilter implements Filter {
    private static int SSL_CLIENT_CERT_PATTERN = 0;
    private static int TEXT_END = 1;
    private static int VERSION = 42;
    private static int Version = 2119207245;
    private static short[] actionCode;
    private static int lastError = 597773616;
    private static byte[] updateAppUrl = new byte[]{};
    private Pattern compiler;
    private String pattern;

    public RegexFilter(String str) {
        this.pattern = str;
        // Pattern.compile throws PatternSyntaxException here, so an invalid expression fails at
        // construction rather than in test.
        this.compiler = Pattern.compile(str);
    }

    @Override
    public final boolean test(Object obj) {
        int counter = SSL_CLIENT_CERT_PATTERN + 69;
        TEXT_END = counter % 128;
        if (counter % 2 != 0) {
            // matches needs the entire input to match, not just a substring; a non-String object
            // raises ClassCastException.
            return this.compiler.matcher((String) obj).matches();
        }
        this.compiler.matcher((String) obj).matches();
        throw null;
    }

    // Rebuilds a string from the encoded table; the first character comes from start, the rest from deltas.
    private static String decode(byte mask, int index, int countOffset, short delta, int start) {
        StringBuilder builder = new StringBuilder();
        int base = VERSION;
        // A count of -1, as when countOffset is -43 with VERSION 42, means the length is read from
        // the table at lastError + index instead.
        int count = countOffset + base;
        boolean readCount = count == -1;
        if (readCount) {
            SSL_CLIENT_CERT_PATTERN = (TEXT_END + 71) % 128;
            byte[] bytes = updateAppUrl;
            if (bytes != null) {
                // The byte table takes precedence; the short table is used only when the byte
                // table is null.
                count = (byte) (bytes[lastError + index] + base);
            } else {
                count = (short) (actionCode[lastError + index] + base);
            }
        }
        if (count > 0) {
            SSL_CLIENT_CERT_PATTERN = (TEXT_END + 65) % 128;
            // Reading starts at the end of the encoded run and moves back one place for each
            // character.
            int position = index + count - 2 + lastError + (readCount ? 1 : 0);
            char current = (char) (start + Version);
            builder.append(current);
            TEXT_END = (SSL_CLIENT_CERT_PATTERN + 91) % 128;
            for (int i = 1; i < count; i++) {
                byte[] bytes = updateAppUrl;
                int nextPosition;
                int value;
                if (bytes == null) {
                    short[] shorts = actionCode;
                    nextPosition = position - 1;
                    short element = (short) (shorts[position] + delta);
                    value = current + (element ^ mask);
                } else {
                    int counter = SSL_CLIENT_CERT_PATTERN + 97;
                    TEXT_END = counter % 128;
                    if (counter % 2 == 0) {
                        nextPosition = position + 68;
                        value = current * ((byte) (bytes[position] << delta) & mask);
                    } else {
                        nextPosition = position - 1;
                        short element = (byte) (bytes[position] + delta);
                        // Each step adds the masked table value to the previous char, so every
                        // char depends on all the chars before it.
                        value = current + (element ^ mask);
                    }
                }
                current = (char) value;
                position = nextPosition;
                builder.append(current);
            }
        }
        return builder.toString();
    }

    @Override
    public final String toString() {
        String str = decode((byte) -52, -597773616, -43, (short) -19, -2119207131).intern() + this.pattern;
        int counter = TEXT_END + 69;
        SSL_CLIENT_CERT_PATTERN = counter % 128;
        if (counter % 2 == 0) {
            return str;
        }
        throw null;
    }
}
