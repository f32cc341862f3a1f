/*
 * Animation listener bound to one route map fragment. Only the start callback acts, on the
 * fragment's fit-screen button field, which must be set before the animation runs.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the fit-screen button as soon as its menu-closing animation starts.
 */
public class HideFitScreenAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public HideFitScreenAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // An INVISIBLE view takes no touches, so the button cannot be tapped while the menu
        // closes.
        fragment.fitScreenButton.setVisibility(View.INVISIBLE);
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
