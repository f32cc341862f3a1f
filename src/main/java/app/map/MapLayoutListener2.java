package app.map;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * One-shot layout listener that fits the route once the map view has its new size.
 */
public class MapLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final RouteMapFragment fragment;
    public final View view;

    public MapLayoutListener2(RouteMapFragment fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout()
    {
        // Removed first so the camera moves only once, not on every later layout pass.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // newLatLngBounds needs the map's laid-out size, hence the wait for layout. Padding 0 fits
        // the route edge to edge.
        fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(fragment.mapBounds, 0));
    }
}
