/*
 * Places the floating window once its first layout pass has measured it: it reads the saved side
 * and relative height, puts the window flush against the left or right edge, makes it visible, and
 * unregisters itself.
 */
package floatwindow;

import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class FloatViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FloatingView floatingView;
    public final Point screenSize;

    public FloatViewLayoutListener(FloatingView floatingView, Point point) {
        this.floatingView = floatingView;
        this.screenSize = point;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.floatingView.rootView.getLayoutParams();
        // The preference holds "side,fraction", where the side is true for the left edge and the
        // fraction is y divided by screen height; the default "true,0" means the top-left corner.
        String[] parts = PreferenceManager.getDefaultSharedPreferences(this.floatingView.service).getString("pref_floating_location", "true,0").split(",");
        boolean atLeft = Boolean.parseBoolean(parts[0]);
        float relativeY = Float.parseFloat(parts[1]);
        // Right-edge placement needs the measured width, which only exists after layout; a 1080 px
        // wide screen and a 200 px wide window give x = 880.
        layoutParams.x = atLeft ? 0 : this.screenSize.x - this.floatingView.rootView.getWidth();
        // Adding 0.5 before the int cast rounds to the nearest pixel: a fraction of 0.25 on a 1920
        // px tall screen gives y = 480.
        layoutParams.y = (int) ((relativeY * this.screenSize.y) + 0.5f);
        try {
            this.floatingView.windowManager.updateViewLayout(this.floatingView.rootView, layoutParams);
        } catch (IllegalArgumentException e) {
        }
        this.floatingView.rootView.setVisibility(View.VISIBLE);
        // Removing the listener makes this a one-time placement; left registered, every later
        // layout pass would reset the window to the saved position.
        this.floatingView.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
