package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the layer button only when its animation ends, so the hide animation stays visible while it
 * plays.
 */
public class LayerButtonHideListener implements Animation.AnimationListener
{

    public final RouteMapFragment panel;

    public LayerButtonHideListener(RouteMapFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does not
        // shift when it hides.
        panel.layerButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
