/*
 * Shows one recorded track from history. A background loader reads the track's summary row from
 * the database and parses its GPX file; then, on the main thread, it draws the route and the
 * start, end, current and heading markers on a Google map, and charts speed on the left axis and
 * altitude on the right axis. Chart selection and timed playback both go through moveMarkerTo,
 * which keeps the map markers and playbackIndex on the same point index. The unit labels and
 * factors chosen from the launch extras are shared by the summary modules, the chart, the info
 * window and the Excel export. Loading starts only from onMapReady, and the playback and export
 * controls depend on fields that the loader fills.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.backup.DatabaseManager;
import luo.b.ShareRecordHelper;
import luo.c.ExcelExporter;
import luo.c.ExportSettings;
import luo.customview.MapContainerLayout;
import luo.customview.ToastHelper;
import luo.customview.TrackInfoModuleViewInHistory;
import luo.d.Analytics;
import luo.h.TimeAxisFormatter;
import luo.i.ApiClient;
import luo.n.FileUtils;
import luo.n.GpxTrack;
import luo.n.GpxTrack.TrackPoint;
import luo.n.NumberUtils;
import luo.speedometergpspro.R;

/**
 * The activity is its own chart-selection, marker-click and map-ready listener, so those callbacks
 * work directly on the fields below.
 */
public class TrackDataHistoryMpchartActivity extends GoogleMapBaseActivity
        implements
        OnChartValueSelectedListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback {
    private String trackId;
    private Resources resources;
    private String gpxFileName;
    private SQLiteDatabase database;
    private String fileSaveFolder;
    /**
     * This keeps the missing value until onCreate asks Play Services. The content view is only set
     * on success, so onConfigurationChanged checks this before touching any view.
     */
    private int playServicesStatus = ConnectionResult.SERVICE_MISSING;
    private ProgressDialog progressDialog;

    private GoogleMap googleMap;
    /**
     * The loader is started once per map-ready callback and does its work off the main thread.
     */
    private TrackLoaderThread loadThread;
    private Polyline shadowPolyline;
    private Polyline routePolyline;
    private TextView startTimeView;
    private Marker startMarker;
    private Marker endMarker;
    private Marker currentMarker;
    private List<LatLng> latLngs;
    /**
     * Parsed points in file order. Chart x values, playbackIndex and the current marker's title
     * all index into this list and into latLngs.
     */
    private List<TrackPoint> trackSamples;
    /**
     * Parses the GPX time strings; dateFormat then renders them in the locale's medium date-time
     * style.
     */
    private SimpleDateFormat inputDateFormat=null;
    private DateFormat dateFormat = null;
    /**
     * Built by the loader from every point. Both the initial camera and the vehicle-image tap fit
     * the view to it.
     */
    private LatLngBounds latLngBounds;
    /**
     * Holds the size of trackSamples, set by the loader; the loop, the chart animation choice and
     * the info window's [n/total] title all read it.
     */
    private int pointCount;
    private String startTime;
    private String endTime;
    private TextView descriptionView;
    private String description;
    private String startTimeLocale;
    private String vehicleType;
    private TrackInfoModuleViewInHistory durationModule;
    private String durationText;
    private TrackInfoModuleViewInHistory distanceModule;
    private String distanceText;
    private TrackInfoModuleViewInHistory avgSpeedModule;
    private String avgSpeedText;
    /**
     * Read from the mph_or_kmh extra. Value 1 keeps the km defaults, 2 switches to mile, mph and
     * feet, and 3 switches to n mile and kont.
     */
    private int speedUnitMode = 1;
    private int elevationUnitMode = 1;
    private LineChart chart;
    private LineDataSet speedDataSet;
    private LineDataSet altitudeDataSet;
    /**
     * Flat arrow that shows the heading along the route. It exists only for tracks with two or
     * more points.
     */
    private Marker arrowMarker;
    private LinearLayout mapButtons;
    private LinearLayout chartContainer;
    private ImageView vehicleImageView;
    private MapContainerLayout mapContainer;
    private ImageView mapLayerButton;
    private String[] layerNames;

    private ImageView shareButton;
    private ImageView saveExcelButton;
    private String distanceUnit="km";
    private String speedUnit = "km/h";
    private String altitudeUnit="m";
    /**
     * Multipliers from stored values to display units, where 1.0 means no change. Speed values are
     * also multiplied by 3.6 wherever they are displayed.
     */
    private float distanceFactor = 1.0f;
    private float speedFactor = 1.0f;
    private float altitudeFactor = 1.0f;
    private String pointLabel = "Point";
    /**
     * Extremes are kept in raw recorded units, and each place that shows them multiplies by the
     * matching factor.
     */
    private float minSpeed = 0.0f;
    private float maxSpeed = 0.0f;
    private float minAltitude = 0.0f;
    private float maxAltitude = 0.0f;
    /**
     * One formatter shared by the loader thread and the info window. Each use first calls
     * applyPattern to set the decimal places it needs.
     */
    private DecimalFormat numberFormat = new DecimalFormat();
    /**
     * Filled in initViews with the same factors and unit labels the screen uses, so the export
     * matches the display.
     */
    private ExportSettings exportSettings = new ExportSettings();

    // play
    private LinearLayout playButtons;
    private ImageView playPauseButton;
    private ImageView fastButton;
    private ImageView slowButton;

    private Handler playbackHandler;
    private Runnable playbackRunnable;
    /**
     * Index of the next point playback will show. Chart selection sets it so playback resumes from
     * there, and it goes back to 0 after the last point.
     */
    private int playbackIndex = 0;
    /**
     * Delays in milliseconds between playback steps, slowest first, so a higher speedIndex means
     * faster playback.
     */
    private int [] playbackDelays = new int[]{2000, 1500, 1000, 500, 300, 100};
    /**
     * With six delays this is 5, the fastest setting.
     */
    private int maxSpeedIndex = playbackDelays.length - 1;
    /**
     * Starts at index 3, a 500 ms step. The fast and slow buttons clamp it to the range
     * 0..maxSpeedIndex.
     */
    private int speedIndex = 3;
    private boolean playing = false;
    /**
     * Margin in pixels around the track bounds when the camera fits the whole route.
     */
    private int zoomPadding = 80;
    /**
     * Used as the SAX handler: it collects the points and latLngs and reports hasError. onDestroy
     * clears it.
     */
    private GpxTrack trackParser = new GpxTrack();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        // Opens the database handle through DatabaseManager under a tag; onDestroy closes it
        // through the same manager.
        database = DatabaseManager.getInstance().openDatabase("TrackDataHistoryActivity");
        GoogleApiAvailability apiAvailable = GoogleApiAvailability.getInstance();
        playServicesStatus = apiAvailable.isGooglePlayServicesAvailable(this);
        // Without Play Services, only the error dialog is shown and no content view is set, so
        // every view field stays null.
        if(playServicesStatus != ConnectionResult.SUCCESS) {
            apiAvailable.getErrorDialog(this, playServicesStatus, 0).show();
        } else {
            setContentView(R.layout.activity_track_data_history_mpchart);
            progressDialog = new ProgressDialog(TrackDataHistoryMpchartActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(resources.getString(R.string.loading));
            progressDialog.setCancelable(false);
            // Not cancelable. Each of the loader's three outcomes dismisses it on the main thread.
            progressDialog.show();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map callback, onMapReady, starts the loader thread, so loading waits for the
            // map.
            mapFragment.getMapAsync(this);
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM, getResources().getConfiguration().locale);
            // Pattern of the time strings inside the GPX points.
            inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The loader reads the factors and formats set here, so they must be in place before
            // onMapReady starts it.
            initViews();
        }
    }
    private void initViews()
    {
        // Key spellings here, such as fileSaveFloder and startTImeLocale, must match exactly the
        // keys the caller puts in the extras.
        Bundle extras = getIntent().getExtras();
        trackId = extras.getString("id");
        gpxFileName = extras.getString("gpxFileName");
        fileSaveFolder = extras.getString("fileSaveFloder");
        speedUnitMode = extras.getInt("mph_or_kmh");
        elevationUnitMode = extras.getInt("lable_ele");
        startTime = extras.getString("startTime");
        description = extras.getString("description");
        startTimeLocale = extras.getString("startTImeLocale");


        chart = (LineChart) findViewById(R.id.chart);
        chart.setNoDataText(resources.getString(R.string.loading));
        // Taps on the chart arrive in onValueSelected.
        chart.setOnChartValueSelectedListener(this);

        mapContainer = (MapContainerLayout) findViewById(R.id.map_container);

        mapContainer.setUpdateMapAfterUserInterectionListener(new MapContainerLayout.OnUserInteractionListener() {

            @Override
            public void onUserInteraction() {

            }
        });
        mapButtons = (LinearLayout) findViewById(R.id.container_map_button);
        // Hidden until the loader has drawn the track on the map.
        mapButtons.setVisibility(View.GONE);

        // Localized layer names. setMapLayer turns a picked name back into a map type by string
        // comparison.
        layerNames = resources.getStringArray(R.array.layers_array);
        mapLayerButton = (ImageView) findViewById(R.id.map_layer);
        mapLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrackDataHistoryMpchartActivity.this);
                builder.setItems(layerNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setMapLayer(layerNames[which]);
                    }
                });
                builder.create().show();
            }
        });

        vehicleImageView = (ImageView) findViewById(R.id.track_line_vehicle_image);
        vehicleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fits the camera back to the whole track using the bounds the loader built.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, zoomPadding));
            }
        });

        shareButton = (ImageView) findViewById(R.id.track_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ShareRecordHelper shareRecordHelper = new ShareRecordHelper();
                // A stored share id means this track was uploaded before, so its link is reused
                // and no new upload happens.
                String shareUuid = shareRecordHelper.getShareUuid(database, trackId);
                if(shareUuid != null) {
                    System.out.println("shareUuid == " + shareUuid);
                    shareLink(shareUuid);
                } else {
                    System.out.println("shareUuid == null");
                    // Same path the loader parsed: the root path, then the folder extra, then the
                    // file name, joined with no separator added.
                    final String gpxFilePath = FileUtils.getRootPath()
                            + fileSaveFolder + gpxFileName;
                    Map<String, Object> inputMap = new HashMap<String, Object>();
                    File f = new File(gpxFilePath);
                    inputMap.put("fileTypes",f.getName());
                    inputMap.put("method","upload");
                    inputMap.put("gpxfile",f);
                    final ProgressDialog progressDialog = new ProgressDialog(TrackDataHistoryMpchartActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    ApiClient.getInstance(TrackDataHistoryMpchartActivity.this).request("SaveUploadFileForShare", inputMap, new ApiClient.ApiCallback<Object>() {
                        @Override
                        public void onProgress(long fileSize, long upload) {
                            System.out.println(upload + "/" + fileSize);
                            // Worked example: 512 of 2048 bytes gives 0.25 × 100 = 25 percent.
                            int percent = (int) (((float)upload / (float)fileSize )* 100);
                            progressDialog.setProgress(percent);
                        }

                        @Override
                        public void onReqSuccess(Object object) {
                            System.out.println("onReqSuccess");
                            ToastHelper.showTextRes(TrackDataHistoryMpchartActivity.this, R.string.upload_successful, Toast.LENGTH_SHORT);
                            Analytics.logEvent("share_to_upload", "successful", TrackDataHistoryMpchartActivity.this);
                            final String uuid = (String)object;
                            System.out.println(uuid);
                            // Saves the returned id against this track so the next share skips the
                            // upload.
                            shareRecordHelper.saveShareUuid(database, trackId,uuid);
                            progressDialog.dismiss();
                            shareLink(uuid);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            System.out.println("onReqFailed");
                            ToastHelper.showTextRes(TrackDataHistoryMpchartActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT);
                            Analytics.logEvent("share_to_upload", "failed", TrackDataHistoryMpchartActivity.this);
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
        saveExcelButton = (ImageView) findViewById(R.id.save_excel);
        saveExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog dialog = new ProgressDialog(TrackDataHistoryMpchartActivity.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Excel......");
                dialog.setCancelable(false);
                dialog.show();
                // The export runs off the main thread, and the dialog and toast are handled back
                // on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExcelExporter excelExporter = new ExcelExporter();
                        String message;
                        boolean ok;

                        try {
                            // On success the returned string is used as the path of the written
                            // file; on failure the message is the error text. Either way it is
                            // shown in the toast.
                            message = excelExporter.exportToFile(TrackDataHistoryMpchartActivity.this, trackSamples, latLngs, exportSettings, gpxFileName);
                            ok = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = "Error:" + e.toString();
                            ok = false;
                        }
                        // Copied into final locals so the inner Runnable can capture them.
                        final String result = message;
                        final boolean success = ok;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastHelper.showText(TrackDataHistoryMpchartActivity.this, result, Toast.LENGTH_LONG);
                                if (success) {
                                    File f = new File(result);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.putExtra("subject", description);
                                    shareIntent.putExtra("body", "http://www.track-share.example\n\n" +
                                            "https://www.facebook.com/ExamplePage");
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(TrackDataHistoryMpchartActivity.this,
                                                "luo.speedometergpspro.provider", f);
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.fromFile(f);
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // The MIME type is chosen by file extension: .gz, then .txt,
                                    // with a generic binary type for anything else.
                                    if (f.getName().endsWith(".gz")) {
                                        shareIntent.setType("application/x-gzip");
                                    } else if (f.getName().endsWith(".txt")) {
                                        shareIntent.setType("text/plain");
                                    } else {
                                        shareIntent.setType("application/octet-stream");
                                    }
                                    startActivity(shareIntent);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        playButtons = (LinearLayout) findViewById(R.id.paly_button_container);
        // Playback controls stay hidden until the loader has created playbackRunnable, because
        // startPlayback posts it.
        playButtons.setVisibility(View.GONE);

        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        fastButton = (ImageView) findViewById(R.id.paly_fast);
        slowButton = (ImageView) findViewById(R.id.play_slow);
        // The speed buttons appear only while playing; startPlayback fades them in.
        fastButton.setVisibility(View.INVISIBLE);
        slowButton.setVisibility(View.INVISIBLE);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map toolbar is turned off as soon as playback is used. onMarkerClick turns
                // it back on when nothing is playing.
                if(googleMap.getUiSettings().isMapToolbarEnabled()) {
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                }
                if(!playing) {
                    startPlayback();

                }
                else {
                    stopPlayback();
                }
            }
        });
        fastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A higher index means a shorter delay. From 3 (500 ms), one tap gives 4 (300 ms),
                // shown rounded to one decimal as seconds; the index stops at maxSpeedIndex.
                speedIndex += 1;
                speedIndex = speedIndex > maxSpeedIndex ? maxSpeedIndex : speedIndex;
                ToastHelper.showText(TrackDataHistoryMpchartActivity.this, NumberUtils.round((float)playbackDelays[speedIndex]*0.001f, 1) + "s",
                        Toast.LENGTH_SHORT);
            }
        });
        slowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A lower index means a longer delay, clamped at 0, which is 2000 ms.
                speedIndex -= 1;
                speedIndex = speedIndex < 0 ? 0 : speedIndex;
                ToastHelper.showText(TrackDataHistoryMpchartActivity.this, NumberUtils.round((float)playbackDelays[speedIndex]*0.001f, 1) + "s",
                        Toast.LENGTH_SHORT);
            }
        });
        pointLabel = resources.getString(R.string.point);
        // Worked example: in mode 2, a stored distance of 10 shows as 10 × 0.62137 ≈ 6.214 mile,
        // and an altitude of 100 shows as 328 feet.
        if (speedUnitMode == 2) {
            distanceUnit = "mile";
            speedUnit = "mph";
            altitudeUnit = "feet";
            distanceFactor *= 0.62137f;
            speedFactor *= 0.62137f;
            altitudeFactor *= 3.28f;
        } else if (speedUnitMode == 3) {
            distanceUnit = "n mile";
            speedUnit = "kont";
            distanceFactor *= 0.53996f;
            speedFactor *= 0.53996f;
            if (elevationUnitMode == 1) {
                altitudeUnit = "m";
                altitudeFactor = 1.0f;
            } else {
                altitudeUnit = "feet";
                altitudeFactor *= 3.28f;
            }
        }
        // Copies the chosen factors and labels so the export shows the same units as the screen.
        exportSettings.distanceFactor = distanceFactor;
        exportSettings.altitudeFactor = altitudeFactor;
        exportSettings.speedFactor = speedFactor;
        exportSettings.distanceUnit = distanceUnit;
        exportSettings.altitudeUnit = altitudeUnit;
        exportSettings.speedUnit  = speedUnit;

        startTimeView = (TextView) findViewById(R.id.track_title_starttime);
        descriptionView = (TextView) findViewById(R.id.track_title_description);
        descriptionView.setText(description);

        startTimeView.setText(startTimeLocale);

        durationModule = (TrackInfoModuleViewInHistory) findViewById(R.id.duration_container);
        durationModule.setTextLabel(resources.getString(R.string.duration));
        distanceModule = (TrackInfoModuleViewInHistory) findViewById(R.id.distance_container);
        distanceModule.setTextLabel(resources.getString(R.string.distance));
        avgSpeedModule = (TrackInfoModuleViewInHistory) findViewById(R.id.avg_speed_container);
        avgSpeedModule.setTextLabel(resources.getString(R.string.lable_avg_speed));

        chartContainer = (LinearLayout) findViewById(R.id.speedChartHistoryContainer);
        Configuration config = resources.getConfiguration();
        // Sizes the chart for the current orientation; onConfigurationChanged repeats this after a
        // rotation.
        updateLayoutForOrientation(config.orientation);
    }


    /**
     * Runs the database query and the GPX parse off the main thread, then posts exactly one of
     * three outcomes back with runOnUiThread: a hand-off to TrackLineActivity on a parse error, a
     * No Points toast, or drawing the map and chart.
     */
    class TrackLoaderThread extends Thread {

        public TrackLoaderThread(){
        }
        public void run() {
            // Reads the summary row for trackId. Only vehicle, time_elapased and distance are used
            // below.
            Cursor cursor = database.query("track", new String[] {"_id", "vehicle", "start_time", "end_time",
                            "time_elapased", "distance", "max_speed", "avg_speed", "description" }, "_id=?",
                    new String[] { trackId }, null, null, "_id desc");
            // With no matching row, the summary fields keep whatever values they already had.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                vehicleType = cursor.getString(cursor.getColumnIndex("vehicle"));
                durationText = cursor.getString(cursor.getColumnIndex("time_elapased"));
                long durationSeconds = NumberUtils.parseDuration(durationText);
                // The distance is converted to the display unit and rounded to three places before
                // formatting.
                double distanceTmp = NumberUtils.round(cursor.getFloat(cursor.getColumnIndex("distance")) * distanceFactor, 3);
                numberFormat.applyPattern("0.000");
                distanceText = numberFormat.format(distanceTmp);
                numberFormat.applyPattern("0.00");
                // Average speed is display distance per second multiplied by 3600. Worked example:
                // 12.5 over 1800 seconds gives 25.00.
                avgSpeedText = numberFormat.format(distanceTmp / durationSeconds * 3600.0);
            }
            cursor.close();
            FileInputStream is = null;
            String filePath = FileUtils.getRootPath() + fileSaveFolder + gpxFileName;
            // If the file is missing or cannot be opened, nothing is parsed and the outcome
            // depends on trackParser.hasError() and on whether any points were read.
            if (FileUtils.fileExists(filePath)) {
                System.out.println("read from xml");
                try {
                    is = FileUtils.openInputStream(FileUtils.getRootPath() + fileSaveFolder + gpxFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("read from xml error");
                }
            }
            // Parsing fills trackParser's points and latLngs. Exceptions are only printed, so
            // hasError and the collected points decide which path runs below.
            if (is != null) {
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parserTmp = factory.newSAXParser();
                    parserTmp.parse(is, trackParser);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On a parse error, the same track is handed to TrackLineActivity with its identifying
            // extras, and this screen closes.
            if (trackParser.hasError()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //load GPX data exception,Display track data page;
                        Intent i = new Intent();
                        i.setClass(TrackDataHistoryMpchartActivity.this, TrackLineActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("gpxFileName", gpxFileName);
                        bundle.putString("fileSaveFloder",fileSaveFolder);
                        bundle.putString("id", trackId);
                        bundle.putString("startTime",startTime);
                        bundle.putInt("mph_or_kmh",speedUnitMode);
                        i.putExtras(bundle);
                        startActivity(i);
                        progressDialog.dismiss();
                        TrackDataHistoryMpchartActivity.this.finish();
                    }
                });
            } else if (trackParser.getTrackPoints().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showText(TrackDataHistoryMpchartActivity.this, "No Points", Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                });
            } else {
                // Reached only with at least one point, so get(0) below has an element.
                trackSamples = trackParser.getTrackPoints();
                pointCount = trackSamples.size();
                latLngs = trackParser.getLatLngs();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Point 0 seeds both the bounds and the min/max values, so the loop starts at 1.
                // latLngs must hold at least pointCount entries.
                builder.include(latLngs.get(0));
                minSpeed = maxSpeed = trackSamples.get(0).speed;
                minAltitude = maxAltitude = trackSamples.get(0).altitude;

                List<Entry> speedEntries = new ArrayList<Entry>();
                List<Entry> altitudeEntries = new ArrayList<Entry>();
                // Chart x is the point index, so x values 0..pointCount-1 line up with
                // trackSamples and latLngs. Speed is plotted as value × speedFactor × 3.6, so 10
                // becomes 36 in km/h mode.
                speedEntries.add(new Entry(0.0f, trackSamples.get(0).speed*speedFactor*3.6f));
                altitudeEntries.add(new Entry(0.0f, trackSamples.get(0).altitude*altitudeFactor));

                for(int i = 1; i < pointCount; i++) {
                    if(maxSpeed < trackSamples.get(i).speed) {
                        maxSpeed = trackSamples.get(i).speed;
                    }
                    if(minSpeed > trackSamples.get(i).speed) {
                        minSpeed = trackSamples.get(i).speed;
                    }
                    if(maxAltitude < trackSamples.get(i).altitude) {
                        maxAltitude = trackSamples.get(i).altitude;
                    }
                    if(minAltitude > trackSamples.get(i).altitude) {
                        minAltitude = trackSamples.get(i).altitude;
                    }
                    builder.include(latLngs.get(i));

                    speedEntries.add(new Entry((float)i, trackSamples.get(i).speed*speedFactor*3.6f));
                    altitudeEntries.add(new Entry((float)i, trackSamples.get(i).altitude*altitudeFactor));
                }
                numberFormat.applyPattern("0.00");

                // The legend labels carry the unit and the converted range; a raw speed range of 0
                // to 10 reads [0.00~36.00] in km/h mode.
                speedDataSet = new LineDataSet(speedEntries, resources.getString(R.string.current_speed) + "(" + speedUnit + ")[" +
                        numberFormat.format(minSpeed*speedFactor*3.6f) + "~" + numberFormat.format(maxSpeed*speedFactor*3.6f) + "]");
                altitudeDataSet = new LineDataSet(altitudeEntries, resources.getString(R.string.current_altitude) + "(" + altitudeUnit +
                        ")[" + numberFormat.format(minAltitude*altitudeFactor) + "~" + numberFormat.format(maxAltitude*altitudeFactor) + "]");
                latLngBounds = builder.build();
                // The times shown come from the first and last parsed points, replacing the
                // startTime extra.
                startTime = trackSamples.get(0).time;
                endTime = trackSamples.get(pointCount-1).time;
                // If parsing fails the raw strings remain. If only endTime fails, startTime has
                // already been reformatted.
                try {
                    Date startTimeTmp = inputDateFormat.parse(startTime);
                    startTime = dateFormat.format(startTimeTmp);
                    Date endTimeTmp = inputDateFormat.parse(endTime);
                    endTime = dateFormat.format(endTimeTmp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    System.out.println("parse error!");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        durationModule.setTextData(durationText);
                        distanceModule.setTextData(distanceText + " " + distanceUnit);
                        avgSpeedModule.setTextData(avgSpeedText + " " + speedUnit);
                        // googleMap is checked again because this step runs after the thread,
                        // which only started once the map was ready.
                        if(latLngs != null) {
                            final int pointTotal = latLngs.size();
                            if (pointTotal > 0 && googleMap != null) {
                                LatLng startLatLng = latLngs.get(0);
                                final LatLng endLatLng = latLngs.get(pointTotal - 1);
                                // The heading arrow needs a second point to compute a bearing. A
                                // one-point track gets no arrowMarker, and moveMarkerTo then skips
                                // it.
                                if (pointTotal > 1) {
                                    float bearing = (float) SphericalUtil.computeHeading(latLngs.get(0), latLngs.get(1));
                                    arrowMarker = googleMap.addMarker(new MarkerOptions().position(latLngs.get(0)).flat(true).anchor(0.5f, 0.5f).rotation(
                                            bearing).icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(
                                            R.drawable.track_arrow)).getBitmap())));
                                }

                                // The title holds the point index as text, which getInfoContents
                                // parses back to choose the point.
                                currentMarker = googleMap.addMarker(new MarkerOptions().position(startLatLng).title("0").icon(
                                        BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));

                                startMarker = googleMap.addMarker(new MarkerOptions().position(startLatLng).title(
                                        resources.getString(R.string.startPoint))
                                        .snippet(startTime).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                                endMarker = googleMap.addMarker(new MarkerOptions().position(endLatLng).title(
                                        resources.getString(R.string.endPoint))
                                        .snippet(endTime).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, zoomPadding));
                                // A wider black line at zIndex 0 under the blue line at zIndex 1
                                // gives the route an outline.
                                shadowPolyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngs).width(6f).color(Color.BLACK)
                                        .geodesic(true).zIndex(0.0f));
                                routePolyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngs).width(4f)
                                        .color(0xff00b3fd).geodesic(true).zIndex(1.0f));
                                vehicleImageView.setVisibility(View.VISIBLE);
                                mapLayerButton.setVisibility(View.VISIBLE);
                                XAxis xAxis = chart.getXAxis();
                                xAxis.enableGridDashedLine(10f, 10f, 0f);
                                // The x values are point indices, and TimeAxisFormatter gets
                                // trackSamples to build the labels. Granularity 1 keeps labels on
                                // whole indices.
                                xAxis.setValueFormatter(new TimeAxisFormatter(trackSamples));
                                xAxis.setGranularity(1f);
                                YAxis leftAxis = chart.getAxisLeft();
                                leftAxis.setTextColor(Color.RED);
                                // The left axis runs from 0 to at least 10. A raw maximum of 2
                                // gives 7.2 in km/h mode, so the top is set to 10.
                                if(maxSpeed*speedFactor*3.6f < 10f) {
                                    leftAxis.setAxisMaximum(10f);
                                } else {
                                    leftAxis.setAxisMaximum(maxSpeed*speedFactor*3.6f);
                                }
                                leftAxis.setAxisMinimum(0f);
                                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                                leftAxis.setDrawZeroLine(false);
                                YAxis rightAxis = chart.getAxisRight();

                                rightAxis.setTextColor(ColorTemplate.getHoloBlue());
                                // A flat altitude would give a zero-height axis, so a ±5 band is
                                // used instead: 100 gives 95 to 105.
                                if(maxAltitude == minAltitude) {
                                    rightAxis.setAxisMaximum(maxAltitude*altitudeFactor + 5);
                                    rightAxis.setAxisMinimum(minAltitude*altitudeFactor - 5);
                                } else {
                                    rightAxis.setAxisMaximum(maxAltitude*altitudeFactor);
                                    rightAxis.setAxisMinimum(minAltitude*altitudeFactor);
                                }
                                rightAxis.setDrawGridLines(false);
                                rightAxis.setDrawZeroLine(false);

                                speedDataSet.setAxisDependency(AxisDependency.LEFT);
                                speedDataSet.setColor(Color.RED);
                                speedDataSet.setDrawCircles(false);
                                speedDataSet.setLineWidth(1f);
                                speedDataSet.setValueTextSize(9f);
                                speedDataSet.setDrawFilled(false);
                                // The gradient fill drawable is applied only on Lollipop and
                                // later; earlier versions keep the line unfilled.
                                if(Utils.getSDKInt() >= Build.VERSION_CODES.LOLLIPOP) {
                                    speedDataSet.setDrawFilled(true);
                                    Drawable drawable = ContextCompat.getDrawable(TrackDataHistoryMpchartActivity.this,
                                            R.drawable.mpchart_fade_red);
                                    speedDataSet.setFillDrawable(drawable);
                                }

                                altitudeDataSet.setAxisDependency(AxisDependency.RIGHT);
                                altitudeDataSet.enableDashedLine(10f, 5f, 0f);
                                // Only the speed set can be highlighted. Playback highlights
                                // dataset index 0, which is speed, because it was added first.
                                altitudeDataSet.setHighlightEnabled(false);
                                altitudeDataSet.setColor(ColorTemplate.getHoloBlue());
                                altitudeDataSet.setDrawCircles(false);
                                altitudeDataSet.setLineWidth(1f);
                                altitudeDataSet.setValueTextSize(9f);
                                altitudeDataSet.setDrawFilled(false);
                                altitudeDataSet.setFormLineWidth(1f);

                                ArrayList<ILineDataSet> dataLineSets = new ArrayList<ILineDataSet>();
                                dataLineSets.add(speedDataSet);
                                dataLineSets.add(altitudeDataSet);

                                LineData data = new LineData(dataLineSets);
                                data.setDrawValues(false);
                                chart.setData(data);
                                chart.setDescription(null);
                                chart.setScaleYEnabled(false);


                                // Tracks with fewer than ten points are drawn at once; longer ones
                                // animate along x over 3000 ms.
                                if(pointCount < 10) {
                                    chart.invalidate();
                                } else {
                                    chart.animateX(3000);
                                }
                                mapButtons.setVisibility(View.VISIBLE);

                                // The Handler is created on the main thread here, so every
                                // playback step runs on the UI thread.
                                playbackHandler = new Handler();
                                playbackRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once past the last point, playback rewinds to 0 and
                                        // stops itself.
                                        if(playbackIndex >= pointTotal) {
                                            playbackIndex = 0;
                                            stopPlayback();
                                            return;
                                        }
                                        // The highlight is set without calling listeners, so
                                        // onValueSelected does not fire and the marker moves only
                                        // once per step.
                                        chart.highlightValue(new Highlight(playbackIndex, 0, -1), false);
                                        moveMarkerTo(playbackIndex);
                                        playbackIndex += 1;
                                        // Reschedules itself with the delay read at each step, so
                                        // a speed change takes effect from the next step.
                                        playbackHandler.postDelayed(this, playbackDelays[speedIndex]);
                                    }
                                };
                                playButtons.setVisibility(View.VISIBLE);
                            } else {
                                ToastHelper.showText(TrackDataHistoryMpchartActivity.this, "No Points", Toast.LENGTH_SHORT);
                            }
                        }
                        // Dismissed on this path whether or not anything was drawn.
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Sizes the chart container from the screen: portrait uses width/4 plus 10% of the height,
     * landscape uses width/8 plus 10% of the height, with integer division on the width. Worked
     * example: portrait 1080×1920 gives 270 + 192 = 462 px, and landscape 1920×1080 gives 240 +
     * 108 = 348 px. Map buttons stack vertically in portrait and sit in a row in landscape.
     */
    private void updateLayoutForOrientation(int orientation) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {

            LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            chartParams.width = screenWidth;
            chartParams.height = (int)(screenWidth/4 + (float)screenHeight * 0.1f);
            chartContainer.setLayoutParams(chartParams);
            mapButtons.setOrientation(LinearLayout.VERTICAL);
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                    MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            chartParams.height = (int)(screenWidth / 8 + (float)screenHeight * 0.1f);
            chartContainer.setLayoutParams(chartParams);
            mapButtons.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Compares the picked name with the localized layer strings, so they must come from the same
     * resources as layers_array. Unknown names are only logged, and nothing happens before the map
     * is ready.
     */
    private void setMapLayer(String layerName) {
        if (googleMap == null) {
            return;
        }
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
     * Sets playing, centres the map on the point about to play, shows the pause icon, fades in the
     * speed buttons, and posts the first step after 1000 ms. It needs the playbackHandler and
     * playbackRunnable that the loader creates.
     */
    private void startPlayback() {
        playing = true;
        // Clamped to pointCount-1 so an index past the end still maps to a real point.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLngs.get(playbackIndex > pointCount-1 ? pointCount-1 : playbackIndex)));
        playPauseButton.setImageDrawable(resources.getDrawable(R.drawable.ic_pause_grey600_48dp));

        Animation fastAnim = AnimationUtils.loadAnimation(this, R.anim.fast_button_fading_in);
        fastAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shown as soon as the fade starts, because initViews left it invisible.
                fastButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fastButton.startAnimation(fastAnim);
        Animation slowAnim = AnimationUtils.loadAnimation(this, R.anim.slow_button_fading_in);
        slowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slowButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slowButton.startAnimation(slowAnim);
        ToastHelper.showText(this, (float)playbackDelays[speedIndex]*0.001f + "s",
                Toast.LENGTH_SHORT);
        playbackHandler.postDelayed(playbackRunnable, 1000);
    }
    /**
     * Reverses startPlayback: clears playing, restores the play icon, fades the speed buttons out,
     * and removes the pending step. playbackIndex is kept, so the next start resumes from the same
     * point.
     */
    private void stopPlayback() {
        playing = false;
        playPauseButton.setImageDrawable(resources.getDrawable(R.drawable.ic_play_arrow_grey600_48dp));
        Animation fastAnim = AnimationUtils.loadAnimation(this, R.anim.fast_button_fading_out);
        fastAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Set to GONE only when the fade ends, so the fade-out animation stays visible.
                fastButton.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fastButton.startAnimation(fastAnim);
        Animation slowAnim = AnimationUtils.loadAnimation(this, R.anim.slow_button_fading_out);
        slowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                slowButton.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        slowButton.startAnimation(slowAnim);
        playbackHandler.removeCallbacks(playbackRunnable);
    }

    /**
     * Moves the current marker to point pos, shows its info window and centres the camera. The
     * arrow, when present, turns toward the next point, and at the last point it keeps the heading
     * from the previous one. pos must be between 0 and last. Worked example: on a 5-point track,
     * pos 4 uses the heading from point 3 to point 4.
     */
    private void moveMarkerTo(int pos) {
        int last = latLngs.size() - 1;
        LatLng position = latLngs.get(pos);
        if(arrowMarker != null) {
            if(pos < last && pos >= 0) {
                float bearing = (float) SphericalUtil.computeHeading(position, latLngs.get(pos+1));
                arrowMarker.setPosition(position);
                arrowMarker.setRotation(bearing);
            } else if (pos == last) {
                float bearing = (float) SphericalUtil.computeHeading(latLngs.get(pos-1), position);
                arrowMarker.setPosition(position);
                arrowMarker.setRotation(bearing);
            }
        }
        currentMarker.setPosition(position);
        // The title must stay the plain index, because getInfoContents parses it.
        currentMarker.setTitle("" + pos);
        // Showing the info window fills it again through getInfoContents for the new index.
        currentMarker.showInfoWindow();
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
    }

    /**
     * Builds the share URL with the uuid as a query value and offers it as plain text through a
     * chooser.
     */
    private void shareLink(String uuid) {
        String serverUrl = "http://www.track-share.example/gpxgooglemap_v2.jsp?gpx="+uuid+"&share=share";
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, serverUrl);
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, resources.getString(R.string.share)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Views exist only when Play Services was available at onCreate.
        if(playServicesStatus == ConnectionResult.SUCCESS) {
            updateLayoutForOrientation(resources.getConfiguration().orientation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(playServicesStatus == ConnectionResult.SUCCESS) {

        }
    }

    /**
     * Removes the map lines, drops the point lists and clears the parser, then closes the database
     * handle through DatabaseManager.
     */
    @Override
    protected void onDestroy() {
        if(shadowPolyline != null) {
            shadowPolyline.remove();
            shadowPolyline = null;
        }
        if(routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }

        trackSamples = null;
        latLngs = null;
        if(trackParser != null) {
            trackParser.clear();
            trackParser = null;
        }
        DatabaseManager.getInstance().closeDatabase("TrackDataHistoryMpchartActivity");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        // Stops playback so no step keeps posting while the screen is not visible.
        if(playing) {
            stopPlayback();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A chart tap moves the map marker to the tapped point and sets playbackIndex, so playback
     * continues from there.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if(googleMap.getUiSettings().isMapToolbarEnabled()){
            googleMap.getUiSettings().setMapToolbarEnabled(false);
        }
        // Entries were added with x equal to the point index, so the x value is the index into
        // latLngs.
        int pos = (int)h.getX();
        moveMarkerTo(pos);
        playbackIndex = pos;
        chart.highlightValue(h);
        System.out.println("h.getDataSetIndex() = " + h.getDataSetIndex());
        System.out.println("h.getStackIndex() = " + h.getStackIndex());
        System.out.println("h.getX() = " + h.getX());
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Loading starts only once the map exists, so the loader's UI step can draw on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setCompassEnabled(true); //指南针
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);//显示缩放控件
        this.googleMap.getUiSettings().setMapToolbarEnabled(true);
        // Supplies custom contents for the current marker; the other markers fall back to the
        // default window.
        this.googleMap.setInfoWindowAdapter(new TrackInfoWindowAdapter());
        loadThread = new TrackLoaderThread();
        loadThread.start();
    }

    /**
     * Keeps the toolbar off during playback and turns it on otherwise. The start, end and current
     * markers bounce: the anchor's y goes from 3 down to 1 along a bounce curve over 1500 ms,
     * updated about every 16 ms. Returning false keeps the map's default click behaviour.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if(playing) {
            if(googleMap.getUiSettings().isMapToolbarEnabled()) {
                googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
        } else {
            if(!googleMap.getUiSettings().isMapToolbarEnabled()) {
                googleMap.getUiSettings().setMapToolbarEnabled(true);
            }
        }
        if(marker.equals(startMarker) || marker.equals(endMarker) || marker.equals(currentMarker)){
            final long duration = 1500;
            final Handler handler = new Handler();
            // A local time base for the bounce, separate from the startTime field.
            final long startTime = SystemClock.uptimeMillis();
            final Interpolator interpolator = new BounceInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    float t = interpolator.getInterpolation((float)elapsed / duration);
                    // v falls from 1 to 0, so 1 + 2v lifts the marker up to two heights above its
                    // point; the loop ends when v reaches 0.
                    float v = Math.max(1- t, 0);
                    marker.setAnchor(0.5f, 1 +2*v);
                    if(v > 0.0){
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        return false;
    }

    /**
     * Inflates one view in the constructor and refills it each time the map asks for contents.
     */
    class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View infoView;
        private TextView titleView;
        private TextView durationView;
        private TextView speedView;
        private TextView altitudeView;
        private TextView distanceView;
        private TextView latView;
        private TextView lonView;
        private ImageView vehicleView;
        public TrackInfoWindowAdapter() {
            infoView = getLayoutInflater().inflate(R.layout.infowindow, null);
            titleView = (TextView)infoView.findViewById(android.support.v4.R.id.title);
            durationView = (TextView)infoView.findViewById(R.id.content_duration);
            speedView = (TextView)infoView.findViewById(R.id.content_speed);
            altitudeView = (TextView)infoView.findViewById(R.id.content_altitude);
            distanceView = (TextView)infoView.findViewById(R.id.content_distance);
            latView = (TextView)infoView.findViewById(R.id.content_lat);
            lonView = (TextView)infoView.findViewById(R.id.content_lon);
            vehicleView = (ImageView)infoView.findViewById(R.id.vehicle_image);
        }
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, with the contents below placed inside
            // it.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The vehicle icon follows the track's vehicle type; any other value leaves the image
            // the view last showed.
            if(vehicleType.equals("car")) {
                vehicleView.setImageResource(R.drawable.track_drive_gray);
            } else if(vehicleType.equals("bike")) {
                vehicleView.setImageResource(R.drawable.track_bike_gray);
            } else if(vehicleType.equals("walk")) {
                vehicleView.setImageResource(R.drawable.track_walk_gray);
            } else if(vehicleType.equals("boat")){
                vehicleView.setImageResource(R.drawable.track_boat_gray);
            } else if(vehicleType.equals("plane")) {
                vehicleView.setImageResource(R.drawable.track_airplane_gray);
            }
            // Only the current marker gets custom contents. The start and end markers get null and
            // show their default title and snippet.
            if(marker.equals(currentMarker)){
                int i = Integer.parseInt(marker.getTitle());
                // Shown 1-based, so index 0 of 120 reads [1/120].
                int count = i + 1;
                TrackPoint trackPoint = trackSamples.get(i);
                durationView.setText(trackPoint.duration);
                numberFormat.applyPattern("0.00");
                speedView.setText(numberFormat.format(trackPoint.speed*speedFactor*3.6f) + speedUnit);
                altitudeView.setText(numberFormat.format(trackPoint.altitude*altitudeFactor) + altitudeUnit);
                numberFormat.applyPattern("0.000");
                // Point distance × distanceFactor × 0.001, so 2500 in km mode shows as 2.500.
                distanceView.setText(numberFormat.format(trackPoint.distance*distanceFactor*0.001f) + distanceUnit);
                numberFormat.applyPattern("0.000000");
                latView.setText(":" + numberFormat.format(latLngs.get(i).latitude)+"°");
                lonView.setText(":" + numberFormat.format(latLngs.get(i).longitude)+"°");
                String timeString = trackPoint.time;
                // Falls back to the raw time string when it does not match the input pattern.
                try {
                    Date trackDate = inputDateFormat.parse(trackPoint.time);
                    timeString = dateFormat.format(trackDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                titleView.setText("[" + count + "/" + pointCount + "]["+ timeString + "]");
                return infoView;
            }
            return null;
        }
    }
}
