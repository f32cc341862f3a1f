/*
 * Shows a live GPS track on a Google Map, with distance, duration, average and maximum speed in
 * the unit picked by the launching intent. Location callbacks and the orientation sensor only
 * store the latest position, accuracy and bearing in fields. A background RefreshThread copies new
 * points from the app's shared TrackData into trackPoints once per interval. It then posts a UI
 * runnable that redraws the lines, markers and accuracy circle and refreshes the figures. The map
 * arrives asynchronously, so drawing waits until onMapReady sets it. All setup is skipped when
 * Play Services is unavailable.
 */
package luo.speedometergps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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

import luo.app.App;
import luo.customview.MapContainerLayout;
import luo.e.GpsMonitor;
import luo.m.OrientationSensor;
import luo.m.OrientationSensor.OrientationListener;
import luo.n.NumberUtils;
import luo.n.TrackData;
import luo.speedometergpspro.R;

/** Activity shows a realtime track on a Google Map.
 */
// ACTIVITY -> GoogleMapBaseActivity
public class GoogleMapRealTimeTrackActivity 
	extends GoogleMapBaseActivity
	implements GoogleApiClient.ConnectionCallbacks, 
				GoogleApiClient.OnConnectionFailedListener, 
				com.google.android.gms.location.LocationListener,
				GoogleMap.OnMarkerClickListener,
				OnMapReadyCallback,
				OrientationListener
{
	/**
	 * Application object from getApplication(); it supplies the shared GPS monitor and the track
	 * data.
	 */
	private App app2;
	private Resources resources;
	private GpsMonitor speedProvider;
	private OrientationSensor orientationSensor;
	private GoogleMap map = null;
	private MapContainerLayout mapContainer;

	/**
	 * The track is drawn as a pair of lines: a wider black outline under a narrower colored line.
	 * Both are created together on the first refresh that has points.
	 */
	private Polyline outlineTrack = null, colorTrack = null;
	/**
	 * Two-point lines from the last recorded track point to the latest fix, again black under
	 * colored, so the gap since the last stored point stays drawn.
	 */
	private Polyline linkLineBlack = null, linkLineYellow = null;
	
	// Track points shown on the map.
	private List<LatLng> trackPoints;
	/**
	 * Shared recording whose point list is the source that trackPoints copies from on each
	 * refresh.
	 */
	private TrackData trackData;
	private RefreshThread refreshThread;
	private ImageView layerButton, myLocationButton;
	private LinearLayout bottomButtons;
	private LinearLayout displayDataLayout;
	private String[] layerNames;
	/**
	 * firstMove makes the first position update zoom in instead of panning. autoCamera makes later
	 * updates follow the position; map gestures or a tap on the start marker clear it.
	 * showInfoWindow controls whether the current marker shows its speed title.
	 */
	private boolean firstMove = true, autoCamera = true, showInfoWindow = true;
	private LatLng currentLocation = null;
	private Marker startMarker = null;
	private Marker currentMarker = null, directionMarker = null;
	private Circle accuracyCircle = null;
	/**
	 * Horizontal accuracy of the latest fix in metres, passed as the circle radius.
	 */
	private float accuracy = 10000;
	private TextView distanceText, durationText, avgSpeedText, maxSpeedText;
	private TextView distanceUnitText, avgSpeedUnitText, maxSpeedUnitText;
	/**
	 * One formatter serves both the marker title and the figures, so its pattern is set again
	 * before each use ("0.00" or "0.000").
	 */
	private DecimalFormat formatter = new DecimalFormat();
	private float distanceKm = 0.0f, avgSpeed = 0.0f, maxSpeed = 0.0f;
	private long duration;
	/**
	 * Unit code from the intent: 1 is km/h, 2 is mph, anything else is knots. unitFactor converts
	 * a km-based value into that unit.
	 */
	private int units = 1;
	private float unitFactor = 1.0f;
	private String unitLabel = "km/h";
    /**
     * Holds SERVICE_MISSING until onCreate checks availability. Views and sensors are set up only
     * on SUCCESS, so callers test this value first.
     */
    private int playServicesStatus = ConnectionResult.SERVICE_MISSING;
	private GoogleApiClient apiClient;
	/**
	 * Keeps location updates from being requested or removed twice.
	 */
	private boolean locationUpdatesActive = false;
	/**
	 * Rotation in degrees for the direction marker. The orientation sensor feeds it when
	 * available; otherwise onLocationChanged does.
	 */
	private float bearing = 0;
	private LocationRequest locationRequest = null;
	
	/* (non-Javadoc)
	 * @see luo.m.OrientationSensor.OrientationListener#onAzimuthChanged(float)
	 */
	@Override
	public void onAzimuthChanged(float newAzimuth)
	{
		// Only stores the value; the direction marker picks it up on the next refresh.
		bearing = newAzimuth;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The layouts that applyOrientation changes exist only when setup ran, so a failed Play
		// Services check skips this call.
		if( playServicesStatus == ConnectionResult.SUCCESS )
		{
			applyOrientation( resources.getConfiguration().orientation );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnected(android.os.Bundle)
	 */
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		// Location updates need a connected client, so they are requested only from here.
		startLocationUpdates();
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnectionSuspended(int)
	 */
	@Override
	public void onConnectionSuspended(int cause) 
	{
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		resources = getResources();
		
		//检查Google Play Services版本
		GoogleApiAvailability gai = GoogleApiAvailability.getInstance();
		playServicesStatus = gai.isGooglePlayServicesAvailable(this);
		if( playServicesStatus != ConnectionResult.SUCCESS ) 
		{
			// Only the error dialog is shown on this path. None of the views, sensors or the API
			// client below are created, so later callbacks check the status or test for null.
			Dialog dialog = gai.getErrorDialog(this, playServicesStatus, 0);
			dialog.show();
		}
		else
		{
			orientationSensor = new OrientationSensor( this );
			orientationSensor.setListener( this );
			
			// Asks for high-accuracy fixes once per second; startLocationUpdates uses this request
			// after the client connects.
			locationRequest = LocationRequest.create()
			        .setInterval(1000)	//Set the desired interval for active location updates, in milliseconds.
			        .setFastestInterval( 1000 )	//Explicitly set the fastest interval for your app.
			        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);	//Set priority
			apiClient = new GoogleApiClient.Builder( this )
				.addConnectionCallbacks( this )
				.addOnConnectionFailedListener( this )
				.addApi(LocationServices.API)
				.build();

			//加载界面布局
			setContentView(R.layout.activity_googlemap_real_time_track);

			app2 = (App) getApplication();
			//获取当前运动定位监听器
			speedProvider = app2.getGpsMonitor();
			//获取当前轨迹
			trackData = app2.getTrackData();
			
			//Used to store previous tracking points
			trackPoints = new ArrayList<LatLng>();
			
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			// The map is delivered later to onMapReady. Until then map is null and the refresh
			// thread skips drawing.
			mapFragment.getMapAsync( this );
			
			//Look if the user interacts with map and change the automatic position following policy of the camera
			mapContainer = (MapContainerLayout) findViewById(R.id.map_container);
			// Any user gesture on the map stops the camera from following the position. Tapping
			// the my-location button or the current marker turns following back on.
			mapContainer.setUpdateMapAfterUserInterectionListener( new MapContainerLayout.OnUserInteractionListener() 
			{
				@Override
				public void onUserInteraction() 
				{
					autoCamera = false;
				}
			});
			
			//Display a layer chooser
			layerNames = getResources().getStringArray( R.array.layers_array );
			layerButton	= (ImageView) findViewById(R.id.map_layer);
			layerButton.setOnClickListener( new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					//Build a AlertDialog
					AlertDialog.Builder builder = new AlertDialog.Builder(GoogleMapRealTimeTrackActivity.this);
					builder.setItems( layerNames, new DialogInterface.OnClickListener() 
					{
					    @Override
					    public void onClick( DialogInterface dialog, int which ) 
					    {
					    	// The dialog items are the layerNames array itself, so which indexes
					    	// it directly, and setMapLayer matches the chosen name.
					    	setMapLayer( layerNames[which] );
					    }
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});

			bottomButtons = (LinearLayout) findViewById(R.id.container_map_button);
			// 等地图加载好后再显示
			bottomButtons.setVisibility( View.GONE );
			
			myLocationButton = (ImageView) findViewById(R.id.go_mylocation);
			myLocationButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Prefers the live fix and falls back to the last recorded point; with neither
					// it does nothing. map is set here because the buttons only appear in
					// onMapReady.
					if( currentLocation != null )
					{
						map.animateCamera( CameraUpdateFactory.newLatLng(currentLocation) );
						autoCamera = true;
						showInfoWindow = true;
					}
					else
					{
						int tracksize = trackPoints.size();
						if( tracksize > 0 )
						{
							map.animateCamera( CameraUpdateFactory.newLatLng(trackPoints.get(tracksize-1)) );
							autoCamera = true;
							showInfoWindow = true;
						}
					}
				}
			});
			
			//获取显示速度的单位类型信息
			Intent i = getIntent();
			Bundle extras = i.getExtras();
			// Example: code 2 sets unitFactor to 0.62137, so a 10 km distance shows as 6.214 MI.
			units = extras.getInt( "mph_or_kmh" );
			String distUnitLabel = null, speedUnitLabel = null;
			if( units == 1 )
			{
				this.unitFactor = 1.0f;
				this.unitLabel = "km/h";
				distUnitLabel = "KM";
				speedUnitLabel = "KM/H";
			}
			else if( units == 2 )
			{
				this.unitFactor = 0.62137f;
				this.unitLabel = "mph";
				distUnitLabel = "MI";
				speedUnitLabel = "MPH";
			}
			else
			{
				// Any code other than 1 or 2, including the 0 that getInt returns for a missing
				// key, falls through to nautical units.
				this.unitFactor = 0.53996f;
				this.unitLabel = "knot";
				distUnitLabel = "N MI";
				speedUnitLabel = "KNOT";
			}
			
			displayDataLayout = (LinearLayout) findViewById(R.id.displayDataLayout);
			// Must run after displayDataLayout and bottomButtons are looked up, because it sets
			// their orientation.
			applyOrientation( resources.getConfiguration().orientation );
			// 设置显示距离、总时长、平均速度、最高速度和单位
			distanceText = (TextView) findViewById(R.id.data_distance);
			// Placeholder figures, replaced by the first refresh tick once the map is ready.
			distanceText.setText( String.valueOf("0.000") );
			distanceUnitText = (TextView) findViewById(R.id.distance_unit);
			distanceUnitText.setText( distUnitLabel );
			durationText = (TextView) findViewById(R.id.data_duration);
			durationText.setText( String.valueOf("00:00:00") );
			avgSpeedText = (TextView) findViewById(R.id.data_avgspeed);
			avgSpeedText.setText( String.valueOf("0.00") );
			avgSpeedUnitText = (TextView) findViewById(R.id.avgspeed_unit);
			avgSpeedUnitText.setText( speedUnitLabel );
			maxSpeedText = (TextView) findViewById(R.id.data_maxspeed);
			maxSpeedText.setText( String.valueOf("0.00") );
			maxSpeedUnitText = (TextView) findViewById(R.id.maxspeed_unit);
			maxSpeedUnitText.setText( speedUnitLabel );
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() 
	{
		// Takes the overlays off the map and drops the references before the activity goes away.
		if( linkLineBlack != null )
		{
			linkLineBlack.remove();
			linkLineBlack = null;
		}

		if( linkLineYellow != null )
		{
			linkLineYellow.remove();
			linkLineYellow = null;
		}

		if( outlineTrack != null )
		{
			outlineTrack.remove();
			outlineTrack = null;
		}

		if( colorTrack != null )
		{
			colorTrack.remove();
			colorTrack = null;
		}

		if( trackPoints != null && trackPoints.isEmpty() == false )
		{
			trackPoints.clear();
			trackPoints = null;
		}

		// The thread checks this flag only between passes, so it may run one more pass. It also
		// stops when it finds trackPoints null.
		if( refreshThread != null )
		{
			refreshThread.stopRequested = true;
			refreshThread = null;
		}

		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gms.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location currentLocation ) 
	{
        // Only stores the values; the next refresh tick reads them and draws.
        this.currentLocation = new LatLng( currentLocation.getLatitude(), currentLocation.getLongitude() );
        accuracy = currentLocation.getAccuracy();
        // The compass bearing wins when the sensor exists. Otherwise the GPS monitor's bearing is
        // used, and the raw fix's bearing only when the monitor reports invalid.
        if( orientationSensor.isAvailable() == false )
		{
	        if( speedProvider.isValid() )
	        {
	        	bearing = speedProvider.getBearing();
	        }
	        else
	        {
	        	bearing = currentLocation.getBearing();
	        }
		}
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.OnMapReadyCallback#onMapReady(com.google.android.gms.maps.GoogleMap)
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		map = googleMap;
		map.setOnMarkerClickListener( this );
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		// The buttons become visible only now, so their handlers can rely on map being set.
		bottomButtons.setVisibility( View.VISIBLE );
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerClickListener#onMarkerClick(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public boolean onMarkerClick(Marker marker) 
	{
	    // Tapping the start marker stops camera following and stops the current marker from
	    // showing its title on each tick. Tapping the current marker turns both back on.
	    if( marker.equals( startMarker ) ) 
	    {
	        showInfoWindow = false;
	        autoCamera = false;
	    }
	    else if( marker.equals( currentMarker ) ) 
        {
	        showInfoWindow = true;
	        autoCamera = true;
	        
        } 

	    System.out.println("onMarkerClick autoCameraLocation=" + autoCamera);
	    
	    // Returning false keeps the map's default marker behaviour of moving the camera to the
	    // marker and opening its info window.
	    return false;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//Start the thread that refresh the track on the map.
		if( playServicesStatus == ConnectionResult.SUCCESS )
		{
			// The thread survives pause and resume and is replaced only after onDestroy clears it,
			// so this creates at most one per activity instance.
			if( refreshThread == null )
			{
				refreshThread = new RefreshThread( 1000 );
				refreshThread.start();
			}
		}
	}

	@Override
	protected void onStart()
	{
		// apiClient and orientationSensor are null when Play Services was unavailable, so both
		// steps are guarded.
		if( apiClient != null )
		{
			apiClient.connect();
		}
	    if( orientationSensor != null )
		{
			orientationSensor.start();
		}
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		if( apiClient != null )
		{
			// Updates are removed while the client is still connected, before it disconnects.
			stopLocationUpdates();
			apiClient.disconnect();
		}
	    if( orientationSensor != null )
		{
			orientationSensor.stop();
		}
	    super.onStop();
	}
	
	/****************************************************************
	 * PRIVATE METHODS                                               
	 ****************************************************************/
	private void applyOrientation( int orientation )
	{
		// Any other orientation value leaves both layouts unchanged.
		if( orientation == Configuration.ORIENTATION_PORTRAIT )
		{
			displayDataLayout.setOrientation( LinearLayout.VERTICAL );
			bottomButtons.setOrientation( LinearLayout.VERTICAL );
		}
		else if( orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			displayDataLayout.setOrientation( LinearLayout.HORIZONTAL );
			bottomButtons.setOrientation( LinearLayout.HORIZONTAL );
		}
	}
	
	/**
	 * On the first call, creates the accuracy circle, the position dot and the direction pointer;
	 * later calls move them. It runs on the UI thread from the refresh runnable and needs map to
	 * be set.
	 */
	private void updateCurrentPosition( LatLng newCurrentLocation, float accuracy ) 
	{
		/**
		 * Add circle to show the accuracy of location. 
		 */
		if( accuracyCircle == null ) 
		{
			CircleOptions options = new CircleOptions()
					.center( newCurrentLocation )
					.radius( accuracy )
					.fillColor(Color.argb(10, 0, 0, 255) )
					.strokeWidth( 0.0f );
			accuracyCircle = map.addCircle(options);
		}
		else 
		{
			// The setters are called only when a value differs, which skips map updates when
			// nothing changed.
			if( accuracyCircle.getCenter().latitude != newCurrentLocation.latitude
				|| accuracyCircle.getCenter().longitude != newCurrentLocation.longitude )
			{
				accuracyCircle.setCenter( newCurrentLocation );
			}
			if( accuracyCircle.getRadius() != accuracy )
			{
				accuracyCircle.setRadius( accuracy );
			}
		}

		/**
		 * Add a new current marker to the map, or update its position if it already exists.
		 */
		if( currentMarker == null ) 
		{
			// The dot and the pointer are created together, so directionMarker is non-null
			// whenever currentMarker is.
			currentMarker = map.addMarker( new MarkerOptions().position(newCurrentLocation)
							.anchor(0.5f, 0.5f)
							.flat( true )
							.icon( BitmapDescriptorFactory.fromBitmap(
												((BitmapDrawable)getResources().getDrawable(R.drawable.new_blue_dot)).getBitmap() 
											) 
								) 
				);
			directionMarker = map.addMarker( new MarkerOptions()
							.position( newCurrentLocation )
							.anchor(0.5f, 0.5f)
							.rotation( bearing )
							.flat( true )
							.icon( BitmapDescriptorFactory.fromBitmap(
										((BitmapDrawable)getResources().getDrawable(R.drawable.new_direction_pointer)).getBitmap() 
									) 
								) 
				);
		}
		else 
		{
			currentMarker.setPosition( newCurrentLocation );
			directionMarker.setPosition( newCurrentLocation );
			directionMarker.setRotation( bearing );
		}

		if( showInfoWindow == true )
		{
			// Example: a monitor speed of 10 times 3.6 is 36 km/h. With miles selected, 36 ×
			// 0.62137 gives a title of "22.37 mph". An invalid monitor shows 0.00.
			float localSpeed = 0.0f;
			if( speedProvider.isValid() )
			{
				localSpeed = speedProvider.getSpeed() * 3.6f;
			}
	        formatter.applyPattern( "0.00" );
	        currentMarker.setTitle( formatter.format(localSpeed*unitFactor) + " " + unitLabel );
	        currentMarker.showInfoWindow();
		}

		/**
		 * Move the camera: As this is the first time location is updated, zoom towards the
		 * marker.
		 */
		if( firstMove == true ) 
		{
			map.moveCamera( CameraUpdateFactory.newLatLngZoom(newCurrentLocation, 15));
			firstMove = false;
		}
		else if( autoCamera == true )
		{
			// After the first zoom, the camera only pans to keep the position centred, and only
			// while following is on.
			map.animateCamera( CameraUpdateFactory.newLatLng( newCurrentLocation ) );
		}
	}

	private void setMapLayer( String layerName ) 
	{
		if( map == null )
		{
			return;
		}

		// Compares against the localized strings, the same resources that fill layerNames. An
		// unmatched name is only logged.
		if( layerName.equals( getString(R.string.normal) ) ) 
		{
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		else if( layerName.equals( getString(R.string.hybrid) ) ) 
		{
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
		else if( layerName.equals( getString(R.string.satellite) ) ) 
		{
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
		else if( layerName.equals( getString(R.string.terrain) ) ) 
		{
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}
		else 
		{
			Log.i("LDA", "Error setting layer with name " + layerName);
		}
	}

	protected void stopLocationUpdates()
	{
		if( locationUpdatesActive == true )
		{
			//removeLocationUpdates
			LocationServices.FusedLocationApi.removeLocationUpdates( apiClient, this );
			locationUpdatesActive = false;
		}
	}

	protected void startLocationUpdates()
	{
		// Returns without requesting updates when neither location permission is granted. No fixes
		// then arrive, and the map shows only recorded points.
		if( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION) 
				!= PackageManager.PERMISSION_GRANTED 
				&& ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// 权限没有授予
			return;
		}
		
		if( locationUpdatesActive == false )
		{
			//requestLocationUpdates
			LocationServices.FusedLocationApi.requestLocationUpdates( apiClient, locationRequest, this );
			locationUpdatesActive = true;
		}
	}

	/****************************************************************
	 * INNER CLASS                                              
	 ****************************************************************/
	class RefreshThread extends Thread
	{
		/**
		 * Set by onDestroy on the UI thread and read by this loop between passes.
		 */
		public boolean stopRequested = false;
		private int interval = 1000;

		public RefreshThread( int interval )
		{
			this.interval = interval;
		}

		@Override
		public void run() 
		{
			System.out.println("GoogleMapRealTimeTrackActivity:ThreadRefreshLine:thread start");
			while( !stopRequested ) 
			{
			    // Copies only the points beyond those already shown. Example: 5 recorded and 3
			    // shown adds indexes 3 and 4.
			    int realSize = trackData.getPoints().size();
			    List<LatLng> shownPoints = trackPoints;
			    // onDestroy sets trackPoints to null, which ends the loop.
			    if( shownPoints == null )
			    {
			    	break;
			    }
			    int showSize = shownPoints.size();
			    //If tracking point changes, refresh the display
			    if( realSize > 0 && realSize > showSize ) 
			    {
					for( int i = 0; i < realSize - showSize; ++i ) 
			    	{
			    		shownPoints.add( trackData.getPoints().get(i+showSize).latLng );
			    	}	
			    }

				if( map != null ) 
				{
					// All map and view work is posted to the UI thread; this thread only collects
					// points and sleeps.
					runOnUiThread( new Runnable() 
					{
					    @Override
					    public void run()
					    {
					    	try 
					    	{
						    	//If there are enough tracking points to draw a line
					            int size = trackPoints.size();
								if( size > 0 ) 
								{
									// The first drawing pass that has points creates both track
									// lines, the link lines and the start marker. Later passes
									// only replace the points.
									if( outlineTrack == null ) 
									{
										PolylineOptions lineOptions = new PolylineOptions()
															.width(6)
															.color(Color.BLACK)
															.geodesic( true )
															.zIndex( 0.0f ); // z index of 0, so the other appears on top.
										lineOptions.addAll( trackPoints );
										outlineTrack = map.addPolyline( lineOptions );
										
										PolylineOptions blackLineOptions = new PolylineOptions()
											.width(6)
											.color(Color.BLACK)
											.geodesic( true )
											.zIndex( 0.0f );	//z index of 0, so the other 2 appear on top.
										linkLineBlack = map.addPolyline( blackLineOptions );
										
										lineOptions = new PolylineOptions()
															.width( 4 )
															.color( 0xFF00B3FD )
															.geodesic( true )
															.zIndex( 1.0f );	//z index of 1, so this appears on top.
										lineOptions.addAll(trackPoints);
										colorTrack = map.addPolyline( lineOptions );
										
										PolylineOptions yellowLineOptions = new PolylineOptions()
											.width(4)
											.color(0xFFFF9E00)
											.geodesic( true )
											.zIndex( 1.0f );	//z index of 1, so this appears on top.
										linkLineYellow = map.addPolyline( yellowLineOptions );

										// Without a live fix, the position markers sit on the last
										// track point with a zero-radius circle, and no link line
										// is drawn.
										if( currentLocation != null )
										{
											List<LatLng> linkLine = new ArrayList<LatLng>();
											linkLine.add( trackPoints.get(size-1) );
											linkLine.add( currentLocation );
											linkLineBlack.setPoints(linkLine);
											linkLineYellow.setPoints(linkLine);
											updateCurrentPosition( currentLocation, accuracy );
										}
										else
										{
											updateCurrentPosition( trackPoints.get(size-1), 0.0f );
										}

										// The start marker's snippet shows the first recorded
										// point's time, in medium date and time form for the
										// current locale.
										DateFormat format = DateFormat.getDateTimeInstance( 
												DateFormat.MEDIUM, // customize for date
												DateFormat.MEDIUM, // customize for time
												getResources().getConfiguration().locale );
										
										//Add a start marker
										startMarker = map.addMarker( new MarkerOptions()
															.position( trackPoints.get(0) )
															.title( getResources().getString(R.string.startPoint) ) 
															.snippet( format.format(trackData.getPoints().get(0).time) ) 
															.icon( BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE) )
												);
									}
									else 
									{
										outlineTrack.setPoints(trackPoints);
										colorTrack.setPoints(trackPoints);
										// update the link line from the last track point to the current location
										if( currentLocation != null )
										{
											List<LatLng> linkLine = new ArrayList<LatLng>();
											linkLine.add( trackPoints.get(size-1) );
											linkLine.add( currentLocation );
											linkLineBlack.setPoints(linkLine);
											linkLineYellow.setPoints(linkLine);
											updateCurrentPosition( currentLocation, accuracy );
										}
										else
										{
											updateCurrentPosition( trackPoints.get(size-1), 0.0f );
										}
									}
								}
								else
								{
									// No recorded points yet: only the live position is drawn, and
									// nothing at all when there is no fix.
									if( currentLocation != null )
									{
										updateCurrentPosition( currentLocation, accuracy );
									}
								}
									
								// 更新显示的速度信息
								avgSpeed = trackData.getAvgSpeed() * 3.6f;
								distanceKm = trackData.getDistance() / 1000.0f;
								duration =trackData.getDuration() / 1000L;
								maxSpeed = trackData.getMaxSpeed() * 3.6f;
								
								durationText.setText( NumberUtils.formatDuration(duration) );
								
								formatter.applyPattern( "0.000" );
								distanceText.setText( formatter.format(distanceKm*unitFactor) );
								
								formatter.applyPattern( "0.00" );
								avgSpeedText.setText( formatter.format(avgSpeed*unitFactor) );

								maxSpeedText.setText( formatter.format(maxSpeed*unitFactor) );
					    	}
					    	catch( Exception ignore )
					    	{
					    		
					    	}
					    }
					});
				}
				// Waits interval milliseconds between passes; an interrupt only cuts the wait
				// short.
				try 
				{
					Thread.sleep( interval );
				} 
				catch( Exception ignore ) 
				{
				}
			}
			System.out.println("GoogleMapRealTimeTrackActivity:ThreadRefreshLine:thread exit_app");
		}
	}
}
