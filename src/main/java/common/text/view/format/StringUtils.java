package common.text.view.format;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Small text and animation steps shared by the backup screens and the route map.
 */
public final class StringUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Appends the number and shows the whole text, e.g. "3/" and 10 give "3/10". */
    public static void setProgressText(StringBuilder text, int value, TextView view) {
        // append changes the caller's builder: "3/" with 10 gives "3/10", and a second call with
        // 10 gives "3/1010". Pass a fresh builder each time.
        view.setText(text.append(value).toString());
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String joinPath(StringBuilder path, String... parts) {
        for (String part : parts) {
            // Parts are joined with no separator, and path itself is changed.
            path.append(part);
        }
        return path.toString();
    }

    /** Starts one animation on its view and loads the next one of the chain. */
    public static Animation loadAnimationAfter(View view, Animation animation, Fragment fragment, int nextAnimId) {
        view.startAnimation(animation);
        // The next animation is only loaded, not started. getContext() is null once the fragment
        // is detached.
        return AnimationUtils.loadAnimation(fragment.getContext(), nextAnimId);
    }
}
