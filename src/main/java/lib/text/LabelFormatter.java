package lib.text;

public final class LabelFormatter {
    /** The first part followed by the second. */
    public static String format(String first, String second) {
        // No separator; a null part prints as "null", e.g. "a" and null give "anull".
        return first + second;
    }
}
