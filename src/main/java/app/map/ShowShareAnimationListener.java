/*
 * Animation listener bound to one route map fragment. Only the start callback acts, on the
 * fragment's share button field, which must exist before the animation starts.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the share button when its menu-opening animation starts.
 */
public class ShowShareAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public ShowShareAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Shown at the start, since an animation on an invisible view would not be seen.
        fragment.shareButton.setVisibility(View.VISIBLE);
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
