/*
 * Shows the live position and the track being recorded on a Baidu map. The lifecycle callbacks
 * start a compass, a Baidu location client and a RefreshThread. LocationReceiver writes the newest
 * position, bearing and accuracy into fields. Once a second, RefreshThread converts newly recorded
 * GPS points to map coordinates, packs them into polylines of at most 10000 points, and posts a UI
 * pass. That pass adds the new lines, updates the open tail and a yellow link to the current
 * position, then calls updateLocationOverlay. These fields are the only link between the location
 * callback, the worker thread and the UI thread.
 */
package app.location.dialog.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.gps.GpsTracker;
import app.sensor.OrientationSensor;
import app.track.TrackStats;
import app.utils.AppHelper;
import app.map.style.MapStyles;
import app.base.SpeedUnit;
import app.util.ClickFilter;
import luo.app.App;
import luo.customview.MapContainerLayout;
import luo.speedometergpspro.R;

public class RealtimeMapFragment extends Fragment implements BaiduMap.OnMapLoadedCallback
{


    public static final String TAG = RealtimeMapFragment.class.getSimpleName();
    /**
     * Set to null in onDestroy; LocationReceiver checks for that and drops fixes that arrive
     * afterwards.
     */
    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    /**
     * Built once by RefreshThread from the first recorded point; the UI pass turns it into
     * startMarker the first time it draws a line.
     */
    public MarkerOptions startMarkerOptions;
    public Marker startMarker;
    public Marker positionMarker;
    /**
     * arrowBitmap is scaled to the screen in onCreateView, and its height also places the speed
     * bubble. Both bitmaps are recycled in onDestroy.
     */
    public Bitmap arrowBitmap ,startBitmap ;
    public Circle accuracyCircle;
    public LatLng currentLatLng;
    /**
     * Cleared by any map gesture through MapContainerLayout and set again by the locate button;
     * while it is true, each refresh recentres and rotates the map.
     */
    public boolean followLocation = true;
    public boolean showInfoWindow = true;
    public InfoWindow infoWindow;
    /**
     * Refreshed on every fix: the GPS tracker's accuracy when it has a fix, otherwise the fix's
     * own radius.
     */
    public int accuracyRadius = 0;
    /**
     * Sealed polylines of up to 10000 points each; each one starts on the previous one's last
     * point, so the drawn track has no gaps.
     */
    public List<PolylineOptions> segmentOptions = new ArrayList<>();
    /**
     * Open tail of the track that is not yet sealed into segmentOptions. It is drawn as
     * bluePolyline and swapped for a new list whenever it is sealed.
     */
    public List<LatLng> trackPoints;
    /**
     * Two-point line from the last recorded point to currentLatLng, drawn with arrowTextures index
     * 1.
     */
    public Polyline yellowPolyline;
    public PolylineOptions yellowTrackOptions;
    public Polyline bluePolyline;
    public PolylineOptions blueTrackOptions;
    public BitmapDescriptor forwardArrow = BitmapDescriptorFactory.fromAsset("mapres/icon_road_blue_arrow.png");
    public BitmapDescriptor yellowArrow = BitmapDescriptorFactory.fromAsset("mapres/icon_road_yellow_arrow.png");
    /**
     * Index 0 is the blue arrow and index 1 the yellow one; the texture index lists point into
     * this list.
     */
    public List<BitmapDescriptor> arrowTextures = new ArrayList<>();
    /**
     * One entry per point in trackPoints, and always 0 wherever the shown code fills it.
     */
    public List<Integer> textureIndexes = new ArrayList<>();
    /**
     * Number of segmentOptions entries already added to the map; read and written only in the UI
     * pass.
     */
    public int drawnSegmentCount = 0;
    public OrientationSensor orientationSensor = null;
    public boolean hasCompass = false;
    /**
     * Rotates the map directly and the position marker negated, so the arrow keeps its heading on
     * a rotated map.
     */
    public float bearing = 0f;
    public boolean useOrientationSensor = false;
    public LocationClient locationClient;
    public float zoomLevel = 18f;
    /**
     * Set in onCreate to convert from GPS coordinates; every use sets coord and then calls convert
     * on the next step.
     */
    public CoordinateConverter converter = new CoordinateConverter();
    public GpsTracker gpsData;
    /**
     * Set by onMapLoaded. Until then RefreshThread still gathers points but posts no drawing.
     */
    public boolean mapLoaded = false;
    public RealtimeMapFragment.RefreshThread refreshThread = null;
    public TrackStats trackRecord;
    /**
     * Read only in onCreateView, to centre the map on the last recorded point.
     */
    public List<com.google.android.gms.maps.model.LatLng> sourcePoints;
    public SpeedUnit speedUnit;
    public DecimalFormat speedFormat = new DecimalFormat();
    public BaiduInfoWindow startInfoBubble = null;
    /**
     * Its title carries the formatted speed; onCreate hides its content area.
     */
    public BaiduInfoWindow speedInfoBubble = null;




    /**
     * Called on the UI thread after each redraw. It creates the accuracy circle on the first call
     * and moves and resizes it afterwards. It puts the arrow marker on currentLatLng and, when
     * enabled, recentres the camera and rebuilds the speed bubble. It needs positionMarker,
     * gpsData, speedUnit and arrowBitmap, which are set in onCreate and onCreateView.
     */
    public static void updateLocationOverlay(RealtimeMapFragment realtimeMapFragment ,
                                             LatLng latLng ,
                                             int radius)
    {

        //update circle
        if (realtimeMapFragment.accuracyCircle == null)
        {
            CircleOptions circleOptions = new CircleOptions().center(latLng).radius(radius).stroke(new Stroke(Color.YELLOW , 2)).fillColor(Color.argb(10 , 10 , 100 , 90));
            realtimeMapFragment.accuracyCircle = (Circle) realtimeMapFragment.baiduMap.addOverlay(circleOptions);
        }
        else
        {
            realtimeMapFragment.accuracyCircle.setRadius(radius);
            realtimeMapFragment.accuracyCircle.setCenter(latLng);
        }

        //update marker
        realtimeMapFragment.positionMarker.setPosition(realtimeMapFragment.currentLatLng);
        realtimeMapFragment.positionMarker.setRotate(-realtimeMapFragment.bearing);
        // Raises the marker above overlays added since, such as new track polylines.
        realtimeMapFragment.positionMarker.setToTop();
        //update map status
        if (realtimeMapFragment.followLocation == true)
        {
            // Only rotation and target are set, so the user's current zoom level is kept.
            MapStatus mapStatus = new MapStatus.Builder().rotate(realtimeMapFragment.bearing).target(realtimeMapFragment.currentLatLng).build();
            realtimeMapFragment.baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
        //update infowindow
        if (realtimeMapFragment.showInfoWindow == true)
        {
            // Without a GPS fix the bubble reads zero.
            float speedkmh = 0;
            if (realtimeMapFragment.gpsData.hasFix)
            {
                // The 3.6 factor turns metres per second into km/h, so 10 becomes 36; speedScale
                // then converts to the chosen unit.
                speedkmh = realtimeMapFragment.gpsData.speed * 3.6f;
            }
            // Two decimals: 36 km/h with a scale of 1 shows as 36.00, followed by the unit label.
            realtimeMapFragment.speedFormat.applyPattern("0.00");
            realtimeMapFragment.speedInfoBubble.setTitle(realtimeMapFragment.speedFormat.format(speedkmh * realtimeMapFragment.speedUnit.speedScale) + " " + realtimeMapFragment.speedUnit.speedUnitLabel);
            // A new InfoWindow is built on every refresh. The y offset of minus half the arrow
            // height shifts it relative to the marker, which is anchored at its centre.
            realtimeMapFragment.infoWindow = new InfoWindow(realtimeMapFragment.speedInfoBubble , latLng , -(int) (realtimeMapFragment.arrowBitmap.getHeight() * 0.5f));
            realtimeMapFragment.baiduMap.showInfoWindow(realtimeMapFragment.infoWindow);
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        AppHelper.printPair(RealtimeMapFragment.TAG ,  "onActivityCreated");
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        AppHelper.printPair(RealtimeMapFragment.TAG ,  "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The compass replaces the GPS bearing only when this preference is on and the device has
        // the sensor; LocationReceiver checks both.
        useOrientationSensor = sharedPreferences.getBoolean("pref_is_use_orientation_listener" , false);
        orientationSensor = new OrientationSensor(getContext());
        hasCompass = orientationSensor.available;
        if (hasCompass == true)
        {
            // The listener is installed whenever the sensor exists, but it writes bearing only
            // while the preference is on.
            orientationSensor.listener = new OrientationSensor.OrientationListener()
            {
                @Override
                public void onOrientation(float azimuth , float pitch , float roll)
                {
                    if (useOrientationSensor == true)
                    {
                        bearing = azimuth;
                    }
                }
            };
        }

        // Order matters: texture index 0 must be the blue arrow and 1 the yellow arrow.
        arrowTextures.add(forwardArrow);
        arrowTextures.add(yellowArrow);
        // The same object also supplies the track record and the GPS tracker read below.
        speedUnit = App.instance.getMapManager();


        trackRecord = speedUnit.getTrackStats();
        sourcePoints = trackRecord.points;
        gpsData = speedUnit.getGpsTracker();
        // Recorded points are raw GPS coordinates and go through this converter, while the
        // location client is asked for bd09ll fixes that are used as they arrive.
        converter.from(CoordinateConverter.CoordType.GPS);


        trackPoints = new ArrayList<>();



        startInfoBubble = new BaiduInfoWindow(getContext());
        startInfoBubble.setTitle(getString(R.string.startPoint));

        speedInfoBubble = new BaiduInfoWindow(getContext());
        speedInfoBubble.setContentVisibility(View.GONE);

        AppHelper.printPair(RealtimeMapFragment.TAG ,  "onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {

        AppHelper.printPair(RealtimeMapFragment.TAG ,  "onCreateView");
        //定义View
        View view = inflater.inflate(R.layout.fragment_baidu_map_realtime , container , false);
        MapContainerLayout mapContainerLayout = (MapContainerLayout) view.findViewById(R.id.map_container);
        // Any user interaction with the map turns off auto-follow, so the next refresh does not
        // pull the view back.
        mapContainerLayout.setUpdateMapAfterUserInterActionListener(new MapContainerLayout.MapUpdateListener()
        {
            @Override
            public void onUpdate()
            {
                followLocation = false;
            }

        });
        mapView = (MapView) view.findViewById(R.id.bmapView);
        mapView.showScaleControl(false);
        int mode = View.INVISIBLE;
        if (MapStyles.isNightMode(getContext()) == true)
        {
            mode = View.VISIBLE;
        }
        MapStyles.applyBaiduMapStyle(getContext() ,mapView , mode);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setCompassEnable(false);
        mapView.showZoomControls(true);
        // Default centre until the track holds a point; the last recorded point, converted,
        // replaces it.
        currentLatLng = new LatLng(39.915547 , 116.403909);
        int pointCount = sourcePoints.size();

        if (pointCount > 0)
        {
            converter.coord(new LatLng(sourcePoints.get(pointCount - 1).latitude , sourcePoints.get(pointCount - 1).longitude));
            currentLatLng = converter.convert();
        }


        //Menu
        ImageView fit = view.findViewById(R.id.locate);
        // Locate button: turns following and the bubble back on, and recentres at once rather than
        // waiting for the next refresh.
        fit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p1)
            {
                followLocation = true;
                showInfoWindow = true;

                MapStatus mapStatus = new MapStatus.Builder().rotate(bearing).target(currentLatLng).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

            }
        });

        ImageView changeMapLayers = view.findViewById(R.id.map_layer);
        changeMapLayers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Returns early when ClickFilter reports a tap as too fast, so rapid taps open
                // only one dialog.
                if (ClickFilter.isFastClick(v.getId()) == true)
                {
                    return;
                }
                final String[] layers = getResources().getStringArray(R.array.layers_array_baidu_map);
                AlertDialog.Builder builder = new AlertDialog.Builder(RealtimeMapFragment.this.getContext());
                builder.setItems(layers, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The chosen label is matched against string resources; any other label
                        // leaves the map type as it is.
                        String choseLayer = layers[which];
                        if (baiduMap != null)
                        {
                            if (choseLayer.equals(RealtimeMapFragment.this.getString(R.string.normal)))
                            {
                                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                            }
                            else if (choseLayer.equals(RealtimeMapFragment.this.getString(R.string.satellite)))
                            {
                                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });


        

        // Sizing uses the shorter screen side, so the arrow size does not change with orientation.
        int[] screenSize = AppHelper.getScreenSize(getActivity());

        int minScreenSize = screenSize[0];
        if (minScreenSize > screenSize[1])
        {
            minScreenSize = screenSize[1];
        }

        // The arrow is drawn at 0.75 of its size on a 1080-pixel short side; on a 720-pixel short
        // side the factor is 0.75 × 720 / 1080 = 0.5.
        arrowBitmap = AppHelper.decodeScaledBitmap(0.75f * (minScreenSize / 1080.0f) , getResources() , R.drawable.red_arrow);
        // Anchored at its centre and flat, so it lies on the map plane and turns around the
        // position itself.
        MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory.fromBitmap(arrowBitmap)).anchor(0.5f , 0.5f).flat(true);
        positionMarker = (Marker) baiduMap.addOverlay(markerOptions);

        // Initial view: zoomLevel 18, no tilt and north up.
        MapStatus mapStatus = new MapStatus.Builder().zoom(zoomLevel).overlook(0f).rotate(0f).target(currentLatLng).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        return view;
    }

    @Override
    public void onDestroy()
    {


        if (refreshThread != null)
        {
            // The thread checks this flag only between passes, so it is woken and waited for
            // before the lists are released.
            refreshThread.stopped = true;
            refreshThread.interrupt();
            try
            {
                refreshThread.join();
            }
            catch (InterruptedException ignored)
            {
            }
            refreshThread = null;
        }

        mapView.onDestroy();
        mapView = null;
        if (segmentOptions != null)
        {
            segmentOptions.clear();
            segmentOptions = null;
        }

        // Bitmaps are recycled only after the map view that showed icons made from them is
        // destroyed.
        AppHelper.recycleBitmap(arrowBitmap);
        AppHelper.recycleBitmap(startBitmap);

        AppHelper.printPair(RealtimeMapFragment.TAG , "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        AppHelper.printPair(RealtimeMapFragment.TAG ,  "onDetach");
    }

    @Override
    public void onMapLoaded()
    {
        // From now on RefreshThread posts drawing passes.
        mapLoaded = true;
        AppHelper.printPair(RealtimeMapFragment.TAG , "onMapLoaded");
    }

    @Override
    public void onPause()
    {
        // The refresh thread keeps gathering points while paused; only onDestroy stops it.
        mapView.onPause();
        super.onPause();
        AppHelper.printPair(RealtimeMapFragment.TAG ,  "onPause");
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // This guard keeps one thread across pause and resume; onDestroy sets it back to null.
        if (refreshThread == null)
        {
            refreshThread = new RealtimeMapFragment.RefreshThread(1000);
            refreshThread.start();
        }

        mapView.onResume();
        // The style is applied again on every resume, so a day or night change made while away
        // takes effect.
        int mode = View.INVISIBLE;
        if (MapStyles.isNightMode(getContext()) == true)
        {
            mode = View.VISIBLE;
        }
        MapStyles.applyBaiduMapStyle(getContext() ,mapView , mode);

        AppHelper.printPair(RealtimeMapFragment.TAG, "onResume");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        orientationSensor.start();
        // A new client is made on every start, because onStop stops and discards it. It requests a
        // fix every 1000 ms in bd09ll coordinates, to match the converted track.
        if (locationClient == null)
        {
            AppHelper.printPair(RealtimeMapFragment.TAG , "startBaiduLocationClient()");
            locationClient = new LocationClient(getContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(1000);
            locationClient.setLocOption(option);
            LocationReceiver listener = new LocationReceiver();
            locationClient.registerLocationListener(listener);
            locationClient.start();
        }

        AppHelper.printPair(RealtimeMapFragment.TAG , "onStart");
    }

    @Override
    public void onStop()
    {
        // Stops compass updates by unregistering straight from the sensor manager; onStart starts
        // them again.
        orientationSensor.sensorManager.unregisterListener(orientationSensor);
        if (locationClient != null)
        {
            AppHelper.printPair(RealtimeMapFragment.TAG , "stopBaiduLocationClient()");
            locationClient.stop();
            locationClient = null;
        }
        super.onStop();
        AppHelper.printPair(RealtimeMapFragment.TAG , "onStop");
    }



    /**
     * Writes the newest fix into fields and draws nothing itself; the next RefreshThread pass
     * shows it.
     */
    public class LocationReceiver extends BDAbstractLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // mapView is null after onDestroy, so late fixes are ignored.
            if (location == null || mapView == null)
            {
                return;
            }

            // While the compass is in use its bearing is kept. Otherwise the GPS tracker's bearing
            // wins when it has a fix, and the location client's direction is the fallback.
            if (useOrientationSensor == false || hasCompass == false)
            {
                if (gpsData.hasFix)
                {
                    bearing = gpsData.bearing;
                }
                else
                {
                    bearing = location.getDirection();
                }
            }

            currentLatLng = new LatLng(location.getLatitude() , location.getLongitude());
            // Accuracy follows the same order as bearing. The int cast truncates, so 12.7 becomes
            // 12.
            if (gpsData.hasFix == true)
            {
                accuracyRadius = (int) gpsData.accuracy;
            }
            else
            {
                accuracyRadius = (int) location.getRadius();
            }
        }
    }




    /**
     * Worker that, on each pass, turns new points from trackRecord.segments into polyline data,
     * posts a redraw and sleeps intervalMs. It ends once stopped is set and it has been
     * interrupted.
     */
    public class RefreshThread extends Thread
    {


        public volatile boolean stopped = false;
        public int intervalMs = 1000;

        public RefreshThread(int intervalMs)
        {
            this.intervalMs = intervalMs;
        }

        @Override
        public void run()
        {
            System.out.println(TAG + ":ThreadRefreshLine:thread start");
            while (stopped == false)
            {
                // Despite its name this is the number of recorded points. Each pass works out
                // which of them are not yet in segmentOptions or trackPoints.
                int loggerPointsCount = trackRecord.segments.size();
                int currentSegmentTrackPointsLength = trackPoints.size();
                int currentSegmentOptionsCount = segmentOptions.size();

                if (loggerPointsCount > 0)
                {
                    // Start marker data is built once, from the first recorded point.
                    if (startMarkerOptions == null)
                    {
                        startBitmap = AppHelper.drawableToBitmap(getContext() , R.drawable.ic_location_a);
                        converter.coord(new LatLng(trackRecord.segments.get(0).latLng.latitude , trackRecord.segments.get(0).latLng.longitude));
                        startMarkerOptions = new MarkerOptions().position(converter.convert()).icon(BitmapDescriptorFactory.fromBitmap(startBitmap));
                    }

                    // Bulk path, taken when nothing has been gathered yet but the record already
                    // holds 10000 or more points, as when the map opens during a long recording.
                    if (currentSegmentOptionsCount == 0 && currentSegmentTrackPointsLength == 0 && loggerPointsCount >= 10000)
                    {
                        // Number of full segments. For 25000 points, count = 24999 / 9999 = 2. The
                        // segments cover indices 0..9999 and 9999..19998, 10000 points each, and
                        // share index 9999 so the lines join.
                        int count = (loggerPointsCount - 1) / 9999;

                        for (int i = 1; i <= count; i++)
                        {
                            List<LatLng> points = new ArrayList<>();
                            // This local list hides the field, so the bulk segments leave the
                            // field's index list untouched.
                            List<Integer> textureIndexes = new ArrayList<>();
                            // The inclusive upper bound gives 10000 points and repeats the first
                            // point of the next segment.
                            for (int ii = (i - 1) * 9999; ii <= i * 9999; ii++)
                            {
                                converter.coord(new LatLng(trackRecord.segments.get(ii).latLng.latitude , trackRecord.segments.get(ii).latLng.longitude));
                                points.add(converter.convert());
                                textureIndexes.add(0);
                            }

                            if (points.size() == 1)
                            {
                                points.add(points.get(0));
                                textureIndexes.add(0);
                            }

                            PolylineOptions options = new PolylineOptions().width(8).color(Color.GREEN).customTextureList(arrowTextures).textureIndex(textureIndexes).dottedLine(true).points(points);
                            segmentOptions.add(options);
                        }

                        // The tail starts on the last segment's end point, 19998 in the example,
                        // so the open line continues from it; the field textureIndexes grows in
                        // step with trackPoints.
                        for (int i = count * 9999; i < loggerPointsCount; i++)
                        {
                            converter.coord(new LatLng(trackRecord.segments.get(i).latLng.latitude , trackRecord.segments.get(i).latLng.longitude));
                            trackPoints.add(converter.convert());
                            textureIndexes.add(0);
                        }
                    }
                    else
                    {
                        // First record index not yet gathered. Each sealed segment adds only 9999
                        // because of its shared end point. This also holds after the bulk path,
                        // whose tail starts at count * 9999.
                        int index = currentSegmentOptionsCount * 9999 + currentSegmentTrackPointsLength;
                        if (loggerPointsCount > index)
                        {
                            while (index < loggerPointsCount)
                            {
                                converter.coord(new LatLng(trackRecord.segments.get(index).latLng.latitude , trackRecord.segments.get(index).latLng.longitude));
                                trackPoints.add(converter.convert());
                                textureIndexes.add(0);

                                // At 10000 points the tail is full. index is not advanced, so it
                                // still names the point just added, and the new tail starts from
                                // that point.
                                if (trackPoints.size() == 10000)
                                {
                                    break;
                                }
                                index += 1;
                            }

                            // Seals only if points remain. With 0 segments, 9998 tail points and
                            // 10005 recorded, points 9998 and 9999 fill the tail and index stays
                            // 9999. The full tail becomes a segment, and the new tail takes
                            // 9999..10004, six points. The next pass computes 9999 + 6 = 10005.
                            if (index < loggerPointsCount)
                            {
                                PolylineOptions options = new PolylineOptions().width(8).color(Color.GREEN).customTextureList(arrowTextures).textureIndex(textureIndexes).dottedLine(true).points(trackPoints);
                                segmentOptions.add(options);

                                // New lists are made rather than clearing the old ones, which the
                                // sealed options were given.
                                trackPoints = new ArrayList<>();
                                textureIndexes = new ArrayList<>();

                                while (index < loggerPointsCount)
                                {
                                    converter.coord(new LatLng(trackRecord.segments.get(index).latLng.latitude , trackRecord.segments.get(index).latLng.longitude));
                                    trackPoints.add(converter.convert());
                                    textureIndexes.add(0);
                                    index += 1;
                                }
                            }
                        }
                    }
                }

                // Drawing waits for onMapLoaded; points gathered before that are drawn on the
                // first pass after it.
                if (mapLoaded == true)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Any exception in a pass is swallowed; the next pass draws again from
                            // the current fields.
                            try
                            {
                                int currentSegmentTrackPointsLength = trackPoints.size();
                                int currentSegmentOptionsCount = segmentOptions.size();
                                // Adds only segments sealed since the last pass.
                                for (int i = drawnSegmentCount; i < currentSegmentOptionsCount; i++)
                                {
                                    baiduMap.addOverlay(segmentOptions.get(i));
                                    // The start marker goes on with the first drawn segment and is
                                    // raised above it.
                                    if (startMarker == null && startMarkerOptions != null)
                                    {
                                        startMarker = (Marker) baiduMap.addOverlay(startMarkerOptions);
                                        startMarker.setToTop();
                                    }
                                }
                                drawnSegmentCount = currentSegmentOptionsCount;

                                if (currentSegmentTrackPointsLength > 0)
                                {
                                    if (bluePolyline == null)
                                    {
                                        List<LatLng> points = new ArrayList<>();
                                        // A one-point tail is doubled, with two texture indexes,
                                        // so the line has two points.
                                        if (currentSegmentTrackPointsLength == 1)
                                        {
                                            points.add(trackPoints.get(0));
                                            points.add(trackPoints.get(0));
                                            List<Integer> textureIndexes = new ArrayList<>();
                                            textureIndexes.add(0);
                                            textureIndexes.add(0);
                                            blueTrackOptions = new PolylineOptions().width(8).color(0xFF00B3FD).customTextureList(arrowTextures).textureIndex(textureIndexes).dottedLine(true).points(points);
                                        }
                                        else
                                        {
                                            blueTrackOptions = new PolylineOptions().width(8).color(0xFF00B3FD).customTextureList(arrowTextures).textureIndex(textureIndexes).dottedLine(true).points(trackPoints);
                                        }
                                        bluePolyline = (Polyline) baiduMap.addOverlay(blueTrackOptions);

                                        // Yellow link from the last recorded point to the newest
                                        // fix, drawn with texture index 1.
                                        points = new ArrayList<>();
                                        points.add(trackPoints.get(currentSegmentTrackPointsLength - 1));
                                        points.add(currentLatLng);
                                        List<Integer> textureIndexes = new ArrayList<>();
                                        textureIndexes.add(1);
                                        textureIndexes.add(1);

                                        if (yellowPolyline == null)
                                        {
                                            yellowTrackOptions = new PolylineOptions().width(8).color(0xFFFF9E00).customTextureList(arrowTextures).textureIndex(textureIndexes).dottedLine(true).points(points);
                                            yellowPolyline = (Polyline) baiduMap.addOverlay(yellowTrackOptions);
                                        }
                                        else
                                        {
                                            yellowPolyline.setPoints(points);
                                        }

                                        if (startMarker == null && startMarkerOptions != null)
                                        {
                                            startMarker = (Marker) baiduMap.addOverlay(startMarkerOptions);
                                            startMarker.setToTop();
                                        }
                                    }
                                    else
                                    {
                                        if (currentSegmentTrackPointsLength == 1)
                                        {
                                            List<LatLng> points = new ArrayList<>();
                                            points.add(trackPoints.get(0));
                                            points.add(trackPoints.get(0));
                                            bluePolyline.setIndexs(new int[]{0 , 0});
                                            bluePolyline.setPoints(points);
                                        }
                                        else
                                        {
                                            // The indexes are rebuilt from textureIndexes so they
                                            // match trackPoints one for one.
                                            int[] indexs = new int[textureIndexes.size()];
                                            for (int i = 0;i < textureIndexes.size();i++)
                                            {
                                                indexs[i] = textureIndexes.get(i);
                                            }
                                            bluePolyline.setIndexs(indexs);
                                            bluePolyline.setPoints(trackPoints);
                                        }


                                        List<LatLng> points = new ArrayList<>();
                                        points.add(trackPoints.get(currentSegmentTrackPointsLength - 1));
                                        points.add(currentLatLng);
                                        List<Integer> textureIndexes = new ArrayList<>();
                                        textureIndexes.add(1);
                                        textureIndexes.add(1);

                                        if (yellowPolyline == null)
                                        {
                                            yellowTrackOptions = new PolylineOptions().width(8).color(0xFFFF9E00).customTextureList(arrowTextures).textureIndex(textureIndexes).dottedLine(true).points(points);
                                            yellowPolyline = (Polyline) baiduMap.addOverlay(yellowTrackOptions);
                                        }
                                        else
                                        {
                                            yellowPolyline.setPoints(points);
                                        }
                                    }
                                }


                                // Circle, marker, camera and bubble follow the newest fix, after
                                // the track lines.
                                updateLocationOverlay(RealtimeMapFragment.this , currentLatLng , accuracyRadius);
                            }
                            catch (Exception ignored)
                            {
                            }
                        }
                    });
                }


                try
                {
                    // The interrupt from onDestroy ends this sleep early; the exception is
                    // swallowed and the loop then sees stopped.
                    Thread.sleep(intervalMs);
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }


}
