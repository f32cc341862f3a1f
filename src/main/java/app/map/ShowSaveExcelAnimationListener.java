/*
 * Animation listener bound to one route map fragment. Only the start callback acts, on the
 * fragment's Excel button field, which must exist before the animation starts.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the Excel button when its menu-opening animation starts.
 */
public class ShowSaveExcelAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public ShowSaveExcelAnimationListener(RouteMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Visible before the first frame, so the opening animation plays on a view that can be
        // seen.
        fragment.saveExcelButton.setVisibility(View.VISIBLE);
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
