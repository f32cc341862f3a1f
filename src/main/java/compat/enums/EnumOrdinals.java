package compat.enums;

/**
 * An enum passed as an int holds its ordinal + 1 (0 stands for null).
 */
public final class EnumOrdinals {
    public static int ordinal(int value) {
        // 0 gives -1, the null case; e.g. 3 gives ordinal 2.
        return value - 1;
    }
}
