/*
 * A one-shot layout callback for TwoPointMapFragment. On the first global layout after
 * registration it unregisters itself, jumps to point A at zoom 1, then animates to fit the
 * fragment's bounds with no extra padding. Bounds-based camera updates need a map that has already
 * been laid out.
 */
package app.map;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;

import app.utils.AppHelper;

public class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final TwoPointMapFragment fragment;
    public final View view;

    public MapLayoutListener(TwoPointMapFragment fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout()
    {
        // Removing the listener first makes the camera move run once per registration instead of
        // on every later layout pass.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        TwoPointMapFragment fragment = this.fragment;
        fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(fragment.pointA, 1.0F));
        fragment.map.animateCamera(CameraUpdateFactory.newLatLngBounds(fragment.bounds, 0));

        AppHelper.printPair(TwoPointMapFragment.TAG, "width=" + view.getWidth() + " height=" + view.getHeight());
    }
}
