/*
 * Shows RouteMapFragment's excelButton as soon as its animation starts, so the button is visible
 * for the whole show animation; the end and repeat callbacks do nothing.
 */
package app.location.dialog.map;

import android.view.View;
import android.view.animation.Animation;

public class ExcelButtonShowListener implements Animation.AnimationListener
{

    public final RouteMapFragment panel;

    public ExcelButtonShowListener(RouteMapFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        panel.excelButton.setVisibility(View.VISIBLE);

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
