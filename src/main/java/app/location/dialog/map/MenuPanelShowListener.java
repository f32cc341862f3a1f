package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the menu panel when its animation starts, so it is visible throughout the show animation.
 */
public class MenuPanelShowListener implements Animation.AnimationListener
{

    public final RouteMapFragment panel;

    public MenuPanelShowListener(RouteMapFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        panel.menuPanel.setVisibility(View.VISIBLE);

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
