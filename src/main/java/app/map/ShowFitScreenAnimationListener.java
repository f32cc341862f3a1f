/*
 * Animation listener bound to one route map fragment. Only the start callback acts, on the
 * fragment's fit-screen button field, which must exist before the animation starts.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the fit-screen button when its menu-opening animation starts.
 */
public class ShowFitScreenAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public ShowFitScreenAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Shown before the first frame, so the animation plays on a visible view rather than an
        // invisible one.
        fragment.fitScreenButton.setVisibility(View.VISIBLE);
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
