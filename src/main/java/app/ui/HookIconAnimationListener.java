/*
 * Copies each animation frame's float value into the hook icon's progress and requests a redraw,
 * so the icon is drawn step by step.
 */
package app.ui;

import android.animation.ValueAnimator;

import luo.customview.HookIcon;

public class HookIconAnimationListener implements ValueAnimator.AnimatorUpdateListener
{

    public final HookIcon icon;

    public HookIconAnimationListener(HookIcon icon)
    {
        super();
        this.icon = icon;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        icon.progress = (Float) animation.getAnimatedValue();
        icon.postInvalidate();
    }
}
