package app.util;

import android.os.SystemClock;

/**
 * Drops a click that comes within MIN_INTERVAL ms of the last one let through.
 */
public final class ClickFilter {
    public static final long MIN_INTERVAL = 500;
    /**
     * Starting one interval back means the very first click is never dropped.
     */
    public static long lastClickTime = -MIN_INTERVAL;
    public static int lastViewId;

    /** Any click within the interval is a fast one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        // An elapsed time of zero or less is not fast. Only a click that gets through moves
        // lastClickTime, so the window counts from the last accepted click.
        if (0 < elapsed && elapsed < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Only a second click on the same view within the interval is a fast one. */
    public static boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        // Both overloads share lastClickTime, so a click through either one restarts the window
        // for the other.
        if (viewId == lastViewId && 0 < elapsed && elapsed < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        lastViewId = viewId;
        return false;
    }
}
