package app.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public final class ToolbarUtils {

    /** Shows or hides a toolbar icon button and gives it its drawable. */
    public static void setupIconButton(Activity activity, ImageView button, boolean visible, int drawableId) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The drawable is set even when the button is hidden, so it is ready if the button shows
        // later.
        button.setImageDrawable(ContextCompat.getDrawable(activity, drawableId));
    }
}
