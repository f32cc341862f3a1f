/*
 * Shows the summary of one stored track on a map: after a Google Play services check it reads the
 * track row whose id comes from the intent extras, converts its distance and speeds to the chosen
 * unit system, formats them and fills the text views and vehicle icon. The data group and map
 * button row switch between vertical and horizontal with the screen orientation. Tapping the start
 * or end marker starts a bounce animation, and a PlaybackThread2 is started once the screen is
 * built.
 */
package luo.speedometergpspro;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.text.DecimalFormat;
import java.util.List;

import app.backup.DatabaseManager;
import luo.customview.ToastUtil;
import luo.util.TrackLog;

public class TrackLineActivity extends BaseMapActivity implements
		OnMarkerClickListener {
	private LinearLayout firstGroup;
	private LinearLayout buttonContainer;
	private Resources resources;

	GoogleMap map;
	String[] layerNames;
	ImageButton vehicleImage;
	ImageButton mapLayerButton;

	/**
	 * Filled once in onCreate from the track row; distance and speeds are converted to the chosen
	 * unit before formatting.
	 */
	private String trackId;
	private String vehicleType;
	private float totalDistance;
	private float maxSpeed;
	private float avgSpeed;
	private String durationText;
	private String distanceText;
	private String maxSpeedText;
	private String avgSpeedText;
	String distanceUnitText;
	String speedUnitText;

	private TextView durationView;
	private TextView distanceView;
	private TextView avgSpeedView;
	private TextView maxSpeedView;
	private TextView distanceUnitLabel;
	private TextView avgSpeedUnitLabel;
	private TextView maxSpeedUnitLabel;
	private DecimalFormat decimalFormat = new DecimalFormat();

	TrackLog trackLog = new TrackLog();

	/**
	 * 2 selects miles and MPH, 3 selects nautical miles, and any other value keeps kilometres.
	 */
	private int speedUnitMode = 1;

	String gpxFileName;
	String fileSaveFolder;

	List<LatLng> points;
	Polyline route;
	Marker startMarker;
	Marker endMarker;

	private PlaybackThread2 playbackThread;

	private int playServicesStatus = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();

		playServicesStatus = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Without the services only the error dialog appears and no layout is set, so
		// onConfigurationChanged skips its view work by checking the status.
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(playServicesStatus,
					TrackLineActivity.this, 0).show();
		} else {
			setContentView(R.layout.activity_track_line_in_map);

			initMap();
			layerNames = getResources().getStringArray(R.array.layers_array);
			mapLayerButton = (ImageButton) findViewById(R.id.map_layer);
			mapLayerButton
					.setOnClickListener(new MapLayerClickListener2(this));
			buttonContainer = (LinearLayout) findViewById(R.id.container_map_button);


			vehicleImage = (ImageButton) findViewById(R.id.track_line_vehicle_image);
			vehicleImage.setOnClickListener(new VehicleImageClickListener2(this));

			Bundle extras = getIntent().getExtras();
			trackId = extras.getString("id");
			gpxFileName = extras.getString("gpxFileName");
			fileSaveFolder = extras.getString("fileSaveFloder");
			speedUnitMode = extras.getInt("mph_or_kmh");

			// Unit labels used as they are when no track row is found.
			String distanceUnit = "KM";
			String speedUnit = "KM/H";

			firstGroup = (LinearLayout) findViewById(R.id.displayDataLayout);
			// Needs firstGroup and buttonContainer, both found above.
			applyOrientation(resources.getConfiguration().orientation);

			// Opened with a tag and closed below with the same tag once the cursor is closed.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("TrackLineActivity");
			// Selects by the track id as a bound argument; only the first row of the result is
			// read.
			Cursor c = db.query("track", new String[] { "_id", "vehicle",
					"start_time", "end_time", "time_elapased", "distance",
					"max_speed", "avg_speed" }, "_id=?",
					new String[] { trackId }, null, null, "_id desc");

			// When no row matches, the values and texts stay unset and the layout's vehicle
			// image is kept.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				vehicleType = c.getString(c.getColumnIndex("vehicle"));
				durationText = c.getString(c.getColumnIndex("time_elapased"));
				totalDistance = c.getFloat(c.getColumnIndex("distance"));
				maxSpeed = c.getFloat(c.getColumnIndex("max_speed"));
				avgSpeed = c.getFloat(c.getColumnIndex("avg_speed"));

				// Stored values are metric; convert to the chosen unit system
				if (speedUnitMode == 2) {
					// In kilometre mode stored values are shown unchanged, so a stored 10 becomes
					// 6.2137 here, shown as 6.214 MI, and a max speed of 50 becomes 31.07 MPH.
					totalDistance *= 0.62137F;
					maxSpeed *= 0.62137F;
					avgSpeed *= 0.62137F;
					distanceUnit = "MI";
					speedUnit = "MPH";
				} else if (speedUnitMode == 3) {
					totalDistance *= 0.53996F;
					maxSpeed *= 0.53996F;
					avgSpeed *= 0.53996F;
					distanceUnit = "N MI";
					speedUnit = "KONT";
				} else {
					speedUnit = "KM/H";
					distanceUnit = "KM";
				}

				// Distance gets three decimals and speeds two, because the shared formatter keeps
				// whichever pattern was applied last.
				decimalFormat.applyPattern("0.000");
				distanceText = decimalFormat.format(totalDistance);

				decimalFormat.applyPattern("0.00");
				maxSpeedText = decimalFormat.format(maxSpeed);
				avgSpeedText = decimalFormat.format(avgSpeed);
			}
			c.close();
			DatabaseManager.getInstance().closeDatabase("TrackLineActivity");

			// Constant-first equals tolerates a null vehicleType when no row matched; any unlisted
			// type keeps the layout's image.
			if ("car".equals(vehicleType))
				vehicleImage.setImageResource(R.drawable.track_drive_gray);
			else if ("bike".equals(vehicleType))
				vehicleImage.setImageResource(R.drawable.track_bike_gray);
			else if ("walk".equals(vehicleType))
				vehicleImage.setImageResource(R.drawable.track_walk_gray);
			else if ("boat".equals(vehicleType))
				vehicleImage.setImageResource(R.drawable.track_boat_gray);
			else if ("plane".equals(vehicleType))
				vehicleImage.setImageResource(R.drawable.track_airplane_gray);
			vehicleImage.invalidate();

			distanceView = (TextView) findViewById(R.id.data_distance);
			// If no row matched, the data texts are still unset here.
			distanceView.setText(distanceText);
			distanceUnitLabel = (TextView) findViewById(R.id.distance_unit);
			distanceUnitLabel.setText(distanceUnit);

			durationView = (TextView) findViewById(R.id.data_duration);
			durationView.setText(durationText);
			avgSpeedView = (TextView) findViewById(R.id.data_avgspeed);
			avgSpeedView.setText(avgSpeedText);
			avgSpeedUnitLabel = (TextView) findViewById(R.id.avgspeed_unit);
			avgSpeedUnitLabel.setText(speedUnit);

			maxSpeedView = (TextView) findViewById(R.id.data_maxspeed);
			maxSpeedView.setText(maxSpeedText);
			maxSpeedUnitLabel = (TextView) findViewById(R.id.maxspeed_unit);
			maxSpeedUnitLabel.setText(speedUnit);

			// Registers the activity so taps on markers reach onMarkerClick.
			map.setOnMarkerClickListener(this);

			// Started only after every view and value above is in place.
			playbackThread = new PlaybackThread2(TrackLineActivity.this);
			playbackThread.start();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			applyOrientation(resources.getConfiguration().orientation);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the route line from the map if one was drawn.
		if (route != null)
			route.remove();
		super.onDestroy();
	}

	/**
	 * getMap can return null; the default zoom is applied only to a map that was obtained, and an
	 * obtained map is kept.
	 */
	private void initMap() {
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (map != null) {
				zoomToDefault();
			}
		}
	}

	/**
	 * Compares with localized layer names; unknown names are only logged, and a missing map shows
	 * a toast instead.
	 */
	private void setMapLayer(String layerName) {
		if (isMapReady()) {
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
	}

	private void zoomToDefault() {
		CameraUpdate update = CameraUpdateFactory.zoomTo(16);
		map.animateCamera(update);
	}

	/**
	 * Only portrait and landscape change the layout; other orientation values leave both groups as
	 * they were.
	 */
	private void applyOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			firstGroup.setOrientation(LinearLayout.VERTICAL);
			buttonContainer.setOrientation(LinearLayout.VERTICAL);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			firstGroup.setOrientation(LinearLayout.HORIZONTAL);
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	final boolean isMapReady() {
		if (map == null) {
			ToastUtil.show(this, R.string.map_not_ready, Toast.LENGTH_SHORT);
			return false;
		} else {
			return true;
		}
	}

	/** Bounces the start or end marker when it is tapped. */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (marker.equals(startMarker) || marker.equals(endMarker)) {
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			final Interpolator interpolator = new BounceInterpolator();
			// Returning false keeps the map's default handling, which shows the info window and
			// centres on the marker, alongside the bounce.
			handler.post(new MarkerBounceRunnable2(this, start, interpolator, marker, handler));
			return false;
		} else {
			return false;
		}
	}
}
