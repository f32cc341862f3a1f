/*
 * Animation listener bound to one route map fragment. Only the start callback acts, on the
 * fragment's slow playback button field, which must exist before the fade starts.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the slow playback button when its fade-in starts.
 */
public class ShowPlaySlowAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public ShowPlaySlowAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Shown at the start, so the fade-in is seen instead of running on an invisible view.
        fragment.playSlowButton.setVisibility(View.VISIBLE);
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
