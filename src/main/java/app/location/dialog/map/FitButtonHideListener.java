/*
 * Makes RouteMapFragment's fitButton INVISIBLE at the moment its animation starts, not when it
 * ends; the end and repeat callbacks are left empty.
 */
package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

public class FitButtonHideListener implements Animation.AnimationListener
{

    public final RouteMapFragment panel;

    public FitButtonHideListener(RouteMapFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        panel.fitButton.setVisibility(View.INVISIBLE);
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
