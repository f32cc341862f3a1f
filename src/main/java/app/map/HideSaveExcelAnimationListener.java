/*
 * Animation listener bound to one route map fragment. Only the end callback acts, on the
 * fragment's Excel button field, which must be set before the animation finishes.
 */
package app.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the Excel button when its menu-closing animation ends.
 */
public class HideSaveExcelAnimationListener implements Animation.AnimationListener
{

    public final RouteMapFragment fragment;

    public HideSaveExcelAnimationListener(RouteMapFragment fragment)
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
        // Hidden only now, so the button is seen throughout the animation; INVISIBLE leaves the
        // layout unchanged.
        fragment.saveExcelButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
