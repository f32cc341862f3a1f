/*
 * Shows two fixed points, A and B, taken from the fragment arguments, as markers on a Google map
 * that cannot be moved by gestures, and fits the camera to both. onCreate reads the coordinates
 * and onActivityCreated requests the map. onMapReady then adds the markers, sets map padding from
 * the marker bitmap size and builds bounds. After that a MapLayoutListener moves the camera once
 * the view has been laid out. The same listener is registered again after a configuration change,
 * so the points are refitted to the new size.
 */
package app.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.map.style.MapStyles;
import app.utils.AppHelper;
import luo.speedometergpspro.R;

/**
 * Fragment that shows the two points A and B from its arguments on a Google map.
 */
public class TwoPointMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener
{
    public static final String TAG = TwoPointMapFragment.class.getSimpleName();

    /**
     * Marker bitmaps are created in onMapReady and recycled in onDestroy.
     */
    public Bitmap markerABitmap;
    public Bitmap markerBBitmap;

    /**
     * Padding comes from marker A's bitmap. Markers are anchored at their bottom center by
     * default, so a pin at the top edge of the bounds rises its full height and one at a side
     * extends half its width.
     */
    public int                   paddingLeft;
    public int                   paddingRight;
    public int                   markerHeight;
    public GoogleMap             map;
    public LatLng                pointA;
    public LatLng                pointB;
    /**
     * The smallest bounds that hold both points; MapLayoutListener animates the camera to it.
     */
    public LatLngBounds          bounds;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The map is requested from the child SupportMapFragment inside the layout inflated in
        // onCreateView.
        SupportMapFragment googleMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.google_map_fragment);
        googleMapFragment.getMapAsync(this);
        AppHelper.printPair(TAG, "onActivityCreated " + toString());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        AppHelper.printPair(TAG, "onAttach " + this.toString());
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        // After a rotation or another configuration change, the camera is refitted once the new
        // layout is done; nothing is registered while there is no view.
        super.onConfigurationChanged(config);
        final View view = getView();
        if (view != null)
        {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(TwoPointMapFragment.this, view));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Bundle.getDouble returns 0.0 for any missing key.
            double latA = bundle.getDouble("latA");
            double lngA = bundle.getDouble("lngA");
            double latB = bundle.getDouble("latB");
            double lngB = bundle.getDouble("lngB");
            pointA = new LatLng(latA, lngA);
            pointB = new LatLng(latB, lngB);
        }
        AppHelper.printPair(TAG, "onCreate " + toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_google_map_ab, container, false);
        AppHelper.printPair(TAG, "onCreateView " + toString());
        return view;
    }

    @Override
    public void onDestroy()
    {
        AppHelper.printPair(TAG, "onDestroy " + toString());

        AppHelper.recycleBitmap(markerABitmap);
        AppHelper.recycleBitmap(markerBBitmap);

        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        AppHelper.printPair(TAG, "onDetach " + toString());
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        AppHelper.printPair(TAG, "onMapReady " + this.toString());
        this.map = googleMap;
        this.map.setIndoorEnabled(false);
        this.map.setOnMarkerClickListener(this);
        UiSettings uiSettings = this.map.getUiSettings();
        // Zoom controls, the compass, the toolbar and all gestures are turned off, and marker taps
        // are consumed, so the view stays fixed on the fitted bounds.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
        // MapStyles receives style 0 in night mode and 4 otherwise; onResume applies the same
        // choice again.
        final int type = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyGoogleMapStyle(getContext(), this.map, type);

        this.markerABitmap = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_a);
        this.markerBBitmap = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_b);

        // Example: a 96×96 bitmap gives 48 on the left and right, 96 at the top and 0 at the
        // bottom.
        this.paddingLeft = this.markerABitmap.getWidth() / 2;
        this.paddingRight = this.paddingLeft;
        this.markerHeight = this.markerABitmap.getHeight();
        this.map.setPadding(this.paddingLeft, this.markerHeight, this.paddingRight, 0);

        AppHelper.printPair(TAG, this.pointA.toString() + " " + this.pointB.toString());
        // Each marker's title is its coordinate string.
        this.map.addMarker(new MarkerOptions()
                .position(this.pointA).title(this.pointA.toString())
                .icon(BitmapDescriptorFactory.fromBitmap(this.markerABitmap)));
        this.map.addMarker(new MarkerOptions()
                .position(this.pointB).title(this.pointB.toString())
                .icon(BitmapDescriptorFactory.fromBitmap(this.markerBBitmap)));

        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        latLngBoundsBuilder.include(this.pointA);
        latLngBoundsBuilder.include(this.pointB);
        bounds = latLngBoundsBuilder.build();

        // The camera move waits for a global layout because bounds-based camera updates need a map
        // with a size; the listener removes itself after one run.
        final View view = getView();
        if (view != null)
        {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(TwoPointMapFragment.this, view));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning true consumes the tap, so no info window opens and the camera stays where it
        // is.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The style is reapplied on every resume so that a night-mode change made while the
        // fragment was paused takes effect.
        final int type = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyGoogleMapStyle(getContext(), map, type);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AppHelper.printPair(TAG, "onStart " + toString());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppHelper.printPair(TAG, "onStop " + toString());
    }
}
