/*
 * Animation listener bound to one route map fragment. Only the start callback acts, on the
 * fragment's fast playback button field, which must exist before the fade starts.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the fast playback button when its fade-in starts.
 */
public class ShowPlayFastAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public ShowPlayFastAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Visible from the first frame, so the fade-in is seen instead of running on an invisible
        // view.
        fragment.playFastButton.setVisibility(View.VISIBLE);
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
