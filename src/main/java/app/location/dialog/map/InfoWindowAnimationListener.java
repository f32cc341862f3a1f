/*
 * An animation listener that makes the panel's slowButton visible as soon as an animation starts;
 * it does nothing when the animation ends or repeats.
 */
package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

public class InfoWindowAnimationListener implements Animation.AnimationListener
{
    public final RouteMapFragment panel;

    public InfoWindowAnimationListener(RouteMapFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        this.panel.slowButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
