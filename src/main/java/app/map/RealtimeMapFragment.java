/*
 * Keeps a Google map in step with a live track. onMapReady places a rotated arrow marker at the
 * last recorded point, and a RefreshThread started in onResume posts a UI-thread update once per
 * interval. Each update draws the start marker and track polylines, then calls
 * refreshLocationOverlay to move the marker, the accuracy circle and the camera. Fused location
 * updates and the orientation sensor run between onStart and onStop, and the sensor may overwrite
 * bearing. followCamera and speedInfoEnabled are shared flags, changed by gestures, the locate
 * button and marker taps and read on every refresh.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.base.SpeedUnit;
import app.gps.GpsTracker;
import app.map.style.MapStyles;
import app.sensor.OrientationSensor;
import app.track.TrackStats;
import app.utils.AppHelper;
import app.util.ClickFilter;
import luo.app.App;
import luo.customview.MapContainerLayout;
import luo.speedometergpspro.R;

/**
 * Fragment that shows the current location, the recorded track and the current speed on a Google map.
 */
public class RealtimeMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener
{
    public static final String TAG = RealtimeMapFragment.class.getSimpleName();

    /**
     * Both bitmaps are created by this fragment and recycled in onDestroy.
     */
    public Bitmap arrowBitmap;
    public Bitmap startBitmap;

    public GoogleMap           map;
    public UiSettings          uiSettings;
    public TrackStats          track;
    public GpsTracker          tracker;
    /**
     * Set to true only at the end of onMapReady; the refresh thread skips its work until then, so
     * map and currentMarker have been assigned before it uses them.
     */
    public boolean             mapReady;
    /**
     * When true, every refresh animates the camera to currentPoint. A user interaction on the map
     * container or a tap on the start marker clears it; the locate button or a tap on the current
     * marker sets it again.
     */
    public boolean             followCamera;
    /**
     * When true, each refresh replaces the current marker's title with the formatted speed and
     * shows its info window.
     */
    public boolean             speedInfoEnabled;
    /**
     * The follow animations reuse tilt and zoom, which start at 0 and 18. onCameraIdle copies the
     * camera's last values into them, so the user's own zoom and tilt are kept.
     */
    public float               tilt;
    public float               zoom;
    public Circle              accuracyCircle;
    /**
     * This value is passed as the accuracy radius on every refresh, and the map's Circle reads it
     * in metres.
     */
    public float               circleRadius;
    public Marker              startMarker;
    public Marker              currentMarker;
    /**
     * The arrow marker, the heading line and the follow camera all track this point. onMapReady
     * sets it to the last track point, or to a fixed fallback coordinate when the track is empty.
     */
    public LatLng              currentPoint;
    public float               bearing; // Camera bearing and marker rotation, in degrees
    public boolean             hasOrientationSensor;
    public OrientationSensor   orientationSensor;
    public boolean             useOrientation;
    public RefreshThread       refreshThread;
    /**
     * This is the same list object as track.points, so points appended to the track are drawn on
     * the next refresh.
     */
    public List<LatLng>        points;
    /**
     * Each line is drawn twice: a wider black outline below a narrower coloured line. All four
     * polylines are created together on the first refresh that finds a track point.
     */
    public Polyline            trackOutline;
    public Polyline            trackHighlight;
    public Polyline            headingOutline;
    public Polyline            headingHighlight;
    public DecimalFormat       speedFormat;
    public SpeedUnit           speedUnit;

    // Fused location updates
    public FusedLocationProviderClient locationClient;
    public LocationCallback            locationCallback;

    public RealtimeMapFragment()
    {
        this.speedFormat = new DecimalFormat();

        this.mapReady = false;
        this.followCamera = true;
        this.speedInfoEnabled = true;
        this.accuracyCircle = null;
        this.circleRadius = 10000.000f;
        this.hasOrientationSensor = false;
        this.bearing = 0.000f;
        this.useOrientation = false;
        this.zoom = 18.000f;
        this.tilt = 0.000f;
    }

    /**
     * Moves the arrow marker, the accuracy circle and, while followCamera is set, the camera. It
     * touches map and currentMarker, so it must run on the UI thread after onMapReady. The circle
     * uses the currentPoint argument while the marker and camera read fragment.currentPoint; the
     * refresh thread passes that same field for both.
     */
    public static void refreshLocationOverlay(final RealtimeMapFragment fragment, LatLng currentPoint, float accuracy)
    {
        // The circle is created only once, with a faint fill and no stroke. Later calls change its
        // center or radius only when the value differs from what the circle already has.
        if (fragment.accuracyCircle == null)
        {
            final CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(currentPoint);
            circleOptions.radius(accuracy);
            circleOptions.fillColor(Color.argb(10, 0, 0, 255));
            circleOptions.strokeWidth(0.000f);
            fragment.accuracyCircle = fragment.map.addCircle(circleOptions);
        }
        else
        {
            if (fragment.accuracyCircle.getCenter().latitude != currentPoint.latitude ||
                fragment.accuracyCircle.getCenter().longitude != currentPoint.longitude)
            {
                fragment.accuracyCircle.setCenter(currentPoint);
            }
            if (fragment.accuracyCircle.getRadius() != accuracy)
            {
                fragment.accuracyCircle.setRadius(accuracy);
            }
        }

        fragment.currentMarker.setPosition(fragment.currentPoint);
        // This coordinate title is overwritten below whenever speedInfoEnabled is set.
        fragment.currentMarker.setTitle(fragment.currentPoint.toString());
        // The marker rotates by bearing, which the orientation listener sets from the azimuth
        // while useOrientation is on.
        fragment.currentMarker.setRotation(fragment.bearing);

        if (fragment.followCamera)
        {
            // Update camera position.
            final CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
            cameraPositionBuilder.target(fragment.currentPoint);
            cameraPositionBuilder.zoom(fragment.zoom);
            cameraPositionBuilder.bearing(fragment.bearing);
            cameraPositionBuilder.tilt(fragment.tilt);
            final CameraPosition cameraPosition = cameraPositionBuilder.build();
            fragment.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        if (fragment.speedInfoEnabled)
        {
            // Speed is 0 without a GPS fix. Otherwise tracker.speed is multiplied by 3.6 and then
            // by speedUnit.speedScale and formatted with two decimals. Example: 10 with speedScale
            // 1 gives the title "36.00" followed by the unit label.
            float speed = fragment.tracker.hasFix ? fragment.tracker.speed * 3.6F : 0;
            fragment.speedFormat.applyPattern("0.00");
            fragment.currentMarker.setTitle(fragment.speedFormat.format(speed * fragment.speedUnit.speedScale) + " " + fragment.speedUnit.speedUnitLabel);
            fragment.currentMarker.showInfoWindow();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The map is requested asynchronously from the child SupportMapFragment in the inflated
        // layout, so onCreateView must already have inflated that layout; all map setup waits for
        // onMapReady.
        SupportMapFragment googleMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.google_map_fragment);
        googleMapFragment.getMapAsync(this);
        AppHelper.printPair(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        AppHelper.printPair(TAG, "onAttach");
    }

    /**
     * This fires after gestures and animations settle, which lets later follow animations keep the
     * zoom and tilt the user chose.
     */
    @Override
    public void onCameraIdle()
    {
        // Remember the zoom and tilt the camera was left at.
        this.zoom = this.map.getCameraPosition().zoom;
        this.tilt = this.map.getCameraPosition().tilt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
        // speedUnit supplies the shared track stats and the GPS tracker, as well as the speed
        // scale and label used in the marker title.
        this.speedUnit = App.instance.getMapManager();
        this.track = this.speedUnit.getTrackStats();
        this.points = this.track.points;
        this.tracker = this.speedUnit.getGpsTracker();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference is read only here, so a change applies the next time the fragment is
        // created.
        this.useOrientation = prefs.getBoolean("pref_is_use_orientation_listener", false);
        this.orientationSensor = new OrientationSensor(getContext());
        this.hasOrientationSensor = this.orientationSensor.available;
        if (this.hasOrientationSensor)
        {
            // The listener replaces bearing with the azimuth only while useOrientation is true;
            // the new bearing is applied on the next refresh.
            this.orientationSensor.listener = new OrientationSensor.OrientationListener()
            {
                @Override
                public void onOrientation(float azimuth, float pitch, float roll)
                {
                    if (RealtimeMapFragment.this.useOrientation)
                    {
                        RealtimeMapFragment.this.bearing = azimuth;
                    }
                }
            };
        }
        AppHelper.printPair(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_google_map_realtime, container, false);

        MapContainerLayout mapContainer = (MapContainerLayout)view.findViewById(R.id.map_container);
        // Any user interaction that the container reports turns following off, so the next refresh
        // does not pull the camera back while the user pans.
        mapContainer.setUpdateMapAfterUserInterActionListener(new MapContainerLayout.MapUpdateListener()
        {
            @Override
            public void onUpdate()
            {
                RealtimeMapFragment.this.followCamera = false;
            }
        });

        ImageView locate = (ImageView)view.findViewById(R.id.locate);
        // Turns following and the speed display back on, then animates to currentPoint at once
        // rather than waiting for the next refresh.
        locate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RealtimeMapFragment.this.followCamera = true;
                RealtimeMapFragment.this.speedInfoEnabled = true;

                // Update camera position.
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                cameraPositionBuilder.target(RealtimeMapFragment.this.currentPoint);
                cameraPositionBuilder.zoom(RealtimeMapFragment.this.zoom);
                cameraPositionBuilder.bearing(RealtimeMapFragment.this.bearing);
                cameraPositionBuilder.tilt(RealtimeMapFragment.this.tilt);
                CameraPosition cameraPosition = cameraPositionBuilder.build();
                RealtimeMapFragment.this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });

        ImageView layers = (ImageView)view.findViewById(R.id.map_layer);
        layers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps that ClickFilter.isFastClick flags for this view id return before any
                // dialog is built.
                if (ClickFilter.isFastClick(v.getId()))
                {
                    return;
                }

                final String[] layers = getResources().getStringArray(R.array.layers_array_google_map);

                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setItems(layers, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The chosen label is compared with the localized layer names. A label
                        // that matches none of them leaves the map type unchanged, and nothing
                        // happens while map is still null.
                        String layer = layers[which];
                        if (map != null)
                        {
                            if (layer.equals(getString(R.string.normal)))
                            {
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            }
                            else if (layer.equals(getString(R.string.hybrid)))
                            {
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            }
                            else if (layer.equals(getString(R.string.satellite)))
                            {
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            }
                            else if (layer.equals(getString(R.string.terrain)))
                            {
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }
                        }
                    }
                });

                alert.create().show();
            }
        });

        AppHelper.printPair(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onDestroy()
    {
        AppHelper.printPair(TAG, "onDestroy");

        // Bitmaps are recycled and each polyline is removed and nulled, so a second pass over
        // these checks skips it.
        AppHelper.recycleBitmap(this.arrowBitmap);
        AppHelper.recycleBitmap(this.startBitmap);

        if (this.headingOutline != null)
        {
            this.headingOutline.remove();
            this.headingOutline = null;
        }
        if (this.headingHighlight != null)
        {
            this.headingHighlight.remove();
            this.headingHighlight = null;
        }
        if (this.trackOutline != null)
        {
            this.trackOutline.remove();
            this.trackOutline = null;
        }
        if (this.trackHighlight != null)
        {
            this.trackHighlight.remove();
            this.trackHighlight = null;
        }

        if (this.refreshThread != null)
        {
            // Setting stopped ends the refresh loop at its next check, at most one interval later;
            // the thread itself is not joined.
            this.refreshThread.stopped = true;
            this.refreshThread = null;
        }

        AppHelper.printPair(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        AppHelper.printPair(TAG, "onDetach");
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.map = googleMap;
        // This fragment receives camera-idle events and marker taps from the map.
        this.map.setOnCameraIdleListener(this);
        this.map.setOnMarkerClickListener(this);
        this.map.setIndoorEnabled(false);
        this.uiSettings = this.map.getUiSettings();
        this.uiSettings.setZoomControlsEnabled(true);
        this.uiSettings.setCompassEnabled(false);
        this.uiSettings.setMapToolbarEnabled(false);
        // MapStyles receives style 0 in night mode and 4 otherwise; onResume makes the same choice
        // again.
        final int type = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyGoogleMapStyle(getContext(), this.map, type);

        // This fallback coordinate is used only when the track has no points; otherwise the last
        // recorded point replaces it.
        this.currentPoint = new LatLng(39.908686, 116.397486);
        int size = this.points.size();
        if (size > 0)
        {
            this.currentPoint = this.points.get(size - 1);
        }

        int[] screenSize = AppHelper.getScreenSize(getActivity());
        // The marker scales with the shorter screen side relative to 1080, reduced to three
        // quarters. Example: a 720×1280 screen gives 720/1080 × 0.75 = 0.5.
        int ss = Math.min(screenSize[0], screenSize[1]);
        float scale = ss / 1080.000f;
        scale *= 0.75F;
        this.arrowBitmap = AppHelper.decodeScaledBitmap(scale, getResources(), R.drawable.red_arrow);
        // The flat arrow is anchored at its center, so setting rotation to bearing turns it in
        // place about the location.
        this.currentMarker = this.map.addMarker(new MarkerOptions()
                .position(this.currentPoint)
                .icon(BitmapDescriptorFactory.fromBitmap(this.arrowBitmap))
                .title(this.currentPoint.toString())
                .anchor(0.5f, 0.5f)
                .rotation(0.0f)
                .flat(true));

        // Update camera position.
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        cameraPositionBuilder.target(currentPoint);
        cameraPositionBuilder.zoom(zoom);
        // The first camera move uses bearing 0 with the stored zoom and tilt; later follow
        // animations use the current bearing.
        cameraPositionBuilder.bearing(0.0f);
        cameraPositionBuilder.tilt(tilt);
        final CameraPosition cameraPosition = cameraPositionBuilder.build();
        this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Set last so that the refresh thread begins drawing only after currentMarker exists.
        mapReady = true;
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Tapping the start marker stops following; tapping the current marker resumes it.
        if (marker.equals(this.startMarker))
        {
            this.speedInfoEnabled = false;
            this.followCamera = false;
        }
        else if (marker.equals(this.currentMarker))
        {
            this.speedInfoEnabled = true;
            this.followCamera = true;
        }
        // Returning false keeps the map's default tap handling, which opens the marker's info
        // window and centers the camera on it.
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Start the refresh thread if it is not running.
        if (this.refreshThread == null)
        {
            // The interval is 1000 ms. The null check prevents a second thread when onResume runs
            // again without an onDestroy in between.
            this.refreshThread = new RefreshThread(1000);
            this.refreshThread.start();
        }

        // The style is reapplied on every resume, so a night-mode change made while the fragment
        // was paused is picked up.
        final int type = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyGoogleMapStyle(getContext(), map, type);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Sensor readings start with each onStart and are unregistered in onStop.
        this.orientationSensor.start();

        // A client is created only when none exists; onStop nulls it, so each new start issues a
        // fresh request.
        if (this.locationClient == null)
        {
            System.out.println(TAG + ":startGoogleLocationClient");
            this.locationClient = LocationServices.getFusedLocationProviderClient(this.getContext());
            LocationRequest locationRequest = new LocationRequest();
            // Requests high-accuracy updates every 1000 ms, delivered to a MapLocationCallback
            // that holds this fragment. They arrive on the looper of the calling thread, which is
            // the main thread during onStart.
            locationRequest.setInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            this.locationCallback = new MapLocationCallback(this);

            // Only request updates when a location permission is granted.
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                this.locationClient.requestLocationUpdates(locationRequest, this.locationCallback, Looper.myLooper());
            }
        }

        AppHelper.printPair(TAG, "onStart");
    }

    @Override
    public void onStop()
    {
        this.orientationSensor.sensorManager.unregisterListener(this.orientationSensor);

        if (this.locationClient != null)
        {
            System.out.println(TAG + ":stopGoogleLocationClient");
            // Updates are removed through the same callback object they were requested with.
            this.locationClient.removeLocationUpdates(this.locationCallback);
            this.locationClient = null;
        }

        super.onStop();
        AppHelper.printPair(TAG, "onStop");
    }

    /**
     * A background loop that sleeps intervalMs between passes. All map work is posted to the UI
     * thread through runOnUiThread, because Google Map objects must be changed on the main thread.
     */
    public class RefreshThread extends Thread
    {
        /**
         * Checked once per pass and set by onDestroy.
         */
        public boolean stopped;
        public int intervalMs;

        public RefreshThread(int intervalMs)
        {
            this.stopped = false;
            this.intervalMs = 1000;
            this.intervalMs = intervalMs;
        }

        @Override
        public void run()
        {
            System.out.println(TAG + ":ThreadRefreshLine:thread start");

            while (!this.stopped)
            {
                if (mapReady)
                {
                    // getActivity returns null once the fragment is detached; no update is
                    // posted then.
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Any exception in an update is swallowed; the map keeps its previous
                            // state and the next pass tries again.
                            try
                            {
                                // Start marker and track lines.
                                int size = points.size();
                                // Nothing is drawn until the track has a point. The start marker
                                // and the four polylines are created together on the first
                                // non-empty pass, and later passes only update their points.
                                if (size > 0)
                                {
                                    if (startMarker == null)
                                    {
                                        // The start marker's title is the time of the first track
                                        // segment, formatted as a medium date and time in the
                                        // device's configured locale.
                                        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                                                getActivity().getResources().getConfiguration().locale);
                                        startBitmap = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_a);
                                        startMarker = map.addMarker(new MarkerOptions()
                                                .position(points.get(0))
                                                .icon(BitmapDescriptorFactory.fromBitmap(startBitmap))
                                                .title(dateFormat.format(Long.valueOf(track.segments.get(0).time)))
                                                .flat(false));

                                        // Outlines sit at z-index 0 and are 2 pixels wider than
                                        // the coloured lines at z-index 1, which leaves a black
                                        // border of about 1 pixel on each side.
                                        PolylineOptions polylineOptions = new PolylineOptions().width(6.0F).color(Color.BLACK).geodesic(true).zIndex(0.0F);
                                        trackOutline = map.addPolyline(polylineOptions);
                                        polylineOptions = new PolylineOptions().width(6.0F).color(Color.BLACK).geodesic(true).zIndex(0.0F);
                                        headingOutline = map.addPolyline(polylineOptions);
                                        polylineOptions = new PolylineOptions().width(4.0F).color(-16731139).geodesic(true).zIndex(1.0F);
                                        trackHighlight = map.addPolyline(polylineOptions);
                                        polylineOptions = new PolylineOptions().width(4.0F).color(-25088).geodesic(true).zIndex(1.0F);
                                        headingHighlight = map.addPolyline(polylineOptions);
                                    }
                                    // The whole point list is passed on every pass, so the drawn
                                    // line always matches the current track.
                                    trackOutline.setPoints(points);
                                    trackHighlight.setPoints(points);

                                    // Heading line.
                                    List<LatLng> segment = new ArrayList<>();
                                    segment.add(points.get(size - 1));
                                    segment.add(currentPoint);
                                    headingOutline.setPoints(segment);
                                    headingHighlight.setPoints(segment);
                                }

                                // Move Current Location Marker and Auto-center (if enabled).
                                refreshLocationOverlay(RealtimeMapFragment.this, currentPoint, circleRadius);
                            }

                            catch (Exception e)
                            {
                            }
                        }
                    });
                }

                try
                {
                    // The sleep also runs while the map is not ready, so readiness is polled once
                    // per interval; an interruption is ignored and the loop goes on.
                    Thread.sleep(this.intervalMs);
                }
                catch (Exception e)
                {
                }
            }
            System.out.println(TAG + ":ThreadRefreshLine:thread exit_app");
        }
    }
}
