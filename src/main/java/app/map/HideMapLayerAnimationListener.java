/*
 * Animation listener bound to one route map fragment. Only the end callback acts, on the
 * fragment's map layer button field, which must be set before the animation finishes.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the map layer button when its menu-closing animation ends.
 */
public class HideMapLayerAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public HideMapLayerAnimationListener(RouteMapFragment fragment)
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
        // At the end, so the button stays on screen for the whole animation; INVISIBLE keeps its
        // layout space.
        fragment.mapLayerButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
