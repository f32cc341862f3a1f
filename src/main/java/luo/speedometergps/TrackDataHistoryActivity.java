/*
 * Shows one recorded track from history: a background thread reads the track's summary row from
 * the SQLite "track" table and parses its GPX file, then the UI thread draws the route on a Google
 * Map, fills four gauge circles and hands the points to a speed/elevation chart. onCreate checks
 * Play services, sets the layout, shows a blocking progress dialog and requests the map. initViews
 * reads the intent extras and picks the unit factors. onMapReady then starts
 * TrackDataLoaderThread, so the loader always runs with the map, views, factors and date formats
 * in place. Moving the chart cursor (tap, or long-press repeat on the point buttons) ends in
 * onIndexChanged, which redraws the gauges and moves the current-point marker; tracks the parser
 * marks as line-only are handed to TrackLineActivity instead.
 */
package luo.speedometergps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.backup.DatabaseManager;
import luo.customview.SurfaceViewCircle;
import luo.customview.SurfaceViewSpeedChartHistory;
import luo.customview.SurfaceViewSpeedChartHistory.DrawListener;
import luo.customview.ToastHelper;
import luo.n.FileUtils;
import luo.n.GpxTrack;
import luo.n.GpxTrack.TrackPoint;
import luo.n.NumberUtils;
import luo.speedometergpspro.R;

public class TrackDataHistoryActivity extends GoogleMapBaseActivity implements
		OnMarkerClickListener , OnMapReadyCallback,
		DrawListener {
	/**
	 * Unit mode from the "mph_or_kmh" extra: 2 selects miles/mph/feet, 3 selects nautical miles
	 * and knots, and any other value keeps the km defaults below.
	 */
	private int speedUnitMode = 1;
	/**
	 * Consulted only in mode 3: 1 keeps metres, any other value switches elevation to feet.
	 */
	private int elevationLabelMode = 1;
	private String distanceUnit = "km";
	private String speedUnit = "km/h";
	private String altitudeUnit = "m";
	/**
	 * Multiplier from stored distance to the display unit; 0.001 gives km, and mode 2 turns it
	 * into 0.001 × 0.62137 = 0.00062137.
	 */
	private float distanceFactor = 0.001F;
	/**
	 * Multiplier from stored speed to the display unit; 3.6 gives km/h, and mode 2 makes it 3.6 ×
	 * 0.62137 ≈ 2.237.
	 */
	private float speedFactor = 3.6F;
	private float elevationFactor = 1.0F;
	private GoogleMap map;
	private Marker startMarker;
	private Marker endMarker;
	/**
	 * Yellow marker that onIndexChanged moves to the selected point; startMarker and endMarker
	 * stay fixed.
	 */
	private Marker currentMarker;
	private String pointLabel = "Point";
	/**
	 * Ranges are filled by the loader from all points and used as the 0–180 degree span of the
	 * speed and elevation gauges.
	 */
	private float minSpeed = 0.0F;
	private float maxSpeed = 0.0F;
	private float minElevation = 0.0F;
	private float maxElevation = 0.0F;
	/**
	 * Result of NumberUtils.parseTime on the last point's elapsedTime, used as the denominator for
	 * the time gauge angle.
	 */
	private long totalElapsed = 0L;
	/**
	 * Padding in pixels for the bounds camera update, used both after loading and by the vehicle
	 * button.
	 */
	private int cameraPadding = 80;
	private SurfaceViewSpeedChartHistory speedChart;
	private SurfaceViewCircle timeCircle;
	private SurfaceViewCircle distanceCircle;
	private SurfaceViewCircle speedCircle;
	private SurfaceViewCircle elevationCircle;
	private LinearLayout speedChartContainer;
	private LinearLayout circleGroup;
	private LinearLayout firstCircleGroup;
	private LinearLayout secondCircleGroup;
	private LinearLayout mapButtonContainer;
	private TextView durationView;
	private TextView distanceView;
	private TextView avgSpeedView;
	private TextView startTimeView;
	private TextView descriptionView;
	private String[] layerNames;
	private ImageButton mapLayerButton;
	private ImageButton vehicleImageButton;
	private ImageButton nextPointButton;
	private ImageButton prevPointButton;
	private Polyline borderPolyline;
	private Polyline routePolyline;
	private String startTime;
	private String endTime;
	private String description;
	private String startTimeLocale;
	private String elapsedText;
	private String avgSpeedText;
	private String distanceText;
	private String vehicle;
	private String gpxFileName;
	private String fileSaveFolder;
	private LatLngBounds bounds;
	private String trackId;
	/**
	 * SAX handler the GPX stream is parsed into; the loader then reads the point lists and the
	 * line-only flag from it.
	 */
	private GpxTrack gpxParser = new GpxTrack();
	/**
	 * Shared by the loader and onIndexChanged, each of which applies its own pattern right before
	 * formatting, so a format call depends on the pattern set just before it.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat();
	private int pointCount;
	private List<TrackPoint> trackPoints;
	private List<LatLng> latLngPoints;
	/**
	 * Set by a long-press and cleared on ACTION_UP, so only a release that ends a long-press
	 * cancels the repeating runnable.
	 */
	private boolean isRewinding = false;
	private boolean isFastForwarding = false;
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds between repeated cursor steps, about 20 points per second while held.
	 */
	private int repeatDelay = 50;
	private Runnable rewindRunnable;
	private Runnable fastForwardRunnable;
	private ProgressDialog progressDialog;
	private Resources resources;
	private TrackDataLoaderThread dataLoader;
	/**
	 * Stays non-SUCCESS when onCreate skipped the layout, which keeps onConfigurationChanged from
	 * touching views that were never bound.
	 */
	private int playServicesStatus = ConnectionResult.SERVICE_MISSING;
	/**
	 * Both formats are created in onCreate: track times are parsed with the "yyyy-MM-dd HH:mm:ss"
	 * pattern and shown in the locale's medium date-time style.
	 */
	private DateFormat displayDateFormat = null;
	private SimpleDateFormat parseDateFormat = null;

	/**
	 * Loads the summary row and GPX points off the main thread, computes ranges and bounds, then
	 * posts all view and map work through runOnUiThread.
	 */
	class TrackDataLoaderThread extends Thread {
		public TrackDataLoaderThread() {
		}

		@Override
		public void run() {
			// Opened with a tag and closed below with the same tag once the single row has been
			// read.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(
					"TrackDataHistoryActivity");
			// Selects at most the one row whose _id matches the intent's id; the ordering has no
			// effect on a single match.
			Cursor cursor = db.query("track", new String[] { "_id", "vehicle",
					"start_time", "end_time", "time_elapased", "distance",
					"max_speed", "avg_speed", "description" }, "_id=?",
					new String[] { trackId }, null, null, "_id desc");
			String gpxFilePath = null;
			FileInputStream in = null;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				vehicle = cursor.getString(cursor.getColumnIndex("vehicle"));
				elapsedText = cursor.getString(cursor
						.getColumnIndex("time_elapased"));
				// The extra × 1000 cancels the per-metre factor, so the stored distance is scaled
				// by 1 in km mode and by 0.62137 in mile mode, e.g. 12.5 becomes "7.767" miles.
				decimalFormat.applyPattern("0.000");
				distanceText = decimalFormat.format(cursor.getFloat(cursor
						.getColumnIndex("distance")) * distanceFactor * 1000);
				decimalFormat.applyPattern("0.00");
				// Dividing by 3.6 makes the stored average a km/h value: the scale is 1 in km/h
				// mode and 0.62137 in mph mode, e.g. 50 becomes "31.07" mph.
				avgSpeedText = decimalFormat
						.format(cursor.getFloat(cursor
								.getColumnIndex("avg_speed"))
								* speedFactor / 3.6F);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase("TrackDataHistoryActivity");
			// The file path is root + folder + name with no separator added, so the folder extra
			// must end in one.
			gpxFilePath = FileUtils.getRootPath() + fileSaveFolder + gpxFileName;
			if (FileUtils.exists(gpxFilePath)) {
				System.out.println("read from xml");
				try {
					in = FileUtils.openInputStream(FileUtils.getRootPath()
							+ fileSaveFolder + gpxFileName);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("read from xml error");
				}
			} 
			// Parsing runs only when the stream opened; otherwise gpxParser keeps whatever state
			// it started with.
			if (in != null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser saxParser = factory.newSAXParser();
					saxParser.parse(in, gpxParser);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Tracks of this kind are shown by TrackLineActivity instead
			if (gpxParser.isTrackLineOnly()) {
				// Passes the same extras this activity received, under the keys the loader's
				// source expects, and dismisses the dialog before finishing so it does not outlive
				// the activity.
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(TrackDataHistoryActivity.this,
								TrackLineActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("gpxFileName", gpxFileName);
						bundle.putString("fileSaveFloder", fileSaveFolder);
						bundle.putString("id", trackId);
						bundle.putString("startTime", startTime);
						bundle.putInt("mph_or_kmh", speedUnitMode);
						intent.putExtras(bundle);
						startActivity(intent);
						progressDialog.dismiss();
						finish();
					}
				});
			} else {
				// With at least one point, a single pass seeds min/max from the first point,
				// widens them over the rest and adds every point to the bounds builder.
				trackPoints = gpxParser.getTrackPoints();
				pointCount = trackPoints.size();
				latLngPoints = gpxParser.getLatLngPoints();
				// With zero points the stats, bounds and times are skipped, yet the UI runnable
				// below still runs and takes the "No Points" branch.
				if (pointCount > 0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(latLngPoints.get(0));
				totalElapsed = NumberUtils.parseTime(trackPoints
						.get(pointCount - 1).elapsedTime);
				minSpeed = maxSpeed = trackPoints.get(0).speed;
				minElevation = maxElevation = trackPoints.get(0).elevation;
				for (int i = 1; i < pointCount; i++) {
					if (maxSpeed < trackPoints.get(i).speed) {
						maxSpeed = trackPoints.get(i).speed;
					}
					if (minSpeed > trackPoints.get(i).speed) {
						minSpeed = trackPoints.get(i).speed;
					}
					if (maxElevation < trackPoints.get(i).elevation) {
						maxElevation = trackPoints.get(i).elevation;
					}
					if (minElevation > trackPoints.get(i).elevation) {
						minElevation = trackPoints.get(i).elevation;
					}
					builder.include(latLngPoints.get(i));
				}
				bounds = builder.build();
				// The chart gets its data here off the UI thread; its layout and drawing happen
				// later in the posted runnable.
				speedChart.setSrcTrackDatas(trackPoints);
				speedChart.setMaxSpeed(maxSpeed);
				speedChart.setValueRange(maxElevation, minElevation);
				// Right labels show the track's totals or maxima and left labels its minima, all
				// converted with the unit factors.
				timeCircle
						.setValueLabelRight(trackPoints.get(pointCount - 1).elapsedTime);
				decimalFormat.applyPattern("0.000");
				// With the default factor 0.001, a last-point distance of 12345 is shown as
				// "12.345".
				distanceCircle.setValueLabelRight(decimalFormat
						.format(trackPoints.get(pointCount - 1).distance
								* distanceFactor));
				decimalFormat.applyPattern("0.00");
				speedCircle
						.setValueLabelLeft(decimalFormat.format(minSpeed
								* speedFactor));
				speedCircle
						.setValueLabelRight(decimalFormat.format(maxSpeed
								* speedFactor));
				elevationCircle.setValueLabelLeft(decimalFormat
						.format(minElevation * elevationFactor));
				elevationCircle.setValueLabelRight(decimalFormat
						.format(maxElevation * elevationFactor));
				// The raw first and last times are replaced by their display form; if parsing
				// throws, the one being parsed and any after it keep their raw strings.
				startTime = trackPoints.get(0).time;
				endTime = trackPoints.get(pointCount - 1).time;
				try {
					Date startDate = parseDateFormat.parse(startTime);
					startTime = displayDateFormat.format(startDate);
					Date endDate = parseDateFormat.parse(endTime);
					endTime = displayDateFormat.format(endDate);
				} catch (ParseException e) {
					e.printStackTrace();
					System.out.println("parse error!");
				}
				}
				// Runs after all fields above are set, so views and map only see finished data.
				runOnUiThread(new Runnable() {
					public void run() {
						// The chart layout is computed only once its surface has a width.
						if (speedChart.getSurfaceWidth() > 0) {
							speedChart.computeLayout();
							speedChart.refresh();
						}
						timeCircle.drawFrame();
						distanceCircle.drawFrame();
						speedCircle.drawFrame();
						elevationCircle.drawFrame();
						durationView.setText(elapsedText);
						distanceView.setText(distanceText + " "
								+ distanceUnit);
						avgSpeedView.setText(avgSpeedText + " "
								+ speedUnit);
						// An unrecognised vehicle value leaves the button's existing image.
						if (vehicle.equals("car")) {
							vehicleImageButton
									.setImageResource(R.drawable.track_drive_gray);
						} else if (vehicle.equals("bike")) {
							vehicleImageButton
									.setImageResource(R.drawable.track_bike_gray);
						} else if (vehicle.equals("walk")) {
							vehicleImageButton
									.setImageResource(R.drawable.track_walk_gray);
						} else if (vehicle.equals("boat")) {
							vehicleImageButton
									.setImageResource(R.drawable.track_boat_gray);
						} else if (vehicle.equals("plane")) {
							vehicleImageButton
									.setImageResource(R.drawable.track_airplane_gray);
						}
						vehicleImageButton.invalidate();
						if (latLngPoints != null) {
							if (latLngPoints.size() > 0 && map != null) {
								LatLng startLatLng = latLngPoints
										.get(0);
								LatLng endLatLng = latLngPoints
										.get(latLngPoints.size() - 1);
								// The current marker starts on the first point with a title like
								// "Point:1/250", sharing the start marker's position.
								currentMarker = map.addMarker(new MarkerOptions()
										.position(startLatLng)
										.title(pointLabel + ":1/" + pointCount)
										.snippet(startTime)
										.icon(BitmapDescriptorFactory
												.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
								startMarker = map.addMarker(new MarkerOptions()
										.position(startLatLng)
										.title(resources
												.getString(R.string.startPoint))
										.snippet(startTime)
										.icon(BitmapDescriptorFactory
												.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
								endMarker = map.addMarker(new MarkerOptions()
										.position(endLatLng)
										.title(resources
												.getString(R.string.endPoint))
										.snippet(endTime)
										.icon(BitmapDescriptorFactory
												.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
								// Fits the whole route into view using the bounds built by the
								// loader.
								map.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, cameraPadding));
								// A 6 px black line drawn under a 4 px coloured line (z-index 0 vs
								// 1) gives the route a dark outline.
								borderPolyline = map
										.addPolyline(new PolylineOptions()
												.addAll(latLngPoints)
												.width(6.0F)
												.color(Color.BLACK)
												.geodesic(true).zIndex(0.0F));
								routePolyline = map
										.addPolyline(new PolylineOptions()
												.addAll(latLngPoints)
												.width(4.0F)
												.color(-16731139)
												.geodesic(true).zIndex(1.0F));
								vehicleImageButton.setVisibility(View.VISIBLE);
								mapLayerButton.setVisibility(View.VISIBLE);
							} else {
								// Without points the map controls and point-stepping buttons are
								// hidden, since they would act on empty lists.
								ToastHelper.show(
										TrackDataHistoryActivity.this,
										"No Points", Toast.LENGTH_SHORT);
								vehicleImageButton.setVisibility(View.GONE);
								mapLayerButton.setVisibility(View.GONE);
								nextPointButton.setVisibility(View.GONE);
								prevPointButton.setVisibility(View.GONE);
							}
						}
						// Dismissed on both branches, ending the non-cancellable loading state.
						progressDialog.dismiss();
					}
				});
			}
		}
	}

	@Override
	public void onIndexChanged(final int i) {
		// Each gauge angle spans 0–180 degrees; when the range is zero the gauge is drawn full at
		// 180 rather than dividing by zero.
		timeCircle.setValue(trackPoints.get(i).elapsedTime);
		if (totalElapsed > 0L) {
			timeCircle.setAngle((float) NumberUtils.parseTime(
					trackPoints.get(i).elapsedTime) / (float) totalElapsed * 180.0F);
		} else {
			timeCircle.setAngle(180.0F);
		}
		decimalFormat.applyPattern("0.000");
		distanceCircle
				.setValue(decimalFormat
						.format(trackPoints.get(i).distance * distanceFactor));
		// The last point's distance stands for the track total, so halfway along the angle is 90.
		if (trackPoints.get(pointCount - 1).distance > 0.0F) {
			distanceCircle.setAngle(trackPoints.get(i).distance
					/ trackPoints.get(pointCount - 1).distance * 180.0F);
		} else {
			distanceCircle.setAngle(180.0F);
		}
		decimalFormat.applyPattern("0.00");
		speedCircle
				.setValue(decimalFormat
						.format(trackPoints.get(i).speed * speedFactor));
		// Example: minSpeed 2, maxSpeed 12 and a point speed of 7 give (7 − 2) / 10 × 180 = 90
		// degrees.
		if (maxSpeed > minSpeed) {
			speedCircle.setAngle((trackPoints.get(i).speed - minSpeed)
					/ (maxSpeed - minSpeed) * 180.0F);
		} else {
			speedCircle.setAngle(180.0F);
		}
		if (maxElevation > minElevation) {
			elevationCircle.setAngle((trackPoints.get(i).elevation - minElevation)
					/ (maxElevation - minElevation) * 180.0F);
		} else {
			elevationCircle.setAngle(180.0F);
		}
		// Uses the "0.00" pattern applied above for speed.
		elevationCircle
				.setValue(decimalFormat
						.format(trackPoints.get(i).elevation * elevationFactor));
		timeCircle.drawFrame();
		distanceCircle.drawFrame();
		speedCircle.drawFrame();
		elevationCircle.drawFrame();
		// Index 4 of 120 points shows the title "Point:5/120".
		currentMarker.setPosition(latLngPoints
				.get(i));
		currentMarker
				.setTitle(pointLabel + ":" + (i + 1) + "/" + pointCount);
		// Falls back to the raw time string when it cannot be parsed.
		String time = trackPoints.get(i).time;
		try {
			Date date = parseDateFormat
					.parse(trackPoints.get(i).time);
			time = displayDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		currentMarker.setSnippet(time);
		currentMarker.showInfoWindow();
		// Recentres on the point without changing zoom.
		map.moveCamera(CameraUpdateFactory
				.newLatLng(latLngPoints
						.get(i)));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);

		// Views are only bound when Play services were available in onCreate.
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			adjustLayout(resources.getConfiguration().orientation);
		}
	}

	/**
	 * Sizes the gauge groups, chart and point buttons from the screen's pixel size: gauges stack
	 * vertically in portrait and sit side by side in landscape.
	 */
	private void adjustLayout(int orientation) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			circleGroup.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// In portrait each gauge row is full width and a quarter of it tall, e.g. 1080 px wide
			// gives 1080 × 270.
			params.width = width;
			params.height = width / 4;
			firstCircleGroup.setLayoutParams(params);
			secondCircleGroup.setLayoutParams(params);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.width = width;
			params.height = ((int) (height * 0.1F));
			speedChartContainer.setLayoutParams(params);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Buttons are one thirtieth of the width (36 px at 1080) and as tall as the chart
			// container.
			params.width = ((int) (width * 0.033333335F));
			// Reads back the height just set on the chart container, so the chart params must be
			// applied first.
			params.height = speedChartContainer.getLayoutParams().height;
			nextPointButton.setLayoutParams(params);
			prevPointButton.setLayoutParams(params);
			mapButtonContainer.setOrientation(LinearLayout.VERTICAL);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			circleGroup.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// In landscape each gauge row takes half the width at an eighth of it tall, e.g. 1920
			// px gives 960 × 240.
			params.width = (width / 2);
			params.height = (width / 8);
			firstCircleGroup.setLayoutParams(params);
			secondCircleGroup.setLayoutParams(params);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height = ((int) (height * 0.1F));
			speedChartContainer.setLayoutParams(params);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.width = ((int) (width * 0.033333335F));
			params.height = speedChartContainer.getLayoutParams().height;
			nextPointButton.setLayoutParams(params);
			prevPointButton.setLayoutParams(params);
			mapButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	/**
	 * Matches the chosen entry of layers_array against the four localized layer names; an
	 * unmatched name is only logged, and nothing happens before the map is ready.
	 */
	private void setMapLayer(String layerName) {
		if (map == null) {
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

	private void initViews() {
		// Hidden until onMapReady makes it visible.
		mapButtonContainer = (LinearLayout) findViewById(R.id.container_map_button);
		mapButtonContainer.setVisibility(View.GONE);
		nextPointButton = (ImageButton) findViewById(R.id.btn_next_point);
		prevPointButton = (ImageButton) findViewById(R.id.btn_prev_point);
		layerNames = resources.getStringArray(R.array.layers_array);
		mapLayerButton = (ImageButton) findViewById(R.id.map_layer);
		mapLayerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						TrackDataHistoryActivity.this);
				builder.setItems(layerNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setMapLayer(layerNames[which]);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		vehicleImageButton = (ImageButton) findViewById(R.id.track_line_vehicle_image);
		vehicleImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				map.moveCamera(CameraUpdateFactory
						.newLatLngBounds(bounds,
								cameraPadding));
			}
		});
		// Extra keys are read exactly as spelled by the sender, including "fileSaveFloder" and
		// "startTImeLocale".
		Bundle bundle = getIntent().getExtras();
		trackId = bundle.getString("id");
		gpxFileName = bundle.getString("gpxFileName");
		fileSaveFolder = bundle.getString("fileSaveFloder");
		speedUnitMode = bundle.getInt("mph_or_kmh");
		elevationLabelMode = bundle.getInt("lable_ele");
		startTime = bundle.getString("startTime");
		description = bundle.getString("description");
		startTimeLocale = bundle.getString("startTImeLocale");
		pointLabel = resources.getString(R.string.point);
		// The factors are multiplied from their km defaults; mode 2 always uses feet, while mode 3
		// follows elevationLabelMode.
		if (speedUnitMode == 2) {
			distanceUnit = "mile";
			speedUnit = "mph";
			altitudeUnit = "feet";
			distanceFactor *= 0.62137F;
			speedFactor *= 0.62137F;
			elevationFactor *= 3.28F;
		} else if (speedUnitMode == 3) {
			distanceUnit = "n mile";
			speedUnit = "kont";
			distanceFactor *= 0.53996F;
			speedFactor *= 0.53996F;
			if (elevationLabelMode == 1) {
				altitudeUnit = "m";
				elevationFactor = 1.0F;
			} else {
				altitudeUnit = "feet";
				elevationFactor *= 3.28F;
			}
		}
		startTimeView = (TextView) findViewById(R.id.track_title_starttime);
		descriptionView = (TextView) findViewById(R.id.track_title_description);
		durationView = (TextView) findViewById(R.id.duration_data);
		distanceView = (TextView) findViewById(R.id.distance_data);
		avgSpeedView = (TextView) findViewById(R.id.avg_speed_data);
		descriptionView.setText(description);
		startTimeView.setText(startTimeLocale);
		speedChartContainer = (LinearLayout) findViewById(R.id.speedChartHistoryContainer);
		circleGroup = (LinearLayout) findViewById(R.id.circle_group);
		firstCircleGroup = (LinearLayout) findViewById(R.id.first_circle_group);
		secondCircleGroup = (LinearLayout) findViewById(R.id.second_circle_group);
		// Runs before the gauges are looked up; it needs only the containers and buttons bound
		// above.
		adjustLayout(resources.getConfiguration().orientation);
		speedChart = (SurfaceViewSpeedChartHistory) findViewById(R.id.surfaceViewSpeedChartHistory);
		speedChart.setDrawListener(this);
		timeCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleTimeElapased);
		distanceCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleDistance);
		speedCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleSpeed);
		elevationCircle = (SurfaceViewCircle) findViewById(R.id.surfaceViewCircleEle);
		// Each gauge starts at zero with its unit label until the loader supplies real ranges.
		timeCircle.setCircleColor(resources.getColor(R.color.orange));
		timeCircle.setLabels(
				resources.getString(R.string.current_elapased_time),
				"00:00:00", "hh:mm:ss", "00:00:00");
		timeCircle.setValue("00:00:00");
		timeCircle.drawFrame();
		distanceCircle.setCircleColor(resources.getColor(R.color.green));
		distanceCircle.setLabels(
				resources.getString(R.string.current_distance), "0",
				distanceUnit, "0");
		distanceCircle.setValue("0");
		distanceCircle.drawFrame();
		speedCircle.setCircleColor(resources.getColor(R.color.red));
		speedCircle.setLabels(resources.getString(R.string.current_speed), "0",
				speedUnit, "0");
		speedCircle.setValue("0");
		speedCircle.drawFrame();
		elevationCircle.setCircleColor(resources.getColor(R.color.aqua));
		elevationCircle.setLabels(
				resources.getString(R.string.current_altitude), "0",
				altitudeUnit, "0");
		elevationCircle.setValue("0");
		elevationCircle.drawFrame();
		// Each runnable steps the cursor and reposts itself every repeatDelay until
		// removeCallbacks stops it.
		fastForwardRunnable = new Runnable() {
			public void run() {
				speedChart.moveCursorForward();
				handler.postDelayed(fastForwardRunnable, repeatDelay);
			}
		};
		rewindRunnable = new Runnable() {
			public void run() {
				speedChart.moveCursorBackward();
				handler.postDelayed(rewindRunnable, repeatDelay);
			}
		};
		nextPointButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				speedChart.moveCursorForward();
			}
		});
		// Returning true consumes the long-press, so releasing does not also deliver a single-step
		// click.
		nextPointButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				isFastForwarding = true;
				System.out.println("快进");
				handler.post(fastForwardRunnable);
				return true;
			}
		});
		// Returns false so the click and long-click handling still receive the touch; only the
		// release ends the repeat loop.
		nextPointButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && isFastForwarding) {
					handler.removeCallbacks(fastForwardRunnable);
					isFastForwarding = false;
				}
				return false;
			}
		});
		prevPointButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				speedChart.moveCursorBackward();
			}
		});
		prevPointButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				isRewinding = true;
				System.out.println("快退");
				handler.post(rewindRunnable);
				return true;
			}
		});
		prevPointButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP) && (isRewinding)) {
					handler.removeCallbacks(rewindRunnable);
					isRewinding = false;
				}
				return false;
			}
		});
	}

	/**
	 * If Play services are missing, only the error dialog is shown and no layout, map or loader is
	 * set up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		GoogleApiAvailability gpa = GoogleApiAvailability.getInstance();
		playServicesStatus = gpa.isGooglePlayServicesAvailable(this);
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			gpa.getErrorDialog(this, playServicesStatus, 0).show();
		} else {
			setContentView(R.layout.activity_track_data_history);
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(resources.getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The loader is started from onMapReady and depends on the date formats and initViews
			// run below.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
			displayDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM, getResources().getConfiguration().locale);
			parseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			initViews();
		}
	}

	/**
	 * Removes both route lines from the map and clears the parser before the superclass tears
	 * down.
	 */
	protected void onDestroy() {
		if (borderPolyline != null) {
			borderPolyline.remove();
			borderPolyline = null;
		}
		if (routePolyline != null) {
			routePolyline.remove();
			routePolyline = null;
		}
		trackPoints = null;
		latLngPoints = null;
		if (gpxParser != null) {
			gpxParser.clear();
			gpxParser = null;
		}
		super.onDestroy();
	}

	/**
	 * Configures the map and shows the map buttons, then starts the loader, so the loader never
	 * runs without a map.
	 */
	public void onMapReady(GoogleMap readyMap) {
        map = readyMap;
        map.setOnMarkerClickListener(this);
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setCompassEnabled(true);
        mapButtonContainer.setVisibility(View.VISIBLE);
        dataLoader = new TrackDataLoaderThread();
        dataLoader.start();
    }

	/**
	 * Bounces the start, end or current marker: over 1500 ms, t falls from 1 to 0 along a bounce
	 * curve and the vertical anchor goes from 3 to 1, so the marker drops from above onto its
	 * point.
	 */
	public boolean onMarkerClick(final Marker marker) {
		if (marker.equals(startMarker) || marker.equals(endMarker)
				|| marker.equals(currentMarker)) {
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			final Interpolator interpolator = new BounceInterpolator();
			Runnable runnable = null;
			runnable = new Runnable() {
				public void run() {
					long elapsed = SystemClock.uptimeMillis() - start;
					float t = Math.max(
							1.0F - interpolator.getInterpolation((float) elapsed / 1500.0F),
							0.0F);
					marker.setAnchor(0.5F, 2.0F * t + 1.0F);
					if (t > 0.0D) {
						// Re-posts about every 16 ms until t reaches 0; t is clamped at 0 once the
						// elapsed time passes 1500 ms.
						handler.postDelayed(this, 16L);
					}
				}
			};
			handler.post(runnable);
		}
		// Returning false keeps the map's default marker handling, which opens the info window.
		return false;
	}

	/**
	 * These lifecycle hooks only defer to the superclass.
	 */
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}
}
