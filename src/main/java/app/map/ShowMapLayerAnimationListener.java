/*
 * Animation listener bound to one route map fragment. Only the start callback acts, on the
 * fragment's map layer button field, which must exist before the animation starts.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the map layer button when its menu-opening animation starts.
 */
public class ShowMapLayerAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public ShowMapLayerAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Made visible at the start, or the opening animation would run unseen on an invisible
        // view.
        fragment.mapLayerButton.setVisibility(View.VISIBLE);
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
