/*
 * Moves the floating window horizontally while an integer ValueAnimator runs, writing each value
 * into the window's x and updating the layout; the touch listener uses it to slide the window to a
 * side edge.
 */
package floatwindow;

import android.animation.ValueAnimator;
import android.view.WindowManager;

public final class FloatPositionListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingView floatingView;

    public FloatPositionListener(FloatingView floatingView) {
        this.floatingView = floatingView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        FloatingView floatingView = this.floatingView;
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingView.rootView.getLayoutParams();
        // Only x changes, so y keeps wherever the drag left it; the animator must supply Integer
        // values, as ValueAnimator.ofInt does.
        layoutParams.x = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        try {
            floatingView.windowManager.updateViewLayout(floatingView.rootView, layoutParams);
        } catch (IllegalArgumentException e) {
        }
    }
}
