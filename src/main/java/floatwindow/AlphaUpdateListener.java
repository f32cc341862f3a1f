/*
 * Turns each float value of a ValueAnimator into the floating window's alpha and pushes the
 * changed layout params to the window manager, so the overlay fades as the animation runs.
 */
package floatwindow;

import android.animation.ValueAnimator;
import android.view.WindowManager;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingView.FloatingTouchListener touchListener;
    public final WindowManager.LayoutParams layoutParams;

    public AlphaUpdateListener(FloatingView.FloatingTouchListener floatingTouchListener, WindowManager.LayoutParams layoutParams) {
        this.touchListener = floatingTouchListener;
        this.layoutParams = layoutParams;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        FloatingView.FloatingTouchListener floatingTouchListener = this.touchListener;
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        floatingTouchListener.getClass();
        // The animator must be built with float values or this cast fails; the dim and undim
        // animators in FloatingTouchListener both come from ValueAnimator.ofFloat.
        layoutParams.alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // updateViewLayout throws IllegalArgumentException when the view is not attached to the
        // window manager, so a frame arriving after the overlay is gone is dropped quietly.
        try {
            FloatingView floatingView = floatingTouchListener.floatingView;
            floatingView.windowManager.updateViewLayout(floatingView.rootView, layoutParams);
        } catch (IllegalArgumentException e) {
        }
    }
}
