/*
 * Makes RouteMapFragment's fastButton VISIBLE when its animation starts, so the show animation is
 * seen from its first frame; the end and repeat callbacks do nothing.
 */
package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

public class FastButtonShowListener implements Animation.AnimationListener
{

    public final RouteMapFragment panel;

    public FastButtonShowListener(RouteMapFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        panel.fastButton.setVisibility(View.VISIBLE);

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
