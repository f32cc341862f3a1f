/*
 * Serializable description of an app package holding its name, label, version code and list of
 * Section components. A Builder collects the values through chained setters, and the constructor
 * copies them across through its static accessors; the fields are set only there. toString joins
 * the values with label strings produced by decodeText, and getPackageName returns the name
 * subject to the parity of the shared static counters.
 */
package com.selrotor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PackageRecord implements Serializable {
    /**
     * XORed into every decoded char; only its low 16 bits survive the cast to char.
     */
    private static long xorKey = 8011165839483326059L;
    // Obfuscation counters; their parity selects between the regular and the failing paths.
    private static int rotationIndex = 1;
    private static int lastRotation = 0;
    private final String packageName;
    private final int versionCode;
    /**
     * The same list object the Builder holds, not a copy, so components added to that Builder
     * later also appear here; it is null when no component was ever added.
     */
    private final List<Section> components;
    private String appLabel;

    public PackageRecord(Builder builder) {
        packageName = Builder.getPackageName2(builder);
        appLabel = Builder.getAppLabel(builder);
        versionCode = Builder.getVersionCode(builder);
        components = Builder.getComponents(builder);
    }

    /**
     * The first char is a seed. Every later char at index i is XORed with seed*i and xorKey, so
     * the output is one char shorter than the input; with seed 2, the char at index 3 is XORed
     * with 6 and the key. input needs at least one char.
     */
    private static String decodeText(String input) {
        char[] chars = null;
        if (input != null) {
            chars = input.toCharArray();
            int next = rotationIndex + 83;
            lastRotation = next % 128;
        }

        char seed = chars[0];
        char[] result = new char[chars.length - 1];

        rotationIndex = (lastRotation + 89) % 128;

        int i = 1;
        for (; i < chars.length; i++) {
            char decoded = (char) (
                    (int) chars[i] ^
                            (seed * i) ^
                            xorKey
            );
            result[i - 1] = decoded;
        }

        return new String(result);
    }

    /**
     * packageName is returned only when lastRotation+79 is odd and rotationIndex+69 is even; every
     * other parity combination ends in an exception.
     */
    public final String getPackageName() {
        int next = lastRotation + 79;
        rotationIndex = next % 128;

        int mode = next % 2 == 0 ? 70 : 73;

        if (mode == 73) {
            String result = packageName;
            int check = rotationIndex + 69;
            lastRotation = check % 128;
            int flagCheck = check % 2 != 0 ? 41 : 6;

            if (flagCheck != 41) {
                return result;
            }
            int div = 96 / 0;
            return result;
        }

        throw null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(decodeText("").intern())
                .append(packageName)
                .append('\'')
                .append(decodeText("").intern())
                .append(appLabel)
                .append('\'')
                .append(decodeText("").intern())
                .append(versionCode)
                .append(decodeText("").intern())
                .append(components)
                .append('}');

        lastRotation = (rotationIndex + 39) % 128;

        return sb.toString();
    }

    public static final class Builder {
        /**
         * A record built without setVersionCode carries -1.
         */
        private int versionCode = -1;
        private String packageName;
        private String appLabel;
        private List<Section> components;

        public final Builder setPackageName(String value) {
            this.packageName = value;
            return this;
        }

        public final Builder setVersionCode(int value) {
            this.versionCode = value;
            return this;
        }

        public final Builder setAppLabel(String value) {
            this.appLabel = value;
            return this;
        }

        /**
         * Null sections are ignored and the list is created on the first non-null add, so a
         * Builder without components passes null rather than an empty list.
         */
        public final Builder addComponent(Section section) {
            if (section != null) {
                if (this.components == null) {
                    this.components = new ArrayList<>();
                }
                this.components.add(section);
            }
            return this;
        }

        // Accessors used by the PackageRecord constructor
        public static int getVersionCode(Builder builder) {
            return builder.versionCode;
        }

        public static String getPackageName2(Builder builder) {
            return builder.packageName;
        }

        public static String getAppLabel(Builder builder) {
            return builder.appLabel;
        }

        public static List getComponents(Builder builder) {
            return builder.components;
        }
    }
}
