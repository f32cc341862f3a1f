/*
 * Shows one recorded track on a Google map together with its summary figures. onCreate first
 * checks Play services; on failure it only shows the error dialog and builds no layout, which is
 * why later callbacks test playServicesStatus. On success it shows a spinner, requests the map
 * asynchronously, reads the track row for the id in the intent extras, converts units and fills
 * the labels. When onMapReady stores googleMap, LoadTrackThread parses the GPX file with
 * TrackParser as the SAX handler off the main thread. It then posts to the UI thread to draw the
 * start and end markers and a red polyline, and dismisses the spinner.
 */
package luo.speedometergps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import app.backup.DatabaseManager;
import luo.customview.ToastHelper;
import luo.n.FileUtils;
import luo.n.TrackParser;
import luo.speedometergpspro.R;

public class TrackLineActivity extends GoogleMapBaseActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private TextView distanceView, distanceUnitView, durationView,
            avgSpeedView, avgSpeedUnitView, maxSpeedView, maxSpeedUnitView;
    private Resources resources;
    private LinearLayout mapButtonContainer, displayDataLayout;
    private ImageButton mapLayerButton, vehicleImageButton;

    /**
     * fileSaveFolder and gpxFileName are appended to FileUtils.getBaseDir() to form the GPX file
     * path.
     */
    private String gpxFileName, fileSaveFolder, startSnippet, endSnippet;
    private String[] mapLayerNames;
    private String distanceText, maxSpeedText, avgSpeedText;
    private String durationText, trackId, vehicleType;
    private float distance, maxSpeed, avgSpeed;
    private ProgressDialog loadingDialog;
    private List<LatLng> trackPoints;
    private TrackParser trackParser = new TrackParser();
    private GoogleMap googleMap;
    private Polyline trackLine;
    private Marker startMarker, endMarker;
    private LoadTrackThread loadThread;
    /**
     * 2 selects miles and 3 nautical miles; 1 or any other value keeps kilometres.
     */
    private int unitMode = 1;
    /**
     * One shared formatter whose pattern is switched between three decimals for distance and two
     * for speeds.
     */
    private DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * Stays SERVICE_MISSING until onCreate asks; the layout and views exist only when it is
     * SUCCESS.
     */
    private int playServicesStatus = ConnectionResult.SERVICE_MISSING;

    /**
     * Started only from onMapReady, so googleMap is already set when its UI runnable runs.
     */
    class LoadTrackThread extends Thread {
        public LoadTrackThread() {

        }

        @Override
        public void run() {
            FileInputStream stream = null;
            // The stream is opened only if the file exists; with a missing or unopenable file,
            // stream stays null, parsing is skipped and the parser's results are read as they are.
            if (FileUtils.exists(FileUtils.getBaseDir() + fileSaveFolder + gpxFileName)) {
                System.out.println("read from xml");
                try {
                    stream = FileUtils.openStream(FileUtils.getBaseDir() + fileSaveFolder + gpxFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("read from xml error");
                }
            }
            if (null != stream) {
                try {
                    // The SAX parser feeds the file's events into trackParser, which collects the
                    // points and the start and end descriptions read just below; a parse exception
                    // is caught and those results are still read.
                    SAXParserFactory.newInstance().newSAXParser()
                            .parse(stream, trackParser);
                    stream.close();
                } catch (Exception e) {
                }
            }

            // These fields are written on the worker thread and then read by the runnable posted
            // to the UI thread.
            trackPoints = trackParser.getTrackPoints();
            startSnippet = trackParser.getStartDescription();
            endSnippet = trackParser.getEndDescription();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null list draws nothing and shows no toast, while an empty list
                        // reaches the else branch and shows "No Points".
                        if (trackPoints == null) {
                            return;
                        }
                        // isMapReady also shows the map-not-ready toast when googleMap is null.
                        if (trackPoints.size() > 0 && isMapReady()) {
                            LatLng pointStart = trackPoints.get(0);
                            // The last point is the end; with a single point both markers sit on
                            // the same position.
                            LatLng pointEnd = trackPoints.get(trackPoints.size() - 1);

                            startMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(pointStart)
                                    .title(getResources().getString(R.string.startPoint))
                                    .snippet(startSnippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                            endMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(pointEnd)
                                    .title(getResources().getString(R.string.endPoint))
                                    .snippet(endSnippet));
                            //move to start point
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointStart, 15));
                            //change polyline color and width
                            PolylineOptions options = new PolylineOptions();
                            // geodesic makes each segment follow a great-circle arc instead of a
                            // straight line on the screen projection.
                            options.addAll(trackPoints).width(5).color(Color.RED).geodesic(true);
                            trackLine = googleMap.addPolyline(options);
                            // The button is shown only when a first point exists, because its
                            // click centres on trackPoints.get(0).
                            vehicleImageButton.setVisibility(View.VISIBLE);
                        } else {
                            ToastHelper.show(TrackLineActivity.this, "No Points",
                                    Toast.LENGTH_SHORT);
                            vehicleImageButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // The spinner is dismissed as soon as the drawing runnable has been posted, not after
            // it has run.
            loadingDialog.dismiss();
        }
    }

    /**
     * Portrait stacks both layouts vertically and landscape lays them out side by side; any other
     * orientation value leaves them as they are.
     */
    private void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayDataLayout.setOrientation(LinearLayout.VERTICAL);
            mapButtonContainer.setOrientation(LinearLayout.VERTICAL);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayDataLayout.setOrientation(LinearLayout.HORIZONTAL);
            mapButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * The name is compared with localized resource strings, so only those four names change the
     * map type; any other name is just logged.
     */
    private void setMapLayer(String layerName) {
        if (!isMapReady())
            return;

        if (layerName.equals(getString(R.string.normal))) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (layerName.equals(getString(R.string.hybrid))) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (layerName.equals(getString(R.string.satellite))) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (layerName.equals(getString(R.string.terrain))) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else {
            Log.i("LDA", "Error setting layer with name " + layerName);
        }
    }

    /**
     * Besides returning the result, a null map also shows a toast, so each caller that fails this
     * check notifies the user.
     */
    private boolean isMapReady() {
        if (googleMap == null) {
            ToastHelper.show(TrackLineActivity.this, R.string.map_not_ready, Toast.LENGTH_SHORT);

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The views exist only if Play services were available in onCreate; the orientation is
        // read from the resources' current configuration.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            int orientation = this.resources.getConfiguration().orientation;
            applyOrientation(orientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The status is stored because onConfigurationChanged and onResume test it later.
        playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // With request code 0 the error dialog is shown and the activity stays open without
            // any content view.
            googleApiAvailability.getErrorDialog(this, playServicesStatus, 0).show();
        } else {
            setContentView(R.layout.activity_track_line_in_map);

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(resources.getString(R.string.loading));
            loadingDialog.setCancelable(false);
            // The spinner cannot be cancelled; only LoadTrackThread dismisses it, after
            // onMapReady.
            loadingDialog.show();

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called later with the map, which starts loading the track.
            mapFragment.getMapAsync(this);


            mapLayerNames = getResources().getStringArray(R.array.layers_array);// return resource string array
            mapLayerButton = (ImageButton) findViewById(R.id.map_layer);
            mapLayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TrackLineActivity.this);
                    builder.setItems(mapLayerNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setMapLayer(mapLayerNames[which]);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            mapButtonContainer = (LinearLayout) findViewById(R.id.container_map_button);
            // Hidden until onMapReady makes it visible, so the layer button cannot be used before
            // a map exists.
            mapButtonContainer.setVisibility(View.GONE);

            vehicleImageButton = (ImageButton) findViewById(R.id.track_line_vehicle_image);
            vehicleImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animates the camera back to the track's first point.
                    googleMap.animateCamera(
                            CameraUpdateFactory.newLatLng(trackPoints.get(0)));
                }

            });

            Bundle bundle = getIntent().getExtras();
            trackId = bundle.getString("id");
            gpxFileName = bundle.getString("gpxFileName");
            fileSaveFolder = bundle.getString("fileSaveFloder");
            // Bundle.getInt returns 0 when the key is absent, and 0 falls through to kilometres.
            unitMode = bundle.getInt("mph_or_kmh");

            // These defaults remain for unitMode 1 and for any value other than 2 or 3.
            String distanceUnit = "KM";
            String speedUnit = "KM/H";

            displayDataLayout = (LinearLayout) findViewById(R.id.displayDataLayout);
            int orientation = resources.getConfiguration().orientation;
            applyOrientation(orientation);

            DatabaseManager dbManager = DatabaseManager.getInstance();
            SQLiteDatabase db = dbManager.openDatabase(TrackLineActivity.class.getSimpleName());
            // Selects the row by _id, and only the first row of the result is read.
            Cursor cursor = db.query("track",
                    new String[]{
                            "_id",
                            "vehicle",
                            "start_time",
                            "end_time",
                            "time_elapased",
                            "distance",
                            "max_speed",
                            "avg_speed"
                    },
                    "_id=?", new String[]{trackId},
                    null, null, "_id desc");
            // With no matching row, vehicleType stays null and the layout's default image is kept.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                vehicleType = cursor.getString(cursor
                        .getColumnIndex("vehicle"));
                durationText = cursor.getString(cursor
                        .getColumnIndex("time_elapased"));
                distance = cursor
                        .getFloat((cursor
                                .getColumnIndex("distance")));
                maxSpeed = cursor.getFloat(cursor
                        .getColumnIndex("max_speed"));
                avgSpeed = cursor.getFloat(cursor
                        .getColumnIndex("avg_speed"));

                if (unitMode == 2) {//mph
                    // Stored values are in kilometres. For example, 10 km becomes 10 × 0.62137 =
                    // 6.2137, shown as "6.214" MI. The elapsed-time text is not converted.
                    distance = distance * 0.62137F;
                    maxSpeed = maxSpeed * 0.62137F;
                    avgSpeed = avgSpeed * 0.62137F;
                    distanceUnit = "MI";
                    speedUnit = "MPH";
                } else if (unitMode == 3) {//knots
                    // For example, 10 km becomes 10 × 0.53996 = 5.3996, shown as "5.400".
                    distance = distance * 0.53996F;
                    maxSpeed = maxSpeed * 0.53996F;
                    avgSpeed = avgSpeed * 0.53996F;
                    distanceUnit = "N MI";
                    speedUnit = "KONT";
                }

                // For example, a distance of 12.3456 is shown as "12.346", and a speed of 45.678
                // as "45.68".
                decimalFormat.applyPattern("0.000");
                distanceText = decimalFormat.format(distance);
                decimalFormat.applyPattern("0.00");
                maxSpeedText = decimalFormat.format(maxSpeed);
                avgSpeedText = decimalFormat.format(avgSpeed);
            }
            cursor.close();
            dbManager.closeDatabase(TrackLineActivity.class.getSimpleName());

            // The constant is compared first, so a null vehicleType matches no branch and does not
            // throw.
            if ("car".equals(vehicleType)) {
                vehicleImageButton.setImageResource(R.drawable.track_drive_gray);
            } else if ("bike".equals(vehicleType)) {
                vehicleImageButton.setImageResource(R.drawable.track_bike_gray);
            } else if ("walk".equals(vehicleType)) {
                vehicleImageButton.setImageResource(R.drawable.track_walk_gray);
            } else if ("boat".equals(vehicleType)) {
                vehicleImageButton.setImageResource(R.drawable.track_boat_gray);
            } else if ("plane".equals(vehicleType)) {
                vehicleImageButton.setImageResource(R.drawable.track_airplane_gray);
            }
            vehicleImageButton.invalidate();

            distanceView = (TextView) findViewById(R.id.data_distance);
            distanceView.setText(distanceText);
            distanceUnitView = (TextView) findViewById(R.id.distance_unit);
            distanceUnitView.setText(distanceUnit);

            durationView = (TextView) findViewById(R.id.data_duration);
            durationView.setText(durationText);

            avgSpeedView = (TextView) findViewById(R.id.data_avgspeed);
            avgSpeedView.setText(avgSpeedText);
            avgSpeedUnitView = (TextView) findViewById(R.id.avgspeed_unit);
            avgSpeedUnitView.setText(speedUnit);
            maxSpeedView = (TextView) findViewById(R.id.data_maxspeed);
            maxSpeedView.setText(maxSpeedText);
            maxSpeedUnitView = (TextView) findViewById(R.id.maxspeed_unit);
            maxSpeedUnitView.setText(speedUnit);
        }
    }

    @Override
    protected void onDestroy() {
        // Takes the drawn polyline off the map if one was added.
        if (trackLine != null)
            trackLine.remove();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Set on the main thread before the loader starts, so the loader's drawing runnable finds
        // a non-null map.
        googleMap = map;
        googleMap.setOnMarkerClickListener(this);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        mapButtonContainer.setVisibility(View.VISIBLE);

        // Each call to onMapReady starts a new loader thread.
        loadThread = new LoadTrackThread();
        loadThread.start();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Makes the start or end marker bounce into position when it is clicked.
        if (marker.equals(startMarker) || marker.equals(endMarker)) {
            // Frames are posted on this handler about every 16 ms until the animation ends.
            final Handler handler = new Handler();
            final long startTime = SystemClock.uptimeMillis();
            final long duration = 1500;

            final Interpolator interpolator = new BounceInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // t runs from 0 at the click to 1 at 1500 ms; at 750 ms t is 0.5. The anchor's
                    // y value is 1 + 2 × (1 − v): it starts at 3, so the icon is drawn two icon
                    // heights above its point, and bounces down to 1, with the icon's bottom on
                    // the point. remaining is clamped at 0, so the loop stops once v reaches 1.
                    float t = elapsed / (float) duration;
                    float v = interpolator.getInterpolation(t);
                    float remaining = Math.max(1 - v, 0);
                    marker.setAnchor(0.5f, 1 + 2 * remaining);

                    // Repeat until we are done.
                    if (remaining > 0.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
            // Returning false keeps the default behaviour (the camera centres
            // the marker and its info window opens, if it has one).
            return false;
        }
        // Clicks on any other marker also keep the default behaviour.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playServicesStatus == ConnectionResult.SUCCESS) {
        }
    }
}
