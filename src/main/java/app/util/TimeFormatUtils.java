package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows stored times ("yyyy-MM-dd HH:mm:ss", or a "yyyy-MM-dd" day) in the locale's medium
 * style. Text that does not parse is returned as it is.
 */
public final class TimeFormatUtils {

    public static String formatTime(Context context, String time) {
        // The locale is read on every call, so a language change shows on the next format.
        Locale locale = context.getResources().getConfiguration().locale;
        return reformat(time, "yyyy-MM-dd HH:mm:ss", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale));
    }

    /** Only the leading day is read, so a full time gives its date. */
    public static String formatDate(Context context, String time) {
        Locale locale = context.getResources().getConfiguration().locale;
        return reformat(time, "yyyy-MM-dd", DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
    }

    private static String reformat(String time, String pattern, DateFormat display) {
        try {
            // parse reads from the start and ignores trailing text, so "yyyy-MM-dd" on a full time
            // yields its day. Locale.US fixes the parsing whatever the device locale.
            return display.format(new SimpleDateFormat(pattern, Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
