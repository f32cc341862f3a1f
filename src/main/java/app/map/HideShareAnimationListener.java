/*
 * Animation listener bound to one route map fragment. Only the end callback acts, on the
 * fragment's share button field, which must be set before the animation finishes.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the share button when its menu-closing animation ends.
 */
public class HideShareAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public HideShareAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Waiting for the end lets the closing animation play on a visible button; INVISIBLE keeps
        // its space.
        fragment.shareButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
