/*
 * Shows one recorded track on a map, with a speed and altitude chart under it, step-by-step
 * playback of the route, and buttons to share, export and restyle it. onCreate reads the track id
 * and onActivityCreated asks for the map. onMapReady styles the map, builds the marker bitmaps and
 * padding, then starts TrackLoaderThread. That thread reads the track record, finds and parses its
 * GPX file, computes ranges, chart entries and bounds off the UI thread, and then on the UI thread
 * adds markers, polylines, chart data and the playback runnable. Chart taps, playback and the info
 * window share latLngs, trackPoints and playIndex, and every chart X value equals an index into
 * those lists.
 */
package app.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.util.AnalyticsLogger;
import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDao;
import app.chart.LabelAxisFormatter;
import app.util.ClickFilter;
import app.util.TimeFormatUtils;
import app.export.SpeedUnitSettings;
import app.export.XlsExporterGoogle;
import app.http2.HttpClient;
import app.map.style.MapStyles;
import app.state.ToggleState;
import common.text.view.format.StringUtils;
import app.track.DebugGpxHandler;
import app.track.FileUtils;
import app.base.SpeedUnit;
import app.utils.AppHelper;
import luo.app.App;
import luo.speedometergpspro.R;

/**
 * As a ToggleState, isReady reports that the map callback has run, isEnabled reports that loading
 * has finished (successfully or not), and setEnabled writes the cancelled flag that onMapReady
 * checks before doing any work.
 */
public class RouteMapFragment extends Fragment implements OnMapReadyCallback,GoogleMap.OnMarkerClickListener,ToggleState {
    public static final String TAG =RouteMapFragment.class.getSimpleName();
    /**
     * Defaults to 1 and is replaced in onCreate by the "track_id" argument when arguments are
     * present; the loader thread and the share button use it as the database key in string form.
     */
    public int trackId = 1;

    public ConstraintLayout rootLayout;

    /**
     * Holds the unit scales and labels used for every displayed speed, altitude and distance, and
     * the in-memory track list that the loader thread back-fills with start and end coordinates.
     */
    public SpeedUnit settings;

    public LineChart chart;
    /**
     * Both sets are built on the loader thread and styled and attached to the chart on the UI
     * thread.
     */
    public LineDataSet speedDataSet, altitudeDataSet;

    /**
     * Screen width and height in pixels sorted by length, so they stay the same in both
     * orientations; updateChartLayout and scale are derived from them.
     */
    public int shortSide;
    public int longSide;
    public ImageView fitScreenButton;
    public ImageView mapLayerButton;
    public ImageView menuButton;
    public ImageView playPauseButton;
    public ImageView playFastButton;
    public ImageView playSlowButton;
    public ImageView shareButton;
    public ImageView saveExcelButton;

    /**
     * Created on the UI thread only after a track has loaded with points, the same moment the play
     * button is made visible.
     */
    public Handler handler;
    public Runnable playRunnable;

    public GoogleMap googleMap;
    public Bitmap startIcon, endIcon;
    public Bitmap arrowIcon;

    /**
     * vehicleMarker's title always holds the index of the point it sits on, as a string; the info
     * window parses it back to find the point to describe.
     */
    public Marker vehicleMarker, startMarker, endMarker;

    /**
     * Built on the loader thread from every track point and used both for the first camera move
     * and for the fit-screen button.
     */
    public LatLngBounds mapBounds;

    /**
     * Parsing fills this handler's points and latLngs lists; the fragment's trackPoints and
     * latLngs fields later refer to those same list objects.
     */
    public DebugGpxHandler gpxParser = new DebugGpxHandler();

    /**
     * Raw track point values, unscaled; each is multiplied by the settings scales only when shown
     * in a label or on an axis.
     */
    public float minSpeed = 0, maxSpeed = 0;
    public float minAltitude = 0, maxAltitude = 0;
    public int pointCount;

    public DecimalFormat decimalFormat = new DecimalFormat();

    public String startTimeText, endTimeText;

    /**
     * Ratio of the short screen side to 1080 px, used to size the arrow bitmap; on a 720 px wide
     * screen it is about 0.667, so the arrow is decoded at 0.75 * 0.667 = 0.5 of its size.
     */
    public float scale = 1.0f;
    public ProgressBar progressBar;
    public List<LatLng> latLngs;
    public List<DebugGpxHandler.DebugTrackPoint> trackPoints;
    public String folderPath;
    public String fileName;
    public String title;

    /**
     * The same path is drawn twice: a 6 px black line at zIndex 0 under a 4 px blue line at zIndex
     * 1, so the blue route shows a dark edge.
     */
    public Polyline routeLineBlack;
    public Polyline routeLineBlue;
    public boolean menuOpen = false;

    /**
     * Shared by chart taps, the play button and playRunnable, so playback resumes from whatever
     * point was last tapped or played.
     */
    public int playIndex = 0;
    /**
     * Delays in milliseconds between playback steps; a higher index means a shorter delay, so the
     * default index 3 gives 500 ms and the maximum index 5 gives 100 ms.
     */
    public int[] speedIntervals = {2000, 1500, 1000, 500, 300, 100};
    public int maxSpeedIndex = speedIntervals.length - 1;
    public int speedIndex = 3;
    public boolean playing = false;

    /**
     * Map padding derived from the start icon size in onMapReady, so markers at the edge of the
     * fitted bounds are not cut off.
     */
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public boolean mapReady = false;
    public boolean cancelled = false;
    public boolean dataLoaded = false;

    @Override
    public boolean isReady() {
        return mapReady;
    }

    @Override
    public boolean isEnabled() {
        return dataLoaded;
    }

    /**
     * A true value stored here before the map is ready makes onMapReady return at once, so the map
     * is neither styled nor loaded.
     */
    @Override
    public void setEnabled(boolean enabled) {
        cancelled = enabled;
    }

    /**
     * Null until the loader thread reads the record; the info window and the Excel share text read
     * its fields.
     */
    public Track trackBean;
    public RouteMapFragment() {
    }

    /**
     * Looks up the embedded map fragment by id and registers this fragment for the asynchronous
     * onMapReady callback, which starts everything else.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppHelper.printPair(TAG, "onActivityCreated");
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map_fragment);
        mapFragment.getMapAsync(this);
    }

    /**
     * Recomputes the chart height for the new orientation; the layout itself is not recreated, so
     * only the constraint changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateChartLayout(getResources().getConfiguration().orientation);
    }

    /**
     * Only the track id and the unit settings are read here; the view and the map are set up later
     * in their own callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            trackId = getArguments().getInt("track_id");
        settings =App.instance.getMapManager();
    }

    /**
     * Wires every button; the fit, layer, share, Excel, menu and play buttons all start invisible
     * and are revealed by the loader thread or by the menu animations. It then measures the screen
     * and sizes the chart for the current orientation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_google_map_route, container, false);

        chart = (LineChart) rootView.findViewById(R.id.chart);
        chart.setNoDataText(getString(R.string.loading));
        // A tap on the chart moves the vehicle marker and camera to the tapped point and makes
        // that point the playback position.
        chart.setOnChartValueSelectedListener(
                new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, Highlight h) {
                        // The map toolbar is switched off while navigating from the chart;
                        // onMarkerClick switches it back on when a marker is tapped while not
                        // playing.
                        if (googleMap.getUiSettings().isMapToolbarEnabled())
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                        // Entries are created with their point index as X, so the highlighted X
                        // converts straight to an index into latLngs and trackPoints; for example,
                        // a tap on the 11th sample gives X = 10.
                        int i = (int) h.getX();
                        moveToPoint(RouteMapFragment.this, i);
                        playIndex = i;
                        // Passing false highlights the value without calling this listener again,
                        // which avoids a recursive onValueSelected.
                        chart.highlightValue(h, false);
                        System.out.println("h.getDataSetIndex() = " + h.getDataSetIndex());
                        System.out.println("h.getStackIndex() = " + h.getStackIndex());
                        System.out.println("h.getX() = " + h.getX());
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                }
        );
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        rootLayout = (ConstraintLayout) rootView.findViewById(R.id.constraintLayout);

        fitScreenButton = (ImageView) rootView.findViewById(R.id.fit_screen);
        fitScreenButton.setVisibility(View.INVISIBLE);
        fitScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickFilter drops a repeated tap on the same view id; the same guard is used on
                // the fit, layer, share and Excel buttons.
                if (ClickFilter.isFastClick(v.getId())) return;
                // Padding 0 here works because onMapReady already set map padding from the start
                // icon size, so the start and end pins stay inside the visible area.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 0));
            }
        });

        mapLayerButton = (ImageView) rootView.findViewById(R.id.map_layer);
        mapLayerButton.setVisibility(View.INVISIBLE);
        mapLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) return;
                // The chosen label is compared with the localized strings for each map type; a
                // label that matches none of the four leaves the map type unchanged.
                final String[] layers = getResources().getStringArray(R.array.layers_array_google_map);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(layers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String choose = layers[which];
                        if (googleMap != null) {
                            if (choose.equals(getString(R.string.normal))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            } else if (choose.equals(getString(R.string.hybrid))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            } else if (choose.equals(getString(R.string.satellite))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            } else if (choose.equals(getString(R.string.terrain))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        shareButton = (ImageView) rootView.findViewById(R.id.track_share);
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ClickFilter.isFastClick(v.getId())) return;
                // The share id is read from the database first, so a track is uploaded at most
                // once per stored id and later taps only reopen the share chooser.
                final TrackDao dao = new TrackDao();
                SQLiteDatabase database = DatabaseManager.getInstance().openDatabase(TAG);
                String shareUuid = dao.getShareUuid(database, "" + trackId);
                DatabaseManager.getInstance().closeDatabase(TAG);
                if (shareUuid != null) {
                    System.out.println(("shareUuid == " + shareUuid));
                    shareTrack(RouteMapFragment.this, shareUuid);
                } else {
                    System.out.println("shareUuid == null");
                    // The path is rebuilt from the app data directory plus the folderPath and
                    // fileName that the loader thread derived from the track start time.
                    String absoluteFolderPath =FileUtils.getAppDataDir(getContext()) + folderPath;
                    final String absoluteFilePath =absoluteFolderPath + fileName;


                    // Multipart form fields for the upload; the GPX file itself is sent under
                    // "gpxfile".
                    final HashMap<String, Object> map = new HashMap<>();
                    File file = new File(absoluteFilePath);

                    //extra
                    map.put("fileTypes", file.getName());
                    //method
                    map.put("method", "upload");
                    //file
                    map.put("gpxfile", file);


                    // A horizontal, non-cancelable progress dialog; both onFailure and onSuccess
                    // dismiss it.
                    final ProgressDialog prog = new ProgressDialog(getContext());
                    prog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    prog.setCancelable(false);
                    prog.show();


                    //非同步上傳
                    HttpClient.getInstance(getContext()).uploadMultipart(
                            "SaveUploadFileForShare",
                            map,
                            new HttpClient.ProgressCallback<Object>() {
                                @Override
                                public void onProgress(long sum, long progress) {
                                    //上傳進度
                                    System.out.println(((progress + "/") + sum));
                                    // Float division keeps small ratios from truncating to zero;
                                    // for example 256 of 1024 bytes gives 0.25 * 100 = 25 percent.
                                    prog.setProgress((int) ((((float) progress) / sum) * 100));
                                }

                                @Override
                                public void onFailure(String info) {
                                    System.out.println("onReqFailed");
                                    AnalyticsLogger.showToast(getContext(), R.string.upload_failed, Toast.LENGTH_SHORT);
                                    AnalyticsLogger.logAnalyticsEvent("share_to_upload", "failed", getContext());
                                    prog.dismiss();
                                }

                                @Override
                                public void onSuccess(Object response) {
                                    System.out.println("onReqSuccess");
                                    AnalyticsLogger.showToast(getContext(), R.string.upload_successful, Toast.LENGTH_SHORT);
                                    AnalyticsLogger.logAnalyticsEvent("share_to_upload",
                                            "successful", getContext());
                                    // The upload response is taken as the new share id and stored
                                    // against trackId, so the next tap on share takes the
                                    // stored-id path.
                                    String uuid = (String) response;
                                    System.out.println(uuid);
                                    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase(TAG);
                                    dao.insertShareUuid(database, trackId + "", uuid);
                                    DatabaseManager.getInstance().closeDatabase(TAG);
                                    prog.dismiss();
                                    shareTrack(RouteMapFragment.this, uuid);
                                }
                            });
                }
            }
        });

        saveExcelButton = (ImageView) rootView.findViewById(R.id.save_excel);
        saveExcelButton.setVisibility(View.INVISIBLE);
        saveExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ClickFilter.isFastClick(view.getId())) return;
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Excel......");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The export runs on a plain worker thread so the spreadsheet is written off the
                // UI thread; the result comes back through runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        XlsExporterGoogle exporter = new XlsExporterGoogle();
                        String message;
                        boolean done;
                        try {
                            // The unit scales and labels are copied field by field into a
                            // SpeedUnitSettings object for the exporter.
                            SpeedUnitSettings allSettings = new SpeedUnitSettings();
                            allSettings.distanceScale = settings.distanceScale;
                            allSettings.speedScale = settings.speedScale;
                            allSettings.altitudeScale = settings.altitudeScale;
                            allSettings.distanceUnitLabel = settings.distanceUnitLabel;
                            allSettings.speedUnitLabel = settings.speedUnitLabel;
                            allSettings.altitudeUnitLabel = settings.altitudeUnitLabel;
                            // On success the returned message is used as the exported file path;
                            // on any exception it is replaced by error text and done stays false.
                            message = exporter.exportToXls(getContext(), trackPoints, latLngs, allSettings, fileName);
                            done = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = "Error:" + e.toString();
                            done = false;
                        }

                        final String finalMessage = message;
                        final boolean finalDone = done;

                        // The toast shows the message in both cases, which means the file path on
                        // success and the error text on failure.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                progressDialog.dismiss();
                                AnalyticsLogger.showToast(getContext(), finalMessage, Toast.LENGTH_LONG);
                                // Only a successful export builds the send intent, with the track
                                // start time, scaled distance and elapsed time as text.
                                if (finalDone) {
                                    File file = new File(finalMessage);
                                    Intent actionSend = new Intent(android.content.Intent.ACTION_SEND);
                                    actionSend.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                                    // trackBean.distance is in km; distanceScale turns it into
                                    // the chosen unit.
                                    actionSend.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.start_time) + ":" + TimeFormatUtils.formatTime(getContext(), trackBean.startTime) + "\n" +
                                            getString(R.string.label_distance) + ":" + trackBean.distance * settings.distanceScale + " " + settings.distanceUnitLabel + "\n" +
                                            getString(R.string.label_duration) + ":" + trackBean.timeElapsed + "\n" +
                                            "\n" +
                                            "http://track-viewer.example/" + "\n" +
                                            "https://social.example/track-app");
                                    Uri streamUrl;
                                    // From API 24 the file is shared through the app's
                                    // FileProvider authority with a read grant; older versions use
                                    // a plain file URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        streamUrl = FileProvider.getUriForFile(getContext(), "luo.speedometergpspro.provider", file);
                                        actionSend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else
                                        streamUrl = Uri.fromFile(file);
                                    actionSend.putExtra(Intent.EXTRA_STREAM, streamUrl);
                                    // The MIME type is chosen from the file extension: .gz and
                                    // .txt get their own types and anything else is sent as a
                                    // generic binary stream.
                                    if (file.getName().endsWith(".gz")) {
                                        actionSend.setType("application/x-gzip");
                                    } else if (file.getName().endsWith(".txt")) {
                                        actionSend.setType("text/plain");
                                    } else {
                                        actionSend.setType("application/octet-stream");
                                    }
                                    startActivity(actionSend);
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        // Toggles the four secondary buttons with staggered animations and rotates the menu icon;
        // menuOpen records which direction the next tap runs.
        menuButton = (ImageView) rootView.findViewById(R.id.menu);
        menuButton.setVisibility(View.INVISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing: only fitScreenButton has startAnimation called here, while each other
                // animation is built by StringUtils.loadAnimationAfter from the preceding button
                // and its animation, and each gets its own hide listener.
                if (menuOpen) {
                    Animation shareAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_1);
                    shareAnimation.setAnimationListener(new HideShareAnimationListener(RouteMapFragment.this));
                    Animation saveExcelAnimation = StringUtils.loadAnimationAfter(shareButton, shareAnimation, RouteMapFragment.this, R.anim.menu_down_2);
                    saveExcelAnimation.setAnimationListener(new HideSaveExcelAnimationListener(RouteMapFragment.this));
                    Animation mapLayerAnimation = StringUtils.loadAnimationAfter(saveExcelButton, saveExcelAnimation, RouteMapFragment.this, R.anim.menu_down_3);
                    mapLayerAnimation.setAnimationListener(new HideMapLayerAnimationListener(RouteMapFragment.this));
                    Animation fitScreenAnimation = StringUtils.loadAnimationAfter(mapLayerButton, mapLayerAnimation, RouteMapFragment.this, R.anim.menu_down_4);
                    fitScreenAnimation.setAnimationListener(new HideFitScreenAnimationListener(RouteMapFragment.this));
                    fitScreenButton.startAnimation(fitScreenAnimation);
                    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_hide);
                    // setFillAfter keeps the menu icon in its rotated position after the animation
                    // ends instead of snapping back.
                    rotate.setFillAfter(true);
                    menuButton.setAnimation(rotate);
                    menuOpen = false;
                } else {
                    // Opening mirrors the closing chain with the "up" animations and show
                    // listeners.
                    Animation shareAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_1);
                    shareAnimation.setAnimationListener(new ShowShareAnimationListener(RouteMapFragment.this));
                    Animation saveExcelAnimation = StringUtils.loadAnimationAfter(shareButton, shareAnimation, RouteMapFragment.this, R.anim.menu_up_2);
                    saveExcelAnimation.setAnimationListener(new ShowSaveExcelAnimationListener(RouteMapFragment.this));
                    Animation mapLayerAnimation = StringUtils.loadAnimationAfter(saveExcelButton, saveExcelAnimation, RouteMapFragment.this, R.anim.menu_up_3);
                    mapLayerAnimation.setAnimationListener(new ShowMapLayerAnimationListener(RouteMapFragment.this));
                    Animation fitScreenAnimation = StringUtils.loadAnimationAfter(mapLayerButton, mapLayerAnimation, RouteMapFragment.this, R.anim.menu_up_4);
                    fitScreenAnimation.setAnimationListener(new ShowFitScreenAnimationListener(RouteMapFragment.this));
                    fitScreenButton.startAnimation(fitScreenAnimation);
                    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_show);
                    rotate.setFillAfter(true);
                    menuButton.setAnimation(rotate);
                    menuOpen = true;
                }
            }
        });

        // The play controls start hidden; the loader thread shows the play button once points
        // exist, and the fast and slow buttons fade in only while playing.
        playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause);
        playFastButton = (ImageView) rootView.findViewById(R.id.play_fast);
        playSlowButton = (ImageView) rootView.findViewById(R.id.play_slow);
        playPauseButton.setVisibility(View.INVISIBLE);
        playFastButton.setVisibility(View.INVISIBLE);
        playSlowButton.setVisibility(View.INVISIBLE);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting or stopping playback always hides the map toolbar.
                if (googleMap.getUiSettings().isMapToolbarEnabled())
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                if (!playing) {
                    playing = true;
                    // Clamps the starting point to the last index; with 50 points, a playIndex of
                    // 50 centers the camera on index 49.
                    int index = (playIndex > pointCount - 1) ? (pointCount - 1) : playIndex;
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLngs.get(index)));
                    playPauseButton.setImageResource(R.drawable.ic_pause_route);

                    Animation fastShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_in);
                    fastShowAnimation.setAnimationListener(new ShowPlayFastAnimationListener(RouteMapFragment.this));
                    Animation slowShowAnimation = StringUtils.loadAnimationAfter(playFastButton, fastShowAnimation, RouteMapFragment.this, R.anim.slow_button_fading_in);
                    slowShowAnimation.setAnimationListener(new ShowPlaySlowAnimationListener(RouteMapFragment.this));
                    playSlowButton.startAnimation(slowShowAnimation);

                    // Reports the current step delay in seconds, for example 500 * 0.001 = 0.5s at
                    // the default speedIndex.
                    AnalyticsLogger.showToast(getContext(), speedIntervals[speedIndex] * 0.001f + "s", Toast.LENGTH_SHORT);
                    // The first step always comes after 1000 ms; every later step uses
                    // speedIntervals[speedIndex].
                    handler.postDelayed(playRunnable, 1000);
                } else {
                    stopPlayback();
                }
            }
        });
        // Faster means a higher index, clamped to maxSpeedIndex; repeated taps at the top stay on
        // 100 ms. The toast passes the seconds through AppHelper.roundDouble with 1 decimal.
        playFastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedIndex++;
                speedIndex = speedIndex > maxSpeedIndex ? maxSpeedIndex : speedIndex;
                AnalyticsLogger.showToast(getContext(), AppHelper.roundDouble(speedIntervals[speedIndex] * 0.001f, 1) + "s", Toast.LENGTH_SHORT);
            }
        });
        // Slower means a lower index, clamped at 0, where the delay is 2000 ms.
        playSlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedIndex--;
                speedIndex = speedIndex < 0 ? 0 : speedIndex;
                AnalyticsLogger.showToast(getContext(), AppHelper.roundDouble(speedIntervals[speedIndex] * 0.001f, 1) + "s", Toast.LENGTH_SHORT);
            }
        });

        // The screen size is read once per view creation; the sorted sides drive both the chart
        // height and the arrow scale.
        int[] size = AppHelper.getScreenSize(getActivity());
        shortSide = Math.min(size[0], size[1]);
        longSide = Math.max(size[0], size[1]);
        // On a 1080 px wide screen scale is 1.0; on a 1440 px wide screen it is about 1.333.
        scale = shortSide / 1080f;

        updateChartLayout(getResources().getConfiguration().orientation);
        return rootView;
    }

    /**
     * Sets the chart height to a tenth of the long side plus a fraction of the short side; on a
     * 1080 x 1920 screen that is 192 + 216 = 408 px in portrait and 192 + 108 = 300 px in
     * landscape. Any other orientation value leaves the height unchanged.
     */
    public final void updateChartLayout(int orientation) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // shortSide / 5 is integer division, so any remainder is dropped before the float
            // addition.
            constraintSet.constrainHeight(R.id.chart, (int) (0.1f * longSide + shortSide / 5));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintSet.constrainHeight(R.id.chart, (int) (0.1f * longSide + shortSide / 10));
        }
        constraintSet.applyTo(rootLayout);
        // getView() is still null during the call from onCreateView, so the layout listener is
        // registered only on later calls such as onConfigurationChanged.
        final View v = getView();
        if (v != null) {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener2(this, v));
        }

    }

    /**
     * Switches the icon back to play, fades the fast and then the slow button out (setting each to
     * GONE when its fade ends), and cancels the next pending step. playIndex is left as it is, so
     * pressing play again continues from there.
     */
    public final void stopPlayback() {
        playing = false;
        playPauseButton.setImageResource(R.drawable.ic_play_route);
        Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                playFastButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        Animation nextHideAnimation = StringUtils.loadAnimationAfter(playFastButton, hideAnimation, RouteMapFragment.this, R.anim.slow_button_fading_out);
        nextHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                playSlowButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        playSlowButton.startAnimation(nextHideAnimation);
        // Removing the posted runnable is what actually stops playback; without it the handler
        // would keep moving the marker.
        handler.removeCallbacks(playRunnable);
    }

    /**
     * Frees the marker bitmaps and map lines and drops the track data before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        AppHelper.recycleBitmap(startIcon);
        AppHelper.recycleBitmap(endIcon);
        AppHelper.recycleBitmap(arrowIcon);
        if (routeLineBlack != null) {
            routeLineBlack.remove();
            routeLineBlack = null;
        }
        if (routeLineBlue != null) {
            routeLineBlue.remove();
            routeLineBlue = null;
        }
        // trackPoints and latLngs refer to the parser's own lists, so the fields are nulled here
        // and the shared lists are emptied below through gpxParser.
        trackPoints = null;
        latLngs = null;
        if (gpxParser != null) {
            if (gpxParser.points != null) {
                gpxParser.points.clear();
                gpxParser.points = null;
                gpxParser.latLngs.clear();
                gpxParser.latLngs = null;
                System.gc();
            }
            gpxParser = null;
        }
        super.onDestroy();
    }

    /**
     * Runs once the map is available; all map-dependent setup and the track load start only from
     * here, so googleMap is set before the loader thread ever touches it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(cancelled)return;
        mapReady=true;
        this.googleMap = googleMap;
        // MapStyles gets style type 0 in night mode and 4 otherwise; onResume repeats the same
        // choice.
        int type = 4;
        if (MapStyles.isNightMode(getContext()))
            type = 0;
        MapStyles.applyGoogleMapStyle(getContext(), this.googleMap, type);
        startIcon = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_a);
        endIcon = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_b);
        arrowIcon = AppHelper.decodeScaledBitmap(0.75f * scale, getResources(), R.drawable.red_arrow);
        // Padding comes from the start icon: half its width on the left and right and its full
        // height on top. With a 96 x 128 px icon that gives 48, 128, 48 and 3 px.
        paddingLeft = startIcon.getWidth() / 2;
        paddingRight = paddingLeft;
        paddingTop = startIcon.getHeight();
        paddingBottom = 3;
        this.googleMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        this.googleMap.setInfoWindowAdapter(new MarkerInfoWindow());
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        // The loader is started only after the map and icons exist, because its final UI step adds
        // markers built from these bitmaps.
        TrackLoaderThread thread = new TrackLoaderThread();
        thread.start();
    }

    /**
     * A single inflated view is reused for every info window, and its text fields are overwritten
     * each time getInfoContents runs.
     */
    public class MarkerInfoWindow implements GoogleMap.InfoWindowAdapter {

        public View info;

        public TextView duration;
        public TextView speed;
        public TextView altitude;
        public TextView distance;
        public TextView latitude;
        public TextView longitude;
        public TextView title;

        public ImageView image;

        public MarkerInfoWindow() {
            info = getLayoutInflater().inflate(R.layout.infowindow_current_point_google, null);
            title = (TextView) info.findViewById(R.id.title);
            duration = (TextView) info.findViewById(R.id.content_duration);
            speed = (TextView) info.findViewById(R.id.content_speed);
            altitude = (TextView) info.findViewById(R.id.content_altitude);
            distance = (TextView) info.findViewById(R.id.content_distance);
            latitude = (TextView) info.findViewById(R.id.content_lat);
            longitude = (TextView) info.findViewById(R.id.content_lng);
            image = (ImageView) info.findViewById(R.id.vehicle_image);
        }

        /**
         * Fills the reused view only for the vehicle marker; the start and end markers get null,
         * so the map draws their default title and snippet.
         */
        @Override
        public View getInfoContents(Marker marker) {
            getContext();
            // Reads trackBean, which is set by the loader thread before any marker exists.
            image.setImageResource(AppHelper.getTransportIcon(trackBean.vehicle));
            if (marker.equals(vehicleMarker)) {
                // The marker title holds a 0-based index and the window shows it 1-based; index 0
                // of 120 points is shown as [1/120].
                int i = Integer.parseInt(marker.getTitle());
                int position = i + 1;

                DebugGpxHandler.DebugTrackPoint trackPoint = trackPoints.get(i);

                duration.setText(trackPoint.elapsedTime);


                // decimalFormat is one shared instance whose pattern is reset before each use,
                // because the loader thread also applies its own pattern to it.
                decimalFormat.applyPattern("0.00");
                // Speed is multiplied by 3.6 and the unit scale; for example 10 at a scale of 1 is
                // shown as 36.00 followed by the unit label.
                speed.setText(decimalFormat.format(AppHelper.roundDouble(trackPoint.speed * settings.speedScale * 3.6f, 2)) + settings.speedUnitLabel);
                altitude.setText(decimalFormat.format(AppHelper.roundDouble(trackPoint.elevation * settings.altitudeScale, 2)) + settings.altitudeUnitLabel);

                decimalFormat.applyPattern("0.000");
                // Distance is multiplied by the unit scale and 0.001; a value of 2500 at a scale
                // of 1 is shown as 2.500 followed by the unit label.
                distance.setText(decimalFormat.format(AppHelper.roundDouble(trackPoint.distance * settings.distanceScale * 0.001f, 3)) + settings.distanceUnitLabel);
                decimalFormat.applyPattern("0.000000");
                latitude.setText(":" + decimalFormat.format(latLngs.get(i).latitude) + "°");
                longitude.setText(":" + decimalFormat.format(latLngs.get(i).longitude) + "°");

                title.setText("[" + position + "/" + pointCount + "][" + TimeFormatUtils.formatTime(getContext(), trackPoint.time) + "]");
                return info;
            }
            return null;
        }

        /**
         * Returning null keeps the map's default window frame and puts the getInfoContents view
         * inside it.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }


    /**
     * Enables the map toolbar only when not playing, bounces the start and end pins, and returns
     * false so the map also runs its default marker handling.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (playing) {
            if (googleMap.getUiSettings().isMapToolbarEnabled())
                googleMap.getUiSettings().setMapToolbarEnabled(false);
        } else {
            if (!googleMap.getUiSettings().isMapToolbarEnabled())
                googleMap.getUiSettings().setMapToolbarEnabled(true);
        }

        if (marker.equals(startMarker) || marker.equals(endMarker) || marker.equals(null)) {
            // The bounce sets the anchor's Y to 2v + 1, where v is 1 minus the bounce-interpolated
            // progress over 1500 ms; the pin starts drawn high at anchor 3 and settles at anchor
            // 1. It reposts every 16 ms while v is above 0, and v is clamped at 0.
            final Handler bounceHandler = new Handler();
            final long startTime = SystemClock.uptimeMillis();
            final Interpolator interpolator = new BounceInterpolator();
            final long DURATION_MS = 1500;
            bounceHandler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    float fraction = interpolator.getInterpolation((float) elapsed / DURATION_MS);
                    float v = Math.max(1 - fraction, 0);
                    marker.setAnchor(0.5f, 2 * v + 1);
                    if (v > 0.0) {
                        // Post again 16ms later.
                        bounceHandler.postDelayed(this, 16);
                    }
                }
            });
        }

        return false;

    }


    /**
     * Builds a public viewer link from the share id, choosing one of two viewer pages when the map
     * provider value is 0 and the other for any other value, and offers it as plain text through a
     * share chooser.
     */
    public static void shareTrack(RouteMapFragment fragment, String shareUuid) {
        String url;
        int type = AnalyticsLogger.getMapProvider(fragment.getContext());

        if (type == 0) {
            url = "http://www.track-viewer.example/gpxgooglemap_v2.jsp?gpx=" + shareUuid + "&share=share";
        } else {
            url = "http://www.track-viewer.example/gpxbaidumap_v2.jsp?gpx=" + shareUuid + "&share=share";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        intent = Intent.createChooser(intent, fragment.getString(R.string.share));
        fragment.startActivity(intent);
    }

    /**
     * Places the vehicle marker on point index, turns it along the direction of travel and centers
     * the camera there. index must lie in 0..size-1, since latLngs.get(index) is called before any
     * check.
     */
    public static void moveToPoint(RouteMapFragment fragment, int index) {
        int size = fragment.latLngs.size();
        LatLng position = fragment.latLngs.get(index);
        if (fragment.vehicleMarker != null) {
            int last = size - 1;
            // For an inner point the heading points toward the next point; if the next point is
            // identical, it searches back for the nearest different earlier point and uses the
            // heading from it. For A, B, B at index 1, the heading is A to B.
            if (index < last && index >= 0 ) {
                LatLng target = fragment.latLngs.get(index + 1);
                float bearing;
                if ((position.latitude == target.latitude) &&
                        (position.longitude == target.longitude)) {
                    target = position;
                    for (int i = index - 1; i >= 0; i--) {
                        target = fragment.latLngs.get(i);
                        if ((position.latitude == target.latitude) &&
                                (position.longitude == target.longitude)) {
                            continue;
                        }
                        break;
                    }
                    bearing = (float) SphericalUtil.computeHeading(target, position);
                } else {
                    bearing = (float) SphericalUtil.computeHeading(position, target);
                }
                fragment.vehicleMarker.setRotation(bearing);
            } else if (index == last && size > 1) {
                LatLng target = fragment.latLngs.get(index - 1);
                if ((position.latitude == target.latitude) &&
                        (position.longitude == target.longitude)) {
                    for (int i = index - 2; i >= 0; i--) {
                        target = fragment.latLngs.get(i);
                        if ((position.latitude == target.latitude) &&
                                (position.longitude == target.longitude)) {
                            continue;
                        }
                        break;
                    }
                }

                float bearing = (float) SphericalUtil.computeHeading(target, position);
                fragment.vehicleMarker.setRotation(bearing);
            }
            // Updating the title to the new index and reopening the info window makes
            // getInfoContents redraw the window for this point.
            fragment.vehicleMarker.setPosition(position);
            fragment.vehicleMarker.setTitle(index+"");
            fragment.vehicleMarker.showInfoWindow();
        }
        // The camera jumps without animation and runs even if the vehicle marker does not exist
        // yet.
        fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
    }

    /**
     * Reapplies the day or night style each time the fragment resumes, so a mode change made while
     * it was paused takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        int type = 4;
        if (MapStyles.isNightMode(getContext()))
            type = 0;
        MapStyles.applyGoogleMapStyle(getContext(), googleMap, type);
    }

    /**
     * Stopping playback here keeps the handler from moving the marker while the fragment is not
     * visible.
     */
    @Override
    public void onStop() {
        if (playing) {
            stopPlayback();
        }
        super.onStop();
    }

    /**
     * Loads and prepares the track off the UI thread. Every exit path, whether it fails or
     * succeeds, posts a UI step that hides the progress bar and sets dataLoaded to true.
     */
    public class TrackLoaderThread extends Thread {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase(TAG);
            TrackDao dao = new TrackDao();
            // The record is looked up by trackId in string form; a missing record ends the load
            // with only the progress bar hidden.
            trackBean = dao.getTrackRecord(database, trackId + "");
            DatabaseManager.getInstance().closeDatabase(TAG);

            if(trackBean==null){
                AppHelper.printPair(TAG, "trackBean == null");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        dataLoaded = true;
                    }
                });
                return;
            }

            title = trackBean.title;
            // The start time must have a four-character year at 0..3 and a two-character month at
            // 5..6, as in YYYY-MM-DD hh:mm:ss, or substring throws. These fill the year and month
            // folders under the app and GPX folders.
            final String string = trackBean.startTime;
            String year = string.substring(0, 4);
            String month = string.substring(5, 7);
            folderPath = getString(R.string.app_folder) + File.separator + getString(R.string.gpx_folder) + File.separator + year + File.separator + month + File.separator;
            // The file name is the start time with spaces turned into underscores and colons into
            // hyphens, so YYYY-MM-DD hh:mm:ss becomes YYYY-MM-DD_hh-mm-ss.gpx.
            fileName = string.replace(" ", "_").replace(":", "-") + ".gpx";
            final String filePath =FileUtils.getAppDataDir(getContext()) + folderPath + fileName;
            // A missing file ends the load with a toast that shows the full path.
            if (!FileUtils.exists(filePath)) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(),
                                "File is not exist!\n File path:" + filePath,Toast.LENGTH_LONG);
                    }
                });
                return;
            }
            System.out.println("read from xml");
            FileInputStream inputStream;
            try {
                inputStream =FileUtils.openInputStream(FileUtils.getAppDataDir(getContext()) + folderPath + fileName);
            } catch (final IOException e) {
                e.printStackTrace();
                System.out.println("read from xml error");
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(),
                                "IO error, read from xml:" + e.getMessage() + "\n File path:" + filePath,
                                Toast.LENGTH_LONG);
                    }
                });
                return;
            }
            // SAX parsing pushes the whole file through gpxParser, which collects points and
            // coordinates; any exception aborts the load with a toast.
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser saxParser = spf.newSAXParser();
                saxParser.parse(inputStream, gpxParser);
                inputStream.close();
            } catch (final Exception e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(),
                                "saxParser.parse error:" + e.getMessage() + "\n File path:" + filePath,
                                Toast.LENGTH_LONG);
                    }
                });
                return;
            }
            // If gpxParser.firstPoint is still set after parsing, the file is treated as old data,
            // the load stops and the toast reports the coordinate count.
            if (gpxParser.firstPoint) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(),
                                "Old data!\n File path:" + filePath + "\n points = " + gpxParser.latLngs.size(),
                                Toast.LENGTH_LONG);
                    }
                });
                return;
            }


            // These are plain reference assignments, so the fragment and the parser share the same
            // lists.
            trackPoints = gpxParser.points;

            pointCount = trackPoints.size();

            latLngs = gpxParser.latLngs;

            // When the stored start and end coordinates are all zero, they are filled from the
            // first and last points, both in the database and in the matching in-memory track
            // entry, so both stay in step.
            if (pointCount > 0) {
                if (trackBean.startLatitude == 0 && trackBean.startLongitude == 0 && trackBean.endLatitude == 0 && trackBean.endLongitude == 0) {
                    SQLiteDatabase database2 = DatabaseManager.getInstance().openDatabase(TAG);
                    ContentValues values = new ContentValues();
                    values.put("start_lantitude", latLngs.get(0).latitude);
                    values.put("start_longitude", latLngs.get(0).longitude);
                    values.put("end_lantitude", latLngs.get(pointCount - 1).latitude);
                    values.put("end_longitude", latLngs.get(pointCount - 1).longitude);
                    dao.updateTrack(database2, trackId + "", values);
                    DatabaseManager.getInstance().closeDatabase(TAG);
                    List<Track> trackList = settings.tracks;
                    for (int i = 0; i < trackList.size(); i++) {
                        if (trackId == trackList.get(i).id) {
                            trackList.get(i).startLatitude = latLngs.get(0).latitude;
                            trackList.get(i).startLongitude = latLngs.get(0).longitude;
                            trackList.get(i).endLatitude = latLngs.get(pointCount - 1).latitude;
                            trackList.get(i).endLongitude = latLngs.get(pointCount - 1).longitude;
                            break;
                        }
                    }
                }
            }

            // From here the code assumes at least one point, since index 0 is read directly.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLngs.get(0));

            // The min and max are seeded from the first point, and the loop updates them from
            // index 1 onward.
            maxSpeed = minSpeed = trackPoints.get(0).speed;
            maxAltitude = minAltitude = trackPoints.get(0).elevation;
            int index = 0;

            List<Entry> speedList = new ArrayList<>();
            List<Entry> altitudeList = new ArrayList<>();


            // Chart X values are point indices. That lets a chart tap's X value (h.getX()) be used
            // directly as an index into latLngs and trackPoints.
            speedList.add(new Entry(0, trackPoints.get(0).speed * settings.speedScale * 3.6f));
            altitudeList.add(new Entry(0, trackPoints.get(0).elevation * settings.altitudeScale));

            // index advances in step with i, so each entry's X equals its point index; point 7
            // becomes Entry(7, …).
            for (int i = 1; i < pointCount; i++) {
                if (maxSpeed < trackPoints.get(i).speed) {
                    maxSpeed = trackPoints.get(i).speed;
                }
                if (minSpeed > trackPoints.get(i).speed) {
                    minSpeed = trackPoints.get(i).speed;
                }

                if (maxAltitude < trackPoints.get(i).elevation) {
                    maxAltitude = trackPoints.get(i).elevation;
                }
                if (minAltitude > trackPoints.get(i).elevation) {
                    minAltitude = trackPoints.get(i).elevation;
                }
                builder.include(latLngs.get(i));
                index++;

                speedList.add(new Entry(
                        index,
                        trackPoints.get(i).speed * settings.speedScale * 3.6f)
                );

                altitudeList.add(new Entry(
                        index,
                        trackPoints.get(i).elevation * settings.altitudeScale)
                );
            }

            // The legend labels carry the scaled range; speeds from 0 to 12.5 at a scale of 1 give
            // [0.00~45.00].
            decimalFormat.applyPattern("0.00");
            speedDataSet = new LineDataSet(speedList,
                    getString(R.string.current_speed) + "(" + settings.speedUnitLabel + ")[" +
                            decimalFormat.format(AppHelper.roundDouble(minSpeed * settings.speedScale * 3.6f, 2)) + "~" +
                            decimalFormat.format(AppHelper.roundDouble(maxSpeed * settings.speedScale * 3.6f, 2)) + "]");
            altitudeDataSet = new LineDataSet(altitudeList,
                    getString(R.string.current_altitude) + "(" + settings.altitudeUnitLabel + ")[" +
                            decimalFormat.format(AppHelper.roundDouble(minAltitude * settings.altitudeScale, 2)) + "~" +
                            decimalFormat.format(AppHelper.roundDouble(maxAltitude * settings.altitudeScale, 2)) + "]");

            // Start and end times become the snippets of the start and end markers.
            startTimeText = TimeFormatUtils.formatTime(getContext(), trackPoints.get(0).time);
            endTimeText = TimeFormatUtils.formatTime(getContext(), trackPoints.get(pointCount - 1).time);

            mapBounds = builder.build();
            // All map and chart changes happen in this UI-thread step, since map and view objects
            // can only be touched on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (latLngs != null) {
                        final int size = latLngs.size();
                        // With no points, or no map, the markers, chart and playback runnable are
                        // skipped and only the "No Points" toast is shown.
                        if (size > 0 && googleMap != null) {
                            playPauseButton.setVisibility(View.VISIBLE);
                            menuButton.setVisibility(View.VISIBLE);
                            LatLng first = latLngs.get(0);
                            LatLng last = latLngs.get(size - 1);
                            float bearing = 0;
                            // The arrow's first heading points from point 0 to point 1; a
                            // single-point track keeps a heading of 0.
                            if (size > 1) {
                                bearing = (float) SphericalUtil.computeHeading(latLngs.get(0), latLngs.get(1));
                            }
                            vehicleMarker = googleMap.addMarker(
                                    new MarkerOptions()
                                            .position(latLngs.get(0))
                                            .flat(true)
                                            .anchor(0.5f, 0.5f)
                                            .rotation(bearing)
                                            .icon(BitmapDescriptorFactory.fromBitmap(arrowIcon))
                            );
                            // Title "0" marks the arrow as sitting on point 0, which
                            // getInfoContents and moveToPoint rely on.
                            vehicleMarker.setTitle("0");
                            startMarker = googleMap.addMarker(
                                    new MarkerOptions()
                                            .position(first)
                                            .title(getString(R.string.startPoint))
                                            .snippet(startTimeText)
                                            .icon(BitmapDescriptorFactory.fromBitmap(startIcon)));
                            endMarker = googleMap.addMarker(
                                    new MarkerOptions()
                                            .position(last)
                                            .title(getString(R.string.endPoint))
                                            .snippet(endTimeText)
                                            .icon(BitmapDescriptorFactory.fromBitmap(endIcon)));
                            // The first view fits the whole route, inside the padding set in
                            // onMapReady.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 0));
                            routeLineBlack = googleMap.addPolyline(new PolylineOptions()
                                    .addAll(latLngs)
                                    .width(6)
                                    .color(Color.BLACK)
                                    .geodesic(true)
                                    .zIndex(0f));
                            routeLineBlue = googleMap.addPolyline(new PolylineOptions()
                                    .addAll(latLngs)
                                    .width(4)
                                    .color(0xFF00B3FD)
                                    .geodesic(true)
                                    .zIndex(1f));

                            // get the chart's x axis object
                            int dashLength = 10;
                            XAxis xAxis = chart.getXAxis();
                            xAxis.enableGridDashedLine(dashLength, dashLength, 0);
                            // Labels come from LabelAxisFormatter over trackPoints; granularity 1
                            // keeps the axis from asking for fractional point indices.
                            xAxis.setValueFormatter(new LabelAxisFormatter(trackPoints));
                            xAxis.setGranularity(1f);
                            xAxis.setGranularityEnabled(true);
                            YAxis leftAxis = chart.getAxisLeft();
                            leftAxis.setTextColor(Color.RED);
                            float maxValue = maxSpeed * settings.speedScale * 3.6f;//m/s to km/h
                            // The speed axis always spans at least 0 to 10; a top speed of 2 at a
                            // scale of 1 gives 7.2, so the axis still ends at 10.
                            if (maxValue < 10f)
                                leftAxis.setAxisMaximum(10);
                            else
                                leftAxis.setAxisMaximum(maxValue);

                            leftAxis.setAxisMinimum(0);
                            leftAxis.enableGridDashedLine(dashLength, dashLength, 0);
                            leftAxis.setDrawZeroLine(false);
                            YAxis rightAxis = chart.getAxisRight();
                            rightAxis.setTextColor(ColorTemplate.getHoloBlue());
                            // A flat altitude would give a zero-height axis, so 5 units are added
                            // on each side; a constant 100 gives 95 to 105.
                            if (maxAltitude == minAltitude) {
                                rightAxis.setAxisMaximum(maxAltitude * settings.altitudeScale + 5);
                                rightAxis.setAxisMinimum(minAltitude * settings.altitudeScale - 5);
                            } else {
                                rightAxis.setAxisMaximum(maxAltitude * settings.altitudeScale);
                                rightAxis.setAxisMinimum(minAltitude * settings.altitudeScale);
                            }
                            rightAxis.setDrawGridLines(false);
                            rightAxis.setDrawZeroLine(false);

                            speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                            speedDataSet.setColor(Color.RED);
                            speedDataSet.setDrawCircles(false);
                            speedDataSet.setLineWidth(1f);
                            speedDataSet.setValueTextSize(9f);
                            speedDataSet.setDrawFilled(false);
                            // The gradient fill is applied only on API 21 and above; older
                            // versions keep a plain line.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                speedDataSet.setDrawFilled(true);
                                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_mpchart_fade_red);
                                speedDataSet.setFillDrawable(drawable);
                            }

                            altitudeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            float[] effects = {10, 5};//{线段长度, 线段空隙长度}
                            altitudeDataSet.enableDashedLine(effects[0], effects[1], 0);
                            // Altitude values cannot be highlighted, so chart taps and playback
                            // highlights land on the speed set at index 0.
                            altitudeDataSet.setHighlightEnabled(false);
                            altitudeDataSet.setColor(ColorTemplate.getHoloBlue());
                            altitudeDataSet.setDrawCircles(false);
                            altitudeDataSet.setLineWidth(1f);
                            altitudeDataSet.setValueTextSize(9f);
                            altitudeDataSet.setDrawFilled(false);
                            altitudeDataSet.setFormSize(1f);

                            // Speed is added first and therefore gets data set index 0, which the
                            // playback Highlight targets.
                            List<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(speedDataSet); // add the data sets
                            dataSets.add(altitudeDataSet);
                            // create a data object with the data sets
                            LineData data = new LineData(dataSets);
                            data.setDrawValues(false);
                            // set data
                            chart.setData(data);

                            chart.setDescription(null);
                            chart.setScaleYEnabled(false);

                            // Short tracks with fewer than 10 points are just redrawn; longer ones
                            // are drawn with a 2000 ms X animation.
                            if(pointCount<10){
                                chart.invalidate();
                            }else{
                                chart.animateX(2000);
                            }

                            // Created here on the UI thread, so every posted step runs on the main
                            // thread.
                            handler = new Handler();
                            // Each step highlights and shows point playIndex, advances it and
                            // reposts itself with the current delay, so speed changes apply from
                            // the next step. With 3 points it shows 0, 1 and 2, and on the fourth
                            // run resets playIndex to 0 and stops.
                            playRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    int i = playIndex;
                                    if (i >= size) {
                                        playIndex=0;
                                        stopPlayback();
                                        return;
                                    }
                                    // Highlight(x, data set 0, stack -1) marks the speed entry,
                                    // and false keeps the chart listener from also moving the
                                    // marker.
                                    chart.highlightValue(new Highlight(i, 0, -1), false);
                                    moveToPoint(RouteMapFragment.this, playIndex);
                                    playIndex++;
                                    handler.postDelayed(this, speedIntervals[speedIndex]);
                                }
                            };
                        } else {
                            AnalyticsLogger.showToast(getContext(), "No Points", Toast.LENGTH_SHORT);
                        }
                    }
                    // Reached on both branches, so the progress bar is always hidden and loading
                    // is marked finished.
                    progressBar.setVisibility(View.GONE);
                    dataLoaded = true;
                }
            });
        }
    }
}
