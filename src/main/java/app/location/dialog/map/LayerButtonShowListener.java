package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the layer button when its animation starts, so it is visible throughout the show animation.
 */
public class LayerButtonShowListener implements Animation.AnimationListener
{

    public final RouteMapFragment panel;

    public LayerButtonShowListener(RouteMapFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Made visible before the first frame. Setting it at the end would leave the whole show
        // animation unseen.
        panel.layerButton.setVisibility(View.VISIBLE);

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
