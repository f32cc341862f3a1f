/*
 * Shows one recorded track in detail: after a Google Play services check it builds a map, a speed
 * chart and four circle gauges for elapsed time, distance, speed and altitude, and picks display
 * units and conversion factors from the intent extras. The activity registers itself with the
 * speed chart, and each point chosen there reaches onPointSelected. That method reads the parallel
 * records and points lists at the same index, sets each gauge's value and angle against track
 * totals or min/max fields, and moves a point marker and the camera to that point. Layout sizes
 * are recomputed from screen metrics on each orientation change, and onDestroy removes the route
 * and releases the track player.
 */
package luo.speedometergpspro;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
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

import luo.customview.ChartDrawListener;
import luo.customview.SurfaceViewCircle;
import luo.customview.SurfaceViewSpeedChartHistory;
import luo.customview.ToastUtil;
import luo.util.ShareHelper;
import luo.util.TrackPlayer;
import luo.util.TrackPoint;

public class TrackDataHistoryActivity extends BaseMapActivity implements
		OnMarkerClickListener, ChartDrawListener {

	TextView titleStartTime;
	TextView titleDescription;
	private LinearLayout speedChartContainer;
	private LinearLayout circleGroup;
	private LinearLayout firstCircleGroup;
	private LinearLayout secondCircleGroup;
	private LinearLayout mapButtonContainer;
	Resources resources;

	GoogleMap map;

	TextView durationView;
	TextView distanceView;
	TextView avgSpeedView;

	SurfaceViewSpeedChartHistory speedChart;
	SurfaceViewCircle timeCircle;
	SurfaceViewCircle distanceCircle;
	SurfaceViewCircle speedCircle;
	SurfaceViewCircle altitudeCircle;

	/**
	 * Released and set to null in onDestroy, so it must not be used once the activity is being
	 * destroyed.
	 */
	TrackPlayer trackPlayer = new TrackPlayer();

	String trackId;
	String gpxFileName;
	String fileSaveFolder;

	/**
	 * Unit system from the extras: 2 selects miles, mph and feet, 3 selects nautical miles and the
	 * nautical speed unit, and any other value keeps the metric defaults below.
	 */
	int speedUnitMode = 1;
	/**
	 * Consulted only in mode 3: 1 keeps altitude in metres, any other value switches it to feet.
	 */
	private int labelElevation = 1;

	String distanceUnit = "km";
	String speedUnit = "km/h";
	private String altitudeUnit = "m";

	/**
	 * Multipliers from stored values to displayed ones; with the km and km/h labels, 0.001 and 3.6
	 * are the metre-to-kilometre and metre-per-second-to-km/h ratios.
	 */
	float distanceFactor = 0.001f;
	float speedFactor = 3.6f;
	float altitudeFactor = 1;

	String pointLabel = "Point";

	/**
	 * Bounds of the raw, unconverted speeds and altitudes; onPointSelected scales gauge angles
	 * between them, and equal bounds give a fixed 180-degree angle.
	 */
	float minSpeed = 0;
	float maxSpeed = 0;
	float minAltitude = 0;
	float maxAltitude = 0;
	/**
	 * Total track duration used as the time gauge's full scale; 0 makes the gauge show 180 degrees
	 * for every point.
	 */
	long totalElapsedMillis = 0;
	/**
	 * Must equal the number of records, since records.get(pointCount - 1) is read as the last
	 * point and the marker title shows it as the total.
	 */
	int pointCount;
	/**
	 * Shared formatter whose pattern is switched before use, so each value is formatted with
	 * whichever pattern was applied last.
	 */
	DecimalFormat decimalFormat = new DecimalFormat();

	String startTime;
	String elapsedText;
	String distanceText;
	String speedText;
	String altitudeText;

	/**
	 * records and points are parallel: index i in each list describes the same track point.
	 */
	List<TrackPoint> records;
	List<LatLng> points;
	Polyline route;
	Marker startMarker;
	Marker endMarker;
	Marker pointMarker;

	ImageButton prevPointButton;
	ImageButton nextPointButton;
	Runnable forwardRunnable;
	Runnable backwardRunnable;

	boolean isPlaying = false;
	boolean isPaused = false;
	Handler handler = new Handler();
	private PlaybackThread playbackThread;
	int stepDelay = 50;

	String[] layerNames;
	ImageButton vehicleImage;
	ImageButton mapLayerButton;
	String trackName;
	String trackVehicle;
	ProgressDialog loadingDialog;

	/**
	 * Starts at a value other than ConnectionResult.SUCCESS, so onConfigurationChanged skips
	 * layout work until onCreate has confirmed the services and built the views.
	 */
	private int playServicesStatus = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();

		playServicesStatus = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// When the services are missing only the error dialog is shown; no content view is set and
		// every view field stays null.
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(playServicesStatus,
					TrackDataHistoryActivity.this, 0).show();
		} else {
			setContentView(R.layout.activity_track_data_history);

			// Non-cancelable spinner, so the back key does not dismiss it while the track loads.
			loadingDialog = new ProgressDialog(this);
			loadingDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setMessage(resources
					.getString(R.string.loading));
			loadingDialog.setCancelable(false);
			loadingDialog.show();

			mapButtonContainer = (LinearLayout) findViewById(R.id.container_map_button);
			nextPointButton = (ImageButton) findViewById(R.id.btn_next_point);
			prevPointButton = (ImageButton) findViewById(R.id.btn_prev_point);

			// map can remain null after this call, which is why the marker listener below is
			// guarded.
			initMap();
			layerNames = resources.getStringArray(R.array.layers_array);

			mapLayerButton = (ImageButton) findViewById(R.id.map_layer);
			mapLayerButton
					.setOnClickListener(new MapLayerClickListener(this));

			vehicleImage = (ImageButton) findViewById(R.id.track_line_vehicle_image);
			vehicleImage
					.setOnClickListener(new VehicleImageClickListener(this));

			// initMap can leave map null if the fragment returns no map, so the listener is only
			// set when a map exists.
			if (map != null) {
				map.setOnMarkerClickListener(this);
			}

			// These keys must match the caller's spelling exactly, including fileSaveFloder,
			// mph_or_kmh and lable_ele.
			Bundle extra = getIntent().getExtras();
			trackId = extra.getString("id");
			gpxFileName = extra.getString("gpxFileName");
			fileSaveFolder = extra.getString("fileSaveFloder");
			speedUnitMode = extra.getInt("mph_or_kmh");
			labelElevation = extra.getInt("lable_ele");
			startTime = extra.getString("startTime");
			pointLabel = resources.getString(R.string.point);

			// Convert the metric factors to the chosen unit system
			if (speedUnitMode == 2) {
				distanceUnit = "mile";
				speedUnit = "mph";
				altitudeUnit = "feet";
				// In mode 2, distanceFactor becomes 0.001 × 0.62137 ≈ 0.00062137, so 1609 m shows
				// as 1.000 mile; speedFactor becomes about 2.237, so 10 m/s shows as 22.37 mph.
				distanceFactor *= 0.62137F;
				speedFactor *= 0.62137F;
				altitudeFactor *= 3.28F;
			} else if (speedUnitMode == 3) {
				distanceUnit = "n mile";
				speedUnit = "kont";
				distanceFactor *= 0.53996F;
				speedFactor *= 0.53996F;
				// Only nautical mode lets labelElevation choose the altitude unit; mode 2 always
				// uses feet and the default mode always metres.
				if (labelElevation == 1) {
					altitudeUnit = "m";
					altitudeFactor = 1;
				} else {
					altitudeUnit = "feet";
					altitudeFactor *= 3.28F;
				}
			}

			titleStartTime = (TextView) findViewById(R.id.track_title_starttime);
			titleDescription = (TextView) findViewById(R.id.track_title_description);

			durationView = (TextView) findViewById(R.id.duration_data);
			distanceView = (TextView) findViewById(R.id.distance_data);
			avgSpeedView = (TextView) findViewById(R.id.avg_speed_data);

			// Both title views show the same start time text.
			titleDescription.setText(startTime);
			titleStartTime.setText(startTime);

			speedChartContainer = (LinearLayout) findViewById(R.id.speedChartHistoryContainer);
			circleGroup = (LinearLayout) findViewById(R.id.circle_group);
			firstCircleGroup = (LinearLayout) findViewById(R.id.first_circle_group);
			secondCircleGroup = (LinearLayout) findViewById(R.id.second_circle_group);
			// Runs only after the four layouts here and the map buttons above are found, since it
			// resizes all of them.
			applyOrientation(resources.getConfiguration().orientation);

			speedChart = (SurfaceViewSpeedChartHistory) findViewById(R.id.surfaceViewSpeedChartHistory);
			// Registering the activity routes chart point selections to onPointSelected.
			speedChart.setDrawListener(TrackDataHistoryActivity.this);
			timeCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleTimeElapased);
			distanceCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleDistance);
			speedCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleSpeed);
			altitudeCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleEle);

			// Each gauge gets its colour, labels with a zero start value and its unit, an initial
			// value, and a redraw so it shows before any point is selected.
			timeCircle.setCircleColor(resources.getColor(R.color.orange));
			timeCircle.setLabels(resources
					.getString(R.string.current_elapased_time), "00:00:00",
					"hh:mm:ss", "00:00:00");
			timeCircle.setValue("00:00:00");
			timeCircle.redraw();
			distanceCircle.setCircleColor(resources.getColor(R.color.green));
			distanceCircle.setLabels(resources.getString(R.string.current_distance),
					"0", distanceUnit, "0");
			distanceCircle.setValue("0");
			distanceCircle.redraw();
			speedCircle.setCircleColor(resources.getColor(R.color.red));
			speedCircle.setLabels(
					resources.getString(R.string.current_speed), "0", speedUnit,
					"0");
			speedCircle.setValue("0");
			speedCircle.redraw();
			altitudeCircle.setCircleColor(resources.getColor(R.color.aqua));
			altitudeCircle.setLabels(resources.getString(R.string.current_altitude),
					"0", altitudeUnit, "0");
			altitudeCircle.setValue("0");
			altitudeCircle.redraw();

			forwardRunnable = new ForwardRunnable(this);
			backwardRunnable = new BackwardRunnable(this);

			nextPointButton.setOnClickListener(new NextPointClickListener(this));
			nextPointButton
					.setOnLongClickListener(new NextPointLongClickListener(this));
			nextPointButton.setOnTouchListener(new NextPointTouchListener(this));
			prevPointButton.setOnClickListener(new PrevPointClickListener(this));
			prevPointButton
					.setOnLongClickListener(new PrevPointLongClickListener(this));
			prevPointButton.setOnTouchListener(new PrevPointTouchListener(this));

			// Started last, once every view, listener and unit factor above is set.
			playbackThread = new PlaybackThread(this);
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
		// Removes the route line from the map, drops the point lists and releases the track
		// player, nulling it so the release runs only once.
		if (route != null)
			route.remove();
		records = null;
		points = null;
		if (trackPlayer != null) {
			trackPlayer.release();
			trackPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * getMap can return null, so the default zoom is applied only when a map was obtained; a
	 * non-null map is never fetched again.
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
	 * Matches the chosen name against localized layer strings; an unknown name is only logged, and
	 * a missing map shows a toast through isMapReady.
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
		// Animates to zoom level 16 without changing the camera's target.
		CameraUpdate update = CameraUpdateFactory.zoomTo(16);
		map.animateCamera(update);
	}

	/**
	 * Sizes the gauge rows, chart and point buttons from the screen size: a 1080×1920 portrait
	 * screen gives circle rows of 1080×270, a 1080×192 chart and 36×192 buttons, while a 1920×1080
	 * landscape screen gives rows of 960×240, a 1920×108 chart and 64×108 buttons. Orientations
	 * other than portrait and landscape leave the layout unchanged.
	 */
	private void applyOrientation(int orientation) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			circleGroup.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = width;
			layoutParams.height = width / 4;
			// One params object is set on both circle rows, so they always get the same size.
			firstCircleGroup.setLayoutParams(layoutParams);
			secondCircleGroup.setLayoutParams(layoutParams);

			layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = width;
			layoutParams.height = (int) (height * 0.1f);
			speedChartContainer.setLayoutParams(layoutParams);

			layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = (int) (width * 0.033333335F);
			layoutParams.height = (int) (height * 0.1f);
			nextPointButton.setLayoutParams(layoutParams);
			prevPointButton.setLayoutParams(layoutParams);
			mapButtonContainer.setOrientation(LinearLayout.VERTICAL);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			circleGroup.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = width / 2;
			layoutParams.height = width / 8;
			firstCircleGroup.setLayoutParams(layoutParams);
			secondCircleGroup.setLayoutParams(layoutParams);

			layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = width;
			layoutParams.height = (int) (height * 0.1f);
			speedChartContainer.setLayoutParams(layoutParams);

			layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = (int) (width * 0.033333335F);
			layoutParams.height = (int) (height * 0.1f);
			nextPointButton.setLayoutParams(layoutParams);
			prevPointButton.setLayoutParams(layoutParams);

			mapButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	/**
	 * Shows a toast as a side effect when the map is missing.
	 */
	final boolean isMapReady() {
		if (map == null) {
			ToastUtil.show(this, R.string.map_not_ready, Toast.LENGTH_SHORT);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onPointSelected(int which) {
		timeCircle.setValue(records.get(which).elapsedTime);
		if (totalElapsedMillis > 0) {
			// The angle is this point's elapsed time over totalElapsedMillis; at 30 min of a 60 min
			// value it is 90 degrees.
			long pointElapasedMillis = ShareHelper.parseDurationMillis(records.get(which).elapsedTime);
			float angle = (float) pointElapasedMillis / (float) totalElapsedMillis
					* 180F;
			timeCircle.setAngle(angle);
		} else {
			timeCircle.setAngle(180F);
		}
		decimalFormat.applyPattern("0.000");
		distanceCircle.setValue(decimalFormat.format(records.get(which).distance
				* distanceFactor));
		if (records.get(pointCount - 1).distance > 0F) {
			float angle = (records.get(which).distance / records
					.get(pointCount - 1).distance) * 180F;
			distanceCircle.setAngle(angle);
		} else {
			distanceCircle.setAngle(180F);
		}
		decimalFormat.applyPattern("0.00");
		speedCircle.setValue(decimalFormat.format(records.get(which).speed
				* speedFactor));
		// With min 0 and max 20, a speed of 5 gives (5 - 0) / 20 × 180 = 45 degrees.
		if (maxSpeed > minSpeed) {
			float angle = (records.get(which).speed - minSpeed)
					/ (maxSpeed - minSpeed) * 180F;
			speedCircle.setAngle(angle);
		} else {
			speedCircle.setAngle(180F);
		}
		if (maxAltitude > minAltitude) {
			float angle = (records.get(which).altitude - minAltitude)
					/ (maxAltitude - minAltitude) * 180F;
			altitudeCircle.setAngle(angle);
		} else {
			altitudeCircle.setAngle(180F);
		}
		// Uses the 0.00 pattern applied before the speed value.
		altitudeCircle.setValue(decimalFormat
				.format(records.get(which).altitude * altitudeFactor));

		timeCircle.redraw();
		distanceCircle.redraw();
		speedCircle.redraw();
		altitudeCircle.redraw();

		pointMarker.setPosition(points.get(which));
		// For which 2 of 120 points the title reads Point:3/120, with the label taken from
		// resources.
		pointMarker.setTitle(pointLabel + ":" + (which + 1) + "/" + pointCount);
		pointMarker.setSnippet(records.get(which).description);
		pointMarker.showInfoWindow();
		// Recentres without animation so the camera follows each selection at once.
		map.moveCamera(CameraUpdateFactory.newLatLng(points.get(which)));
	}

	/** Bounces the start or end marker when it is tapped. */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (marker.equals(startMarker) || marker.equals(endMarker)) {
			// A new handler per tap is passed to the runnable together with the start time and the
			// bounce interpolator.
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			final Interpolator interpolator = new BounceInterpolator();
			handler.post(new MarkerBounceRunnable(this, start, interpolator, marker, handler));
			// Returning false in both branches keeps the map's default marker handling, which
			// opens the info window and centres on the marker.
			return false;
		} else {
			return false;
		}
	}
}
