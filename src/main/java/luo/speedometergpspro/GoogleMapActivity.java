/*
 * A map screen that follows the device location through a Play services LocationClient. onResume
 * fetches the map from its fragment once, creates the client and calls a() on it. Once onConnected
 * fires, location updates are requested with the shared request, and only the first fix that
 * arrives while the map exists moves the camera. onPause calls b() on the client. The layer
 * button's listener gets this activity, and setMapLayer maps a localized layer name to a map type.
 */
package luo.speedometergpspro;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMapActivity
extends BaseMapActivity
implements GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener,
LocationListener
{
	/**
	 * Static, so every instance of this activity shares one request object.
	 */
	private static final LocationRequest locationRequest = LocationRequest.a().a (5000L).b (16L).a (100);
	private GoogleMap map;
	private LocationClient locationClient;
	private ImageButton layerButton;
	String[] layerNames;
	
	/** Set the map layer based on the provided string */
	private void setMapLayer (String layerName) {
		// With no map yet this only shows a toast. Names that match no layer string are logged and
		// change nothing.
		if (isMapReady())	{
			if (layerName.equals (getString (R.string.normal))) {
				map.setMapType (GoogleMap.MAP_TYPE_NORMAL);
			} else if (layerName.equals (getString (R.string.hybrid))) {
				map.setMapType (GoogleMap.MAP_TYPE_HYBRID);
			} else if (layerName.equals (getString (R.string.satellite))) {
				map.setMapType (GoogleMap.MAP_TYPE_SATELLITE);
			} else if (layerName.equals (getString (R.string.terrain))) {
				map.setMapType (GoogleMap.MAP_TYPE_TERRAIN);
			} else {
				Log.i ("LDA","Error setting layer with name " + layerName);
			}
		}
	}
	
	private void initMap() {
		// Fetched once; if getMap returns null, the field stays null and the next onResume tries
		// again.
		if (map == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById (R.id.map);
			map = mapFragment.getMap();
			
			if (map != null) {
				map.setMyLocationEnabled (true);
				map.setTrafficEnabled (true);
				// Starts at zoom level 16; later centering keeps whatever zoom is set.
				CameraUpdate zoom = CameraUpdateFactory.zoomTo (16);
				map.animateCamera (zoom);
			}
		}
	}
	
	private void initLocationClient() {
		if (locationClient == null) locationClient = new LocationClient (getApplicationContext(), this, this);
	}
	
	private boolean isMapReady() {
		// Shows a toast on every call that finds no map, so any readiness check also warns the
		// user.
		if (map == null) {
			Toast.makeText (this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	public void onDisconnected() {
	}
	
	/**
	 * Cleared only after a successful centering, so fixes that arrive before the map exists keep
	 * retrying, and each one shows the not-ready toast.
	 */
	private boolean firstFix = true;
	
	@Override
	public void onLocationChanged (Location location) {
		if (firstFix == true && isMapReady()) {
			LatLng latlng = new LatLng (location.getLatitude(), location.getLongitude() );
			CameraUpdate update = CameraUpdateFactory.newLatLng (latlng);
			map.animateCamera (update);
			firstFix = false;
		}
	}
	
	@Override
	public void onConnected (Bundle connectionHint) {
		locationClient.requestLocationUpdates (locationRequest, this);
	}
	
	@Override
	public void onConnectionFailed (ConnectionResult connectionResult) {
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState)	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_googlemap_my_location);
		layerNames = getResources().getStringArray (R.array.layers_array);
		layerButton = (ImageButton)findViewById (R.id.map_layer);
		layerButton.setOnClickListener (new LayerButtonClickListener (this));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Guarded because the client is created only in onResume.
		if (locationClient != null) locationClient.b();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map is set up before the client, so it can exist by the time fixes arrive; a() is
		// called on each resume.
		initMap();
		initLocationClient();
		locationClient.a();
	}
	
}
