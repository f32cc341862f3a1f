/*
 * Keeps RouteMapFragment's excelButton visible while a hide animation plays: nothing happens at
 * start or on repeat, and the button turns INVISIBLE only when the animation ends.
 */
package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

public class ExcelButtonHideListener implements Animation.AnimationListener
{

    public final RouteMapFragment panel;

    public ExcelButtonHideListener(RouteMapFragment panel)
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
        panel.excelButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
