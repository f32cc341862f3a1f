package luo.n;

import android.content.Context;
import android.content.res.Configuration;

/** Screen facts the layouts depend on. */
public final class ScreenHelper {

    /** Large and extra-large screens (tablets). */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small to extra-large, so >= LARGE includes extra-large
        // screens.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
