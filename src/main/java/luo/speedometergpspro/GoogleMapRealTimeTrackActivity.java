/*
 * Shows the user's live position on a Google map next to trip readouts for distance, duration,
 * average speed and maximum speed. Location callbacks only store the latest coordinates and
 * accuracy in currentLatLng and accuracy, while updateLocation draws a marker and accuracy circle
 * and moves the camera. The ignoreCameraChange and autoFollow flags work as a pair: each
 * programmatic camera move sets ignoreCameraChange so that onCameraChange swallows it, and any
 * other camera change turns following off until the location marker is tapped. onResume builds the
 * map and the location client and starts a RefreshTimer, which onDestroy stops, but only when the
 * check in onCreate returned 0.
 */
package luo.speedometergpspro;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.a_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import luo.app.App;
import luo.gps.SpeedSource;
import luo.util.TrackRecorder;

public class GoogleMapRealTimeTrackActivity extends BaseMapActivity implements com.google.android.gms.common.c,
  com.google.android.gms.common.d, com.google.android.gms.location.c, OnCameraChangeListener,
  OnMarkerClickListener {
 TextView distanceText;
 TextView durationText;
 TextView avgSpeedText;
 TextView maxSpeedText;

 long startTime;
 private LinearLayout displayDataLayout;
 private LinearLayout mapButtonContainer;

 String[] layerNames;
 
 private static final LocationRequest LOCATION_REQUEST = LocationRequest
   .a().a(1000L) // 1 seconds, in milliseconds
   .b(16L) // 0.016 second
   .a(100);

 // Map objecct
 GoogleMap map;
 private com.google.android.gms.location.a locationClient;
 private ImageButton myLocationButton;
 private ImageButton mapLayerButton;

 private Resources cachedResources;
 /**
  * True until the first fix is drawn, so that fix jumps the camera straight to zoom 15 instead of
  * animating there.
  */
 private boolean firstCameraMove = true;
 LatLng currentLatLng = null;
 boolean autoFollow = true;
 /**
  * Starts true so the camera change caused by initMap's move to (0,0) is absorbed and does not
  * switch off autoFollow.
  */
 private boolean ignoreCameraChange = true;
 Marker pinMarker = null;
 private Marker locationMarker = null;
 /**
  * Controls whether updateLocation writes the speed into the location marker's popup; marker taps
  * toggle it.
  */
 boolean showInfoWindow = true;
 private Circle accuracyCircle = null;
 float accuracy = 10000;
 private RefreshTimer refreshTimer;

 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 DecimalFormat speedFormat = new DecimalFormat();
 
 
 TrackRecorder trackRecorder;
 Polyline trackLine;
 Polyline lastTrackLine;
 List<LatLng> trackPoints;
 PolylineOptions trackLineOptions;
 PolylineOptions lastTrackLineOptions;

 float totalDistance = 0.0F;
 float maxSpeed = 0.0F;
 float avgSpeed = 0.0F;

 /**
  * 1 selects km/h, 2 selects mph and any other value selects knots; onCreate sets it from the
  * intent.
  */
 private int speedUnit = 1;
 /**
  * Multiplies a km/h value into the chosen unit: 1.0, 0.62137 for mph, or 0.53996 for knots.
  */
 float speedFactor = 1.0f;
 private String speedUnitLabel = "km/h";
 private TextView distanceUnitText;
 private TextView avgSpeedUnitText;
 private TextView maxSpeedUnitText;
 /**
  * Set in onCreate, and only 0 lets the layout be inflated, so onResume and onConfigurationChanged
  * check it before touching views or the map.
  */
 private int playServicesStatus = 1;

 private App app;

 private SpeedSource speedSource;

 /**
  * Portrait stacks the readouts and map buttons vertically and landscape puts them in a row; any
  * other orientation value leaves both layouts as they are.
  */
 private void setLayoutOrientation(int orientation) {
  if (orientation == Configuration.ORIENTATION_PORTRAIT) {
   // Change to vertical layout
   displayDataLayout.setOrientation(LinearLayout.VERTICAL);
   mapButtonContainer.setOrientation(LinearLayout.VERTICAL);
  } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
   // Change to horizontal layout
   displayDataLayout.setOrientation(LinearLayout.HORIZONTAL);
   mapButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
  }
 }

 /**
  * The parameters shadow the fields of the same names, so the circle, marker and camera use the
  * values passed in. The map objects are created on the first call and only moved on later calls,
  * which needs map to be non-null.
  */
 final void updateLocation(LatLng currentLatLng, float accuracy) {
  // Update accuracy Circle
  if (accuracyCircle == null) {
   // Circle doesn't exist. Add the circle
   CircleOptions circleOptions = new CircleOptions()
     .center(currentLatLng).radius(accuracy).strokeColor(Color.YELLOW)
     .strokeWidth(2);
   accuracyCircle = map.addCircle(circleOptions);
  } else {
   // Move the circle to the new location
   accuracyCircle.setRadius(accuracy);
   accuracyCircle.setCenter(currentLatLng);
  }

  // Update location marker
  if (locationMarker == null) {
   // Marker doesn't exist then add the marker
   locationMarker = map
     .addMarker(new MarkerOptions()
       .position(currentLatLng)
       .anchor(0.5f, 0.5f)
       .icon(BitmapDescriptorFactory
         .fromBitmap(((BitmapDrawable) getResources()
           .getDrawable(
             R.drawable.blue_location))
           .getBitmap())));
  } else {
   // Move the Marker to the new location
   locationMarker.setPosition(currentLatLng);
  }
  if (showInfoWindow) {
   float currentSpeed = 0.0F;
   if (speedSource.hasSpeed()) {
    // The source speed is treated as metres per second, and times 3.6 gives km/h. For example, 10
    // m/s gives 36 km/h, which is shown in mph as 36 × 0.62137 = 22.37.
    currentSpeed = speedSource.getSpeed() * 3.6F;
   }
   speedFormat.applyPattern("0.00");
   String speedTitle = speedFormat.format(currentSpeed * speedFactor)
     + " " + speedUnitLabel;
   locationMarker.setTitle(speedTitle);
   locationMarker.showInfoWindow();

  }

  // Move the the new position
  if (firstCameraMove) {
   // First camera move. Move instantly
   ignoreCameraChange = true;
   // Setting ignoreCameraChange just before the move makes the resulting onCameraChange consume
   // the flag instead of clearing autoFollow.
   map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,
     15.0f));
   firstCameraMove = false;
  } else {
   if (autoFollow) {
    // Only move the map when followLocation is true.
    ignoreCameraChange = true;
    // After the first fix the camera only animates to new positions while autoFollow is on, so a
    // user pan stops tracking until the location marker is tapped.
    map.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
   }
  }

 }

 /**
  * The name is matched against the localized layer strings, so it must come from the same
  * resources, such as layerNames; a name that matches none of them is only logged.
  */
 private void setMapLayer(String layerName) {
  // Check if map is created successfully or not
  if (!checkMapReady()) {
   return;
  }
  if (layerName.equals(getString(R.string.normal))) {
   map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
  } else if (layerName.equals(getString(R.string.hybrid))) {
   map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
  } else if (layerName.equals(getString(R.string.satellite))) {
   map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
  } else if (layerName.equals(getString(R.string.terrain))) {
   map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
  } else {
   Log.i("LDA", "Error setting layer with name " + layerName);
  }
 }

 /**
  * Runs on every resume but only looks up the fragment's map while map is still null. If no map is
  * available yet, the field stays null and the next resume tries again. The listeners send camera
  * and marker events to this activity.
  */
 private void initMap() {
  if (map == null) {
   map = ((SupportMapFragment) getSupportFragmentManager()
     .findFragmentById(R.id.map)).getMap();
   // Check if map is created successfully or not
   if (map != null) {
    map.setTrafficEnabled(true);
    map.setOnCameraChangeListener(this);
    map.setOnMarkerClickListener(this);
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
      new LatLng(0, 0), 15f));
   }
  }
 }

 /**
  * The client is created once and reused across resumes, with this activity as both callback
  * target.
  */
 private void initLocationClient() {
  if (locationClient == null) {
   locationClient = new com.google.android.gms.location.a(
     getApplicationContext(), this, this);
  }
 }

 /**
  * Shows a short toast when the map is missing, so callers can simply return on false.
  */
 final boolean checkMapReady() {
  boolean mapReady = map != null;
  if (!mapReady)
   Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT)
     .show();
  return mapReady;
 }

 @Override
 public void a() {

 }

 @Override
 public void a(Location location) {
  // Only records the fix here and draws nothing; updateLocation takes these values as its
  // arguments when drawing.
  currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

  accuracy = location.getAccuracy();
 }

 @Override
 public void a(Bundle bundle) {
  // Connected to Google Play Service
  locationClient.a(LOCATION_REQUEST, this);
 }

 @Override
 public void a(a_2 result) {
 }

 /**
  * Each camera change either consumes the one-shot flag set before a programmatic move or is
  * treated as user input.
  */
 public void onCameraChange(CameraPosition position) {
  if (ignoreCameraChange) {
   // Ignore the camera move because it is animated automatically
   ignoreCameraChange = false;
  } else {
   // Map moved by the user. Disable the follow
   autoFollow = false;
  }
  System.out.println("onCameraChange");
 }

 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
  // The views exist only when onCreate inflated the layout, which happens only for status 0.
  // cachedResources reflects the new orientation.
  if (playServicesStatus == 0) {
   setLayoutOrientation(cachedResources.getConfiguration().orientation);
  }

 }

 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  cachedResources = getResources();
  // Check if Google Play Service is installed or not
  playServicesStatus = com.google.android.gms.common.f
    .a(this);
  // A non-zero status shows the dialog returned for it and leaves the layout, recorder and views
  // unset, so onResume and onConfigurationChanged then do nothing.
  if (playServicesStatus != 0) {
   Dialog dialog = com.google.android.gms.common.f
     .a(playServicesStatus, this,
    // request code to fix the error (for startActivityForResult).
    0);
   dialog.show();
  } else {
   setContentView(R.layout.activity_googlemap_real_time_track);

   app = (App) getApplication();
   speedSource = app.getSpeedSource();
   // Get the track record
   trackRecorder = app.getTrackRecorder();
   trackPoints = new ArrayList<LatLng>();
   mapButtonContainer = (LinearLayout) findViewById(R.id.container_map_button);
   layerNames = getResources().getStringArray(R.array.layers_array);

   // Custom map layer button
   mapLayerButton = (ImageButton) findViewById(R.id.map_layer);
   mapLayerButton
     .setOnClickListener(new MapLayerClickListener(this));
   // Custom go my location button
   myLocationButton = (ImageButton) findViewById(R.id.go_mylocation);
   myLocationButton.setOnClickListener(new MyLocationClickListener(this));

   // Get speed Unit
   speedUnit = getIntent().getExtras().getInt("mph_or_kmh");
   String distanceUnit;
   String speedUnit;
   // The local speedUnit shadows the field, so this.speedUnit is the intent extra read above, and
   // the starting intent must carry an extras bundle for that read. Each branch sets the label,
   // factor and unit texts together.
   if (this.speedUnit == 1) {
    speedUnitLabel = "km/h";
    speedFactor = 1.0f;
    distanceUnit = "KM";
    speedUnit = "KM/H";
   } else if (this.speedUnit == 2) {
    speedUnitLabel = "mph";
    speedFactor = 0.62137f;
    distanceUnit = "MI";
    speedUnit = "MPH";
   } else {
    speedUnitLabel = "knot";
    speedFactor = 0.53996f;
    distanceUnit = "N MI";
    speedUnit = "KNOT";
   }
   displayDataLayout = (LinearLayout) findViewById(R.id.displayDataLayout);

   // The layout direction is applied once here, and later rotations go through
   // onConfigurationChanged.
   int orientation = cachedResources
     .getConfiguration().orientation;
   this.setLayoutOrientation(orientation);
   distanceText = (TextView) findViewById(R.id.data_distance);
   // The readouts start as zero placeholders, and the unit labels come from the branch chosen
   // above.
   distanceText.setText("0.000");
   distanceUnitText = (TextView) findViewById(R.id.distance_unit);
   distanceUnitText.setText(distanceUnit);
   durationText = (TextView) findViewById(R.id.data_duration);
   durationText.setText("00:00:00");

   avgSpeedText = (TextView) findViewById(R.id.data_avgspeed);
   avgSpeedText.setText("0.00");
   avgSpeedUnitText = (TextView) findViewById(R.id.avgspeed_unit);
   avgSpeedUnitText.setText(speedUnit);
   maxSpeedText = (TextView) findViewById(R.id.data_maxspeed);
   maxSpeedText.setText("0.00");
   maxSpeedUnitText = (TextView) findViewById(R.id.maxspeed_unit);
   maxSpeedUnitText.setText(speedUnit);

  }
 }

 protected void onDestroy() {
  // Remove the trackline from the map.
  if (trackLine != null) {
   trackLine.remove();
  }
  
  // Clear current tracking points
  if(trackPoints!=null&&(!trackPoints.isEmpty())){
   trackPoints.clear();
  }
  if(refreshTimer!=null){
   // Sets the timer's stopped flag and drops the reference, so a later onResume would build a
   // fresh timer.
   refreshTimer.stopped=true;
   refreshTimer=null;
  }
  
  super.onDestroy();
 }

 public boolean onMarkerClick(Marker marker) {

  // Tapping the pin hides the speed popup on later updates and stops following. The false returned
  // below keeps the map's default marker behaviour for the pin.
  if (marker.equals(pinMarker)) {
   // Set PinMarker To be hide infoWindow
   showInfoWindow = false;
   // Turn off auto follow so the map won't move back to the
   // the user location marker
   autoFollow = false;

  } else if (marker.equals(locationMarker)) {
   // Tapping the blue location marker restores the popup and following, and the next update
   // re-centres the camera.
   showInfoWindow = true;
   autoFollow = true;
   // Handled here, so no default camera move is read as a user pan.
   marker.showInfoWindow();
   return true;
  }
  return false;
 }

 public void onPause() {
  super.onPause();
  // locationClient exists only after onResume ran with status 0.
  if (locationClient != null) {
   locationClient.b();
  }
 }

 protected void onResume() {
  super.onResume();
  if (playServicesStatus == 0) {
   initMap();
   initLocationClient();
   // initLocationClient guarantees a non-null client here.
   locationClient.a();
   // Init time refresh timer
   if (refreshTimer == null) {
    // The timer is created with 1000 and started only when none exists, so repeated resumes do not
    // start a second one.
    refreshTimer = new RefreshTimer(this, 1000);
    refreshTimer.start();
   }

  }
 }

}
