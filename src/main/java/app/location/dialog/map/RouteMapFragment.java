/*
 * Displays one recorded track on a Baidu map, together with a speed and altitude chart, start, end
 * and vehicle markers, and timed playback along the route. onCreateView wires the views and
 * listeners. When the map reports it has loaded, onMapLoaded builds the icons and info windows,
 * then starts LoadTrackThread. That thread reads the track row, parses its GPX file into
 * gpxHandler, and computes extremes, bounds, chart entries and polyline chunks off the UI thread.
 * It then posts one UI step that adds the overlays, configures the chart and creates the playback
 * handler. Chart taps and playback both go through showPoint, which moves the vehicle marker and
 * refreshes its info window. Sharing uploads the GPX file once and caches the returned id, while
 * Excel export runs on its own thread.
 */
package app.location.dialog.map;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDao;
import app.chart.StringAxisFormatter;
import app.utils.AppHelper;
import app.base.SpeedUnit;
import app.export.SpeedUnitSettings;
import app.export.XlsExporterBaidu;
import app.http2.HttpClient;
import app.map.style.MapStyles;
import app.state.ToggleState;
import app.track.CoordTransform;
import app.track.FileUtils;
import app.track.GpxHandler;
import app.util.ClickFilter;
import app.util.TimeFormatUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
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
import com.google.maps.android.SphericalUtil;

import app.util.AnalyticsLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import luo.app.App;
import luo.speedometergpspro.R;

/**
 * Acts as its own map-loaded, marker-click and map-click listener, and exposes load progress
 * through the ToggleState methods below.
 */
public class RouteMapFragment extends Fragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, ToggleState {

    /**
     * Used both as the log tag and as the key passed to DatabaseManager when opening and closing
     * the database, so each open must be paired with a close under the same key.
     */
    public static final String TAG = RouteMapFragment.class.getSimpleName();

    /**
     * Becomes true only once onMapLoaded has run without being cancelled.
     */
    @Override
    public boolean isReady() {
        return mapLoaded;
    }

    /**
     * Becomes true when the loader thread finishes, whether it drew a track or stopped early on a
     * missing record, file or parse error, so it signals "done trying" rather than "has data".
     */
    @Override
    public boolean isEnabled() {
        return dataLoaded;
    }

    /**
     * Stores the cancel flag that onMapLoaded checks first. Setting it before the map loads means
     * no icons are built and LoadTrackThread never starts.
     */
    @Override
    public void setEnabled(boolean loadCancelled) {
        mapLoadCancelled = loadCancelled;
    }

    /**
     * Overwritten from the "track_id" argument in onCreate. It is passed to TrackDao as a string
     * key for the track lookup, the share id lookup and the coordinate update.
     */
    public int trackId = 1;
    /**
     * Filled in onCreateView from the screen size. The shorter side drives the icon scale, and
     * both sides drive the chart height.
     */
    public int screenShort;
    public int screenLong;
    /**
     * Ratio of the short screen side to 1080 pixels. For example, a 720-pixel short side gives
     * 0.667, so the vehicle icon is decoded at 0.667 × 0.75 ≈ 0.5 of its resource size.
     */
    public float scale = 1.0f;
    /**
     * Set by LoadTrackThread from the database and left null until then. Its title, start time,
     * vehicle and stored coordinates are read during loading.
     */
    public Track track;
    public String trackName;
    /**
     * saveDir and gpxFileName are derived from the track start time by the loader. The share and
     * Excel handlers rebuild the file path from them, so they are null until the loader reaches
     * that step.
     */
    public String saveDir;
    public String gpxFileName;
    /**
     * trackPoints and latLngs come from gpxHandler and are read by the same index. pointCount is
     * taken before a single-point track has its one coordinate duplicated, so latLngs can hold one
     * more element than pointCount.
     */
    public List<GpxHandler.GpxPoint> trackPoints;
    public List<LatLng> latLngs;
    public int pointCount;

    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    public BaiduInfoWindow startInfoView = null;
    public BaiduInfoWindow endInfoView = null;
    public CurrentPointInfoWindow vehicleInfoView = null;
    public String startTimeText;
    public String endTimeText;

    public Marker startMarker;
    public Marker endMarker;
    public Marker vehicleMarker;

    public Bitmap startIcon;
    public Bitmap endIcon;
    public Bitmap vehicleIcon;

    public ProgressBar progressBar;

    public ConstraintLayout rootLayout;
    public ImageView fitButton;
    public ImageView layerButton;
    public ImageView shareButton;
    public ImageView excelButton;
    public ImageView menuButton;
    public ImageView playPauseButton;
    public ImageView fastButton;
    public ImageView slowButton;

    /**
     * Holds whichever info window was shown last, either from a marker tap or from showPoint.
     */
    public InfoWindow activeInfoWindow;
    /**
     * Built by the loader from every coordinate. The fit button, fitBoundsOnLayout and the
     * loader's final UI step all animate the map to these bounds with the padding below.
     */
    public LatLngBounds routeBounds;
    /**
     * Set in onMapLoaded from the start icon size, so fitted bounds leave room for the pin drawn
     * over the first point.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    /**
     * The only texture in the texture list. Every polyline vertex gets texture index 0, so the
     * whole route is drawn with this arrow image.
     */
    public BitmapDescriptor roadArrowIcon = BitmapDescriptorFactory.fromAsset("mapres/icon_road_blue_arrow.png");
    /**
     * Filled on the loader thread and added to the map on the UI thread. Long tracks produce
     * several entries, each capped at 10000 vertices.
     */
    public List<PolylineOptions> polylines = new ArrayList<>();

    // 获取GPX轨迹数据
    public GpxHandler gpxHandler = new GpxHandler();

    /**
     * Shared by showPoint and the loader. Its pattern is switched between two, three and six
     * decimals, so each format call must be preceded by the right applyPattern.
     */
    public DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * Source of the speed, altitude and distance scales and unit labels, and of the cached track
     * list that the loader updates. It is assigned only when fragment arguments are present.
     */
    public SpeedUnit appState;
    /**
     * Flipped on each menu tap to choose between the opening and closing animation sets.
     */
    public boolean menuOpen = false;

    // 播放
    public int playIndex = 0;
    /**
     * Delay in milliseconds between playback steps, indexed by speedLevel. A higher level means a
     * shorter delay: the default level 3 gives 500 ms, and the top level 5 gives 100 ms.
     */
    public int[] speedIntervals = {2000, 1500, 1000, 500, 300, 100};
    public int maxSpeedLevel = speedIntervals.length - 1;
    public int speedLevel = 3;
    /**
     * playHandler and playRunnable are created only in the loader's final UI step, so playback
     * cannot start before the track has been drawn.
     */
    public boolean playing = false;
    public Handler playHandler;
    public Runnable playRunnable;

    // 速度和海拔的最值
    public float minSpeed = 0;
    public float maxSpeed = 0;
    public float minAltitude = 0;
    public float maxAltitude = 0;

    // 图表
    public LineChart lineChart;
    /**
     * Two data sets share one chart: speed on the left axis and altitude on the right.
     */
    public LineDataSet speedDataSet;
    public LineDataSet altitudeDataSet;

    /**
     * mapLoaded and dataLoaded back isReady and isEnabled. mapLoadCancelled is written through
     * setEnabled.
     */
    public boolean mapLoaded = false;
    public boolean mapLoadCancelled = false;
    public boolean dataLoaded = false;

    /**
     * trackId and appState are read only when arguments exist. Otherwise trackId stays 1 and
     * appState stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            trackId = getArguments().getInt("track_id");
            appState = App.instance.getMapManager();
        }
        AppHelper.printPair(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppHelper.printPair(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppHelper.printPair(TAG, "onAttach");
    }

    /**
     * Inflates the layout, registers map and chart callbacks, and wires every button. All action
     * buttons start INVISIBLE and are revealed either by the menu animations or by the loader's
     * final UI step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baidu_map_route, container, false);

        lineChart = (LineChart) view.findViewById(R.id.chart);
        // Shown until the loader calls setData.
        lineChart.setNoDataText(getString(R.string.loading));

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries are created with x equal to the point index, so the highlighted x maps
                // straight to an index into latLngs and trackPoints.
                int index = (int) h.getX();
                showPoint(RouteMapFragment.this, index);
                // Storing the index here makes a later play start from the tapped point.
                playIndex = index;
                // Passing false re-highlights the value without invoking this listener again.
                lineChart.highlightValue(h, false);
                System.out.println("h.getDataSetIndex() = " + h.getDataSetIndex());
                System.out.println("h.getStackIndex() = " + h.getStackIndex());
                System.out.println("h.getX() = " + h.getX());
            }

            @Override
            public void onNothingSelected() {

            }

        });

        mapView = (MapView) view.findViewById(R.id.bmapView);

        baiduMap = mapView.getMap();
        // Registering this callback is what eventually starts the track loader, through
        // onMapLoaded.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        mapView.showZoomControls(false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        rootLayout = (ConstraintLayout) view.findViewById(R.id.constraintLayout);

        fitButton = (ImageView) view.findViewById(R.id.fit_screen);
        fitButton.setVisibility(View.INVISIBLE);
        fitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ClickFilter drops rapid repeat taps on the same view id, so one tap triggers one
                // action.
                if (ClickFilter.isFastClick(v.getId())) return;
                // Re-fits the map to the whole route with the same padding used after loading.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(routeBounds, paddingLeft, paddingTop, paddingRight, paddingBottom));
            }

        });

        layerButton = (ImageView) view.findViewById(R.id.map_layer);
        layerButton.setVisibility(View.INVISIBLE);
        layerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId())) return;
                // The chosen item's text is compared with the normal and satellite strings. Any
                // other entry leaves the map type unchanged.
                final String[] items = getResources().getStringArray(R.array.layers_array_baidu_map);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (baiduMap != null) {
                            String item = items[which];
                            if (item.equals(getString(R.string.normal))) {
                               baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                            } else if (item.equals(getString(R.string.satellite))) {
                               baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                            }
                        }
                    }

                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });

        shareButton = (ImageView) view.findViewById(R.id.track_share);
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId())) return;
                // Looks up a cached share id for this track. If one exists, the link is shared
                // right away; otherwise the GPX file is uploaded first and the returned id is
                // stored.
                TrackDao trackDao = new TrackDao();
                // The database is opened only for this lookup and closed straight after, under the
                // same key.
                String shareUuid = trackDao.getShareUuid(DatabaseManager.getInstance().openDatabase(TAG), "" + trackId);
                DatabaseManager.getInstance().closeDatabase(TAG);
                if (shareUuid != null) {
                    //如果已经分享过了
                    System.out.println("shareUuid == " + shareUuid);
                    shareGpx(RouteMapFragment.this, shareUuid);
                } else {
                    //没有分享过
                    System.out.println("shareUuid == null");
                    // Rebuilds the same path the loader used to read the GPX file, from saveDir
                    // and gpxFileName.
                    final String filePath = FileUtils.getAppDataDir(getContext()) + saveDir + gpxFileName;
                    // 请求参数的封装类
                    HashMap<String, Object> params = new HashMap<>();
                    File file = new File(filePath);
                    // 文件名
                    params.put("fileTypes", file.getName());
                    params.put("method", "upload");
                    // 文件
                    params.put("gpxfile", file);
                    // A non-cancelable horizontal dialog tracks the upload. Both the success and
                    // failure callbacks dismiss it.
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // 请求的接口
                    HttpClient.getInstance(getContext()).uploadMultipart("SaveUploadFileForShare", params, new HttpClient.ProgressCallback<Object>() {

                        @Override
                        public void onProgress(long total, long current) {
                            System.out.println(current + "/" + total);
                            // Converts bytes sent into a percentage. For example, 512 of 2048
                            // gives 0.25 × 100 = 25.
                            progressDialog.setProgress((int) (((float) current / total) * 100));
                        }

                        @Override
                        public void onSuccess(Object response) {
                            System.out.println("onReqSuccess");
                            AnalyticsLogger.showToast(getContext(), R.string.upload_successful, Toast.LENGTH_SHORT);
                            AnalyticsLogger.logAnalyticsEvent("share_to_upload", "successful", getContext());
                            // The upload response is taken as the share id string.
                            String shareUuid = (String) response;
                            System.out.println(shareUuid);
                            // 咱们上传过一次文件之后，下次就不需要再上传了，我们把生成的uuid存下来，下次分享就直接分享这个uuid的链接。
                            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG);
                            trackDao.insertShareUuid(db, "" + trackId, shareUuid);
                            DatabaseManager.getInstance().closeDatabase(TAG);
                            progressDialog.dismiss();
                            shareGpx(RouteMapFragment.this, shareUuid);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            System.out.println("onReqFailed");
                            AnalyticsLogger.showToast(getContext(), R.string.upload_failed, Toast.LENGTH_SHORT);
                            AnalyticsLogger.logAnalyticsEvent("share_to_upload", "failed", getContext());
                            progressDialog.dismiss();
                        }

                    });
                }
            }

        });

        // Export runs on a plain thread so the spinner keeps animating. The result is toasted and
        // shared back on the UI thread.
        excelButton = (ImageView) view.findViewById(R.id.save_excel);
        excelButton.setVisibility(View.INVISIBLE);
        excelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId())) return;
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Excel......");
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean error = false;
                        XlsExporterBaidu exporter = new XlsExporterBaidu();
                        String returnPath = "";
                        try {
                            // Copies the current unit scales and labels so the exported sheet uses
                            // the same units as the screen.
                            SpeedUnitSettings unitSettings = new SpeedUnitSettings();
                            unitSettings.distanceScale = appState.distanceScale;
                            unitSettings.speedScale = appState.speedScale;
                            unitSettings.altitudeScale = appState.altitudeScale;
                            unitSettings.distanceUnitLabel = appState.distanceUnitLabel;
                            unitSettings.speedUnitLabel = appState.speedUnitLabel;
                            unitSettings.altitudeUnitLabel = appState.altitudeUnitLabel;
                            returnPath = exporter.exportToXls(getContext(), trackPoints, latLngs, unitSettings, gpxFileName);
                        } catch (Exception e) {
                            error = true;
                            e.printStackTrace();
                            // On failure the path variable carries the error text instead, which
                            // the UI step shows in its toast.
                            returnPath = "Error:" + e.toString();
                        }
                        // Final copies are needed so the anonymous UI runnable can capture these
                        // values.
                        final String resultPath = returnPath;
                        final boolean errorFinal = error;

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The toast shows either the saved path or the error text, and
                                // only a successful export goes on to the share intent.
                                AnalyticsLogger.showToast(getContext(), resultPath, Toast.LENGTH_LONG);
                                if (errorFinal) return;
                                File file = new File(resultPath);
                                Intent intent = new Intent("android.intent.action.SEND");
                                intent.putExtra(Intent.EXTRA_SUBJECT, trackName);
                                intent.putExtra(Intent.EXTRA_TEXT, "http://www.trackshare.example\n\nhttps://www.facebook.com/ExampleApp");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // 利用FileProvider，需要对uri进行转换
                                    Uri imageUri = FileProvider.getUriForFile(getContext(), "luo.speedometergpspro.provider", file);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                } else {
                                    Uri u = Uri.fromFile(file);
                                    intent.putExtra(Intent.EXTRA_STREAM, u);
                                }
                                // The MIME type follows the file name suffix, falling back to a
                                // generic binary type.
                                if (file.getName().endsWith(".gz")) {
                                    intent.setType("application/x-gzip");
                                } else if (file.getName().endsWith(".txt")) {
                                    intent.setType("text/plain");
                                } else {
                                    intent.setType("application/octet-stream");
                                }
                                startActivity(intent);
                            }

                        });
                    }

                }).start();
            }

        });

        // Toggles the four action buttons with staggered per-button animations and rotates the
        // menu icon. Each animation gets its own listener object, which is handed this fragment.
        menuButton = (ImageView) view.findViewById(R.id.menu);
        menuButton.setVisibility(View.INVISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuOpen) {
                    // 关闭
                    Animation shareAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_1);
                    shareAnimation.setAnimationListener(new ShareButtonHideListener(RouteMapFragment.this));
                    shareButton.startAnimation(shareAnimation);
                    Animation excelAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_2);
                    excelAnimation.setAnimationListener(new ExcelButtonHideListener(RouteMapFragment.this));
                    excelButton.startAnimation(excelAnimation);
                    Animation layerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_3);
                    layerAnimation.setAnimationListener(new LayerButtonHideListener(RouteMapFragment.this));
                    layerButton.startAnimation(layerAnimation);
                    Animation fitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_4);
                    fitAnimation.setAnimationListener(new FitButtonHideListener(RouteMapFragment.this));
                    fitButton.startAnimation(fitAnimation);

                    Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_hide);
                    // Keeps the menu icon at its rotated end position after the animation
                    // finishes.
                    rotateAnimation.setFillAfter(true);
                    menuButton.setAnimation(rotateAnimation);

                    // The flag flips at tap time, not at animation end, so a second tap during an
                    // animation starts the reverse set.
                    menuOpen = false;
                } else {
                    // 展开
                    Animation shareAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_1);
                    shareAnimation.setAnimationListener(new ShareButtonShowListener(RouteMapFragment.this));
                    shareButton.startAnimation(shareAnimation);
                    Animation excelAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_2);
                    excelAnimation.setAnimationListener(new ExcelButtonShowListener(RouteMapFragment.this));
                    excelButton.startAnimation(excelAnimation);
                    Animation layerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_3);
                    layerAnimation.setAnimationListener(new LayerButtonShowListener(RouteMapFragment.this));
                    layerButton.startAnimation(layerAnimation);
                    Animation fitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_4);
                    fitAnimation.setAnimationListener(new FitButtonShowListener(RouteMapFragment.this));
                    fitButton.startAnimation(fitAnimation);

                    Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_show);
                    rotateAnimation.setFillAfter(true);
                    menuButton.setAnimation(rotateAnimation);

                    menuOpen = true;
                }
            }

        });

        playPauseButton = (ImageView) view.findViewById(R.id.play_pause);
        fastButton = (ImageView) view.findViewById(R.id.play_fast);
        slowButton = (ImageView) view.findViewById(R.id.play_slow);
        playPauseButton.setVisibility(View.INVISIBLE);
        fastButton.setVisibility(View.INVISIBLE);
        slowButton.setVisibility(View.INVISIBLE);
        // Starts or stops playback. Starting centres the map on the current index, swaps the icon,
        // fades in the speed buttons and schedules the first step.
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!playing) {
                    // 开始播放
                    playing = true;
                    // Clamps the index to the last point. For example, with pointCount 50 and
                    // playIndex 50 left from a previous run, the map centres on index 49.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLngs.get(playIndex > pointCount - 1 ? pointCount - 1 : playIndex)));
                    playPauseButton.setImageResource(R.drawable.ic_pause_route);

                    Animation fastAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_in);
                    fastAnimation.setAnimationListener(new FastButtonShowListener(RouteMapFragment.this));
                    fastButton.startAnimation(fastAnimation);
                    Animation slowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slow_button_fading_in);
                    slowAnimation.setAnimationListener(new InfoWindowAnimationListener(RouteMapFragment.this));
                    slowButton.startAnimation(slowAnimation);

                    // Shows the step interval in seconds. At level 3 this is 500 × 0.001 = 0.5.
                    AnalyticsLogger.showToast(getContext(), speedIntervals[speedLevel] * 0.001f + "s", Toast.LENGTH_SHORT);
                    // 1秒后开始播放
                    playHandler.postDelayed(playRunnable, 1000);
                } else {
                    stopPlayback();
                }
            }

        });

        fastButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Raises the level, which shortens the delay, and stops at maxSpeedLevel (100 ms).
                // The new delay takes effect at the next scheduled step.
                speedLevel++;
                if (speedLevel > maxSpeedLevel) speedLevel = maxSpeedLevel;
                AnalyticsLogger.showToast(getContext(), AppHelper.roundDouble(speedIntervals[speedLevel] * 0.001f, 1) + "s", Toast.LENGTH_SHORT);
            }

        });

        slowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lowers the level, which lengthens the delay, and stops at 0 (2000 ms).
                speedLevel--;
                if (speedLevel < 0) speedLevel = 0;
                AnalyticsLogger.showToast(getContext(), AppHelper.roundDouble(speedIntervals[speedLevel] * 0.001f, 1) + "s", Toast.LENGTH_SHORT);
            }

        });

        // Orders the two screen sides regardless of orientation. For example, {1080, 2340} gives
        // short 1080, long 2340 and scale 1.0.
        int[] size = AppHelper.getScreenSize(getActivity());
        screenShort = size[0] > size[1] ? size[1] : size[0];
        screenLong = size[0] < size[1] ? size[1] : size[0];
        scale = screenShort / 1080.0f;

        Configuration configuration = getResources().getConfiguration();
        // Sets the chart height for the current orientation. getView() is still null inside
        // onCreateView, so the bounds refit in that method returns early here.
        adjustLayoutForOrientation(configuration.orientation);

        AppHelper.printPair(TAG, "onCreateView");
        return view;
    }

    /**
     * Re-applies the chart height when the orientation changes without recreating the fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Configuration configuration = getResources().getConfiguration();
        adjustLayoutForOrientation(configuration.orientation);
    }

    /**
     * Resizes the chart with a cloned ConstraintSet and then refits the route once layout settles.
     * In portrait with 1080 × 2340, the height is 1080/5 + 234 = 450 px; in landscape it is
     * 1080/10 + 234 = 342 px. Other orientation values keep the current height.
     */
    public final void adjustLayoutForOrientation(int orientation) {
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // screenShort / 5 is integer division before the float addition, and the cast
            // truncates the sum.
            set.constrainHeight(R.id.chart, (int) (screenShort / 5 + screenLong * 0.1f));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            set.constrainHeight(R.id.chart, (int) (screenShort / 10 + screenLong * 0.1f));
        }
        set.applyTo(rootLayout);
        // The map area shrinks or grows with the chart, so the fit waits for the next layout pass.
        fitBoundsOnLayout(RouteMapFragment.this.getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        AppHelper.printPair(TAG, "onStart");
    }

    /**
     * MapView needs the fragment lifecycle forwarded to it. The style flag is chosen by night mode
     * and re-applied on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        int mapStyleFlag = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyBaiduMapStyle(getContext(), mapView, mapStyleFlag);

        // Refits the route after the resumed view is laid out.
        fitBoundsOnLayout(RouteMapFragment.this.getView());

        AppHelper.printPair(TAG, "onResume");
    }

    /**
     * Stops playback so the handler does not keep stepping through points while the fragment is
     * not visible.
     */
    @Override
    public void onStop() {
        if (playing) stopPlayback();
        super.onStop();
        AppHelper.printPair(TAG, "onStop");
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
        AppHelper.printPair(TAG, "onPause");
    }

    /**
     * Destroys the MapView and drops the track data. trackPoints and latLngs refer to gpxHandler's
     * lists, so clearing those lists empties the fragment's references too. The marker bitmaps are
     * recycled afterwards.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        mapView = null;
        trackPoints = null;
        latLngs = null;
        if (polylines != null) {
            polylines.clear();
            polylines = null;
        }

        if (gpxHandler != null) {
            if (gpxHandler.points != null) {
                gpxHandler.points.clear();
                gpxHandler.points = null;
                // latLngs is cleared inside the points check, relying on both lists being present
                // together.
                gpxHandler.latLngs.clear();
                gpxHandler.latLngs = null;
                System.gc();
            }
            gpxHandler = null;
        }

        // 回收Bitmap对象
        AppHelper.recycleBitmap(startIcon);
        AppHelper.recycleBitmap(endIcon);
        AppHelper.recycleBitmap(vehicleIcon);

        AppHelper.printPair(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppHelper.printPair(TAG, "onDetach");
    }

    /**
     * Returns early when loading was cancelled, leaving mapLoaded false. The icons and info views
     * must exist before LoadTrackThread starts, because its UI step reads them.
     */
    @Override
    public void onMapLoaded() {
        if (mapLoadCancelled) return;
        mapLoaded = true;

        int mapStyleFlag = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyBaiduMapStyle(getContext(), mapView, mapStyleFlag);

        startIcon = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_a);
        endIcon = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_b);
        vehicleIcon = AppHelper.decodeScaledBitmap(scale * 0.75f, getResources(), R.drawable.red_arrow);
        // For example, a 96 × 120 start icon gives left and right padding of 48 and top padding of
        // 120. This keeps the pin over the first point fully inside the fitted view, with 3 pixels
        // at the bottom.
        paddingLeft = paddingRight = startIcon.getWidth() / 2; // 设置为起点图标宽度的一半，使起点坐标居中
        paddingTop = startIcon.getHeight(); // 设置为起点图标的高度，使起点图标完整显示
        paddingBottom = 3;

        startInfoView = new BaiduInfoWindow(getContext());
        startInfoView.setTitle(getString(R.string.startPoint));
        endInfoView = new BaiduInfoWindow(getContext());
        endInfoView.setTitle(getString(R.string.endPoint));
        vehicleInfoView = new CurrentPointInfoWindow(getContext());

        // The only place the loader starts, so no track data appears until the map has loaded.
        new LoadTrackThread().start();

        AppHelper.printPair(TAG, "onMapLoaded");

        // Schedules a fit for after the next layout. routeBounds is still filled by the running
        // loader.
        fitBoundsOnLayout(RouteMapFragment.this.getView());
    }

    /**
     * Tapping a POI or bare map area hides any open info window.
     */
    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        if (baiduMap != null) baiduMap.hideInfoWindow();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (baiduMap != null) baiduMap.hideInfoWindow();
    }

    /**
     * Opens the matching info window and centres the map on the tapped marker. Start and end
     * windows are offset by the full icon height because their pins sit above the point. The
     * vehicle window uses half the height because that marker is anchored at its centre. Returning
     * true consumes the tap.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == startMarker) {
            activeInfoWindow = new InfoWindow(startInfoView, startMarker.getPosition(), -startIcon.getHeight());
            baiduMap.showInfoWindow(activeInfoWindow);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(startMarker.getPosition()));
        } else if (marker == endMarker) {
            activeInfoWindow = new InfoWindow(endInfoView, endMarker.getPosition(), -endIcon.getHeight());
            baiduMap.showInfoWindow(activeInfoWindow);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(endMarker.getPosition()));
        } else if (marker == vehicleMarker) {
            activeInfoWindow = new InfoWindow(vehicleInfoView, vehicleMarker.getPosition(), -(int) (vehicleIcon.getHeight() * 0.5f));
            baiduMap.showInfoWindow(activeInfoWindow);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(vehicleMarker.getPosition()));
        }
        return true;
    }

    /**
     * Cancels the pending step and fades out the speed buttons, which become GONE when their
     * animations end. playIndex is left unchanged, so the next play resumes from there.
     */
    public final void stopPlayback() {
        playing = false;
        playPauseButton.setImageResource(R.drawable.ic_play_route);

        Animation fastAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_out);
        fastAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fastButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        fastButton.startAnimation(fastAnimation);
        Animation slowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slow_button_fading_out);
        slowAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slowButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        slowButton.startAnimation(slowAnimation);

        playHandler.removeCallbacks(playRunnable);
    }

    /**
     * Static helper shared by chart selection and playback. It moves the vehicle marker to the
     * point at index, rotates it to the travel heading, refreshes every field of the vehicle info
     * window, shows that window, and snaps the map centre to the point.
     */
    public static void showPoint(RouteMapFragment fragment, int index) {
        int size = fragment.latLngs.size();
        LatLng point = fragment.latLngs.get(index);
        if (fragment.vehicleMarker != null) {
            // For any point except the last, the heading points toward the next point when that
            // point differs. Otherwise it is taken from the nearest earlier differing point to
            // this one. If every earlier point is equal too, both ends are the same and the
            // computed heading is 0.
            if (index < size - 1 && index >= 0) {
                double angle;
                LatLng nextPoint = fragment.latLngs.get(index + 1);
                if (point.latitude != nextPoint.latitude || point.longitude != nextPoint.longitude) {
                    // 如果当前点和下一个点不相等，那么求当前点和下一个点的角度
                    angle = SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(point.latitude, point.longitude), new com.google.android.gms.maps.model.LatLng(nextPoint.latitude, nextPoint.longitude));
                } else {
                    // 如果当前点和下一个点相等，就从当前点的前一个点开始，逆序进行比较，直到找到一个点和当前点不相等，没找到则说明所有点相等
                    LatLng lastPoint = point;
                    for (int i = index - 1; i >= 0; i--) {
                        lastPoint = fragment.latLngs.get(i);
                        if (point.latitude != lastPoint.latitude || point.longitude != lastPoint.longitude) break;
                    }
                    angle = SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(lastPoint.latitude, lastPoint.longitude), new com.google.android.gms.maps.model.LatLng(point.latitude, point.longitude));
                }
                // Negated because computeHeading measures clockwise from north, while the marker's
                // rotation runs the other way.
                fragment.vehicleMarker.setRotate((float) (-angle));
            } else if (index == size - 1 && size > 1) {
                LatLng lastPoint = fragment.latLngs.get(index - 1);
                if (point.latitude == lastPoint.latitude && point.longitude == lastPoint.longitude) {
                    // 如果当前点和前一个点相等，就从当前点的前前一个点开始，逆序进行比较，直到找到一个点和当前点不相等，没找到则说明所有点相等
                    for (int i = index - 2; i >= 0; i--) {
                        lastPoint = fragment.latLngs.get(i);
                        if (point.latitude != lastPoint.latitude || point.longitude != lastPoint.longitude) break;
                    }
                }
                double angle = SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(lastPoint.latitude, lastPoint.longitude), new com.google.android.gms.maps.model.LatLng(point.latitude, point.longitude));
                fragment.vehicleMarker.setRotate((float) (-angle));
            }

            fragment.vehicleMarker.setPosition(point);
        }

        // A one-point track is always read at index 0 and labelled "1/1", even though latLngs
        // holds a duplicate at index 1.
        GpxHandler.GpxPoint trackPoint = fragment.trackPoints.get(fragment.pointCount == 1 ? 0 : index);
        fragment.vehicleInfoView.setTitle(
                "[" + (fragment.pointCount == 1 ? 1 : index + 1) +
                        "/" + fragment.pointCount + "][" +
                        TimeFormatUtils.formatTime(fragment.getContext(), fragment.trackPoints.get(fragment.pointCount == 1 ? 0 : index).time) + "]"
        );
        fragment.vehicleInfoView.setDuration(trackPoint.elapsedTime);
        fragment.decimalFormat.applyPattern("0.00");
        // Speed is scaled and multiplied by 3.6. For example, a raw speed of 10 with scale 1 gives
        // 36.00 followed by the speed label.
        fragment.vehicleInfoView.setSpeed(fragment.decimalFormat.format(AppHelper.roundDouble(trackPoint.speed * fragment.appState.speedScale * 3.6f, 2)) + fragment.appState.speedUnitLabel);
        fragment.vehicleInfoView.setAltitude(fragment.decimalFormat.format(AppHelper.roundDouble(trackPoint.elevation * fragment.appState.altitudeScale, 2)) + fragment.appState.altitudeUnitLabel);
        fragment.decimalFormat.applyPattern("0.000");
        // Distance is multiplied by 0.001 and the distance scale. For example, a raw distance of
        // 12345 with scale 1 gives 12.345.
        fragment.vehicleInfoView.setDistance(fragment.decimalFormat.format(AppHelper.roundDouble(trackPoint.distance * fragment.appState.distanceScale * 0.001f, 3)) + fragment.appState.distanceUnitLabel);
        fragment.decimalFormat.applyPattern("0.000000");
        fragment.vehicleInfoView.setLat(":" + fragment.decimalFormat.format(fragment.latLngs.get(fragment.pointCount == 1 ? 0 : index).latitude) + "°");
        fragment.vehicleInfoView.setLng(":" + fragment.decimalFormat.format(fragment.latLngs.get(fragment.pointCount == 1 ? 0 : index).longitude) + "°");

        // Offset by half the icon height, because the vehicle marker is centre-anchored.
        fragment.activeInfoWindow = new InfoWindow(fragment.vehicleInfoView, point, -(int) (fragment.vehicleIcon.getHeight() * 0.5f));
        fragment.baiduMap.showInfoWindow(fragment.activeInfoWindow);
        // setMapStatus moves without animation, so each playback step snaps the view to the point.
        fragment.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    /**
     * Builds the share page link from the cached or newly returned id, choosing the page by map
     * provider (0 versus any other value), and offers it as plain text through a chooser.
     */
    public static void shareGpx(RouteMapFragment fragment, String shareUuid) {
        int mapType = AnalyticsLogger.getMapProvider(fragment.getContext());
        String url;
        if (mapType == 0) {
            url = "http://www.trackshare.example/gpxgooglemap_v2.jsp?gpx=" + shareUuid + "&share=share";
        } else {
            url = "http://www.trackshare.example/gpxbaidumap_v2.jsp?gpx=" + shareUuid + "&share=share";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.share)));
    }

    /**
     * Runs one bounds fit after the next global layout of the given view. A null view, as during
     * onCreateView, skips it.
     */
    public final void fitBoundsOnLayout(final View view) {
        if (view == null) return;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it one-shot, so later layouts do not keep
                // refitting the map.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(routeBounds, paddingLeft, paddingTop, paddingRight, paddingBottom));
                AppHelper.printPair(TAG, "width=" + view.getWidth() + " height=" + view.getHeight());
            }

        });
    }

    /**
     * Background loader. It reads the track row, derives and checks the GPX path, parses the file,
     * optionally backfills the start and end coordinates in the database, then prepares chart
     * entries, bounds and polylines. Each early exit hides the progress bar and sets dataLoaded on
     * the UI thread, and so does the final UI step.
     */
    public class LoadTrackThread extends Thread {

        @Override
        public void run() {
            // View changes must happen on the UI thread, even the first progress bar toggle.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

            });

            // 获取轨迹
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG);
            TrackDao dao = new TrackDao();
            // The database is held only for this read.
            track = dao.getTrackRecord(db, "" + trackId);
            DatabaseManager.getInstance().closeDatabase(TAG);

            if (track == null) {
                AppHelper.printPair(TAG, "trackBean == null");
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.GONE);
                        dataLoaded = true;
                    }

                });
                return;
            }

            // 轨迹名称
            trackName = track.title;

            // 读取GPX轨迹
            String startTime = track.startTime;
            // Reads the year from characters 0–3 and the month from characters 5–6, which assumes
            // a start time laid out like "YYYY-MM-DD hh:mm:ss".
            String year = startTime.substring(0, 4);
            String month = startTime.substring(5, 7);
            // Files are grouped as app folder / gpx folder / year / month.
            saveDir = getString(R.string.app_folder) + File.separator + getString(R.string.gpx_folder) + File.separator + year + File.separator + month + File.separator;
            // 开始时间中的空格和冒号替换后作为文件名
            gpxFileName = startTime.replace(" ", "_").replace(":", "-") + ".gpx";
            final String filePath = FileUtils.getAppDataDir(getContext()) + saveDir + gpxFileName;
            // A missing file stops loading and toasts the full path it expected.
            if (!FileUtils.exists(filePath)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(), "File is not exist!\n File path:" + filePath, Toast.LENGTH_LONG);
                    }

                });
                return;
            }

            System.out.println("read from xml");
            FileInputStream gpx;
            try {
                gpx = FileUtils.openInputStream(FileUtils.getAppDataDir(getContext()) + saveDir + gpxFileName);
            } catch (final IOException e) {
                e.printStackTrace();
                System.out.println("read from xml error");
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(), "IO error, read from xml:" + e.getMessage() + "\n File path:" + filePath, Toast.LENGTH_LONG);
                    }

                });
                return;
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser;
            try {
                saxParser = factory.newSAXParser();
                // The SAX handler collects what the following steps read from gpxHandler.points
                // and gpxHandler.latLngs.
                saxParser.parse(gpx, gpxHandler);
                gpx.close();
            } catch (final Exception e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(), "saxParser.parse error:" + e.getMessage() + "\n File path:" + filePath, Toast.LENGTH_LONG);
                    }

                });
                return;
            }

            // If firstPoint is still set after parsing, the file is treated as old data. The
            // handler's coordinate count is reported and loading stops.
            if (gpxHandler.firstPoint) {
                // 老的数据
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.GONE);
                        dataLoaded = true;
                        AnalyticsLogger.showToast(getContext(), "Old data!\n File path:" + filePath + "\n points = " + gpxHandler.latLngs.size(), Toast.LENGTH_LONG);
                    }

                });
                return;
            }

            // The fragment shares the handler's lists rather than copying them.
            trackPoints = gpxHandler.points;
            pointCount = trackPoints.size();
            latLngs = gpxHandler.latLngs;

            // 更新数据库的点
            if (pointCount > 0 && track.startLatitude == 0 && track.startLongitude == 0 && track.endLatitude == 0 && track.endLongitude == 0) {
                SQLiteDatabase db_ = DatabaseManager.getInstance().openDatabase(TAG);
                ContentValues values = new ContentValues();
                double[] startLatLng = CoordTransform.transform(latLngs.get(0).latitude, latLngs.get(0).longitude);
                values.put("start_lantitude", startLatLng[0]);
                values.put("start_longitude", startLatLng[1]);
                double[] endLatLng = CoordTransform.transform(latLngs.get(pointCount - 1).latitude, latLngs.get(pointCount - 1).longitude);
                values.put("end_lantitude", endLatLng[0]);
                values.put("end_longitude", endLatLng[1]);
                dao.updateTrack(db_, "" + trackId, values);
                DatabaseManager.getInstance().closeDatabase(TAG);

                // 更新缓存的点
                List<Track> trackList = appState.tracks;
                for (int i = 0; i < trackList.size(); i++) {
                    if (trackId == trackList.get(i).id) {
                        trackList.get(i).startLatitude = startLatLng[0];
                        trackList.get(i).startLongitude = startLatLng[1];
                        trackList.get(i).endLatitude = endLatLng[0];
                        trackList.get(i).endLongitude = endLatLng[1];
                        break;
                    }
                }
            }

            // One pass seeds everything from point 0 and then walks points 1 onward, growing the
            // bounds, tracking the extremes and adding chart entries whose x value is the point
            // index. It relies on at least one point.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            // 得到第一个点
            boundsBuilder.include(latLngs.get(0));
            minSpeed = maxSpeed = trackPoints.get(0).speed;
            minAltitude = maxAltitude = trackPoints.get(0).elevation;

            List<Entry> speedEntries = new ArrayList<>();
            List<Entry> altitudeEntries = new ArrayList<>();

            speedEntries.add(new Entry(0, trackPoints.get(0).speed * appState.speedScale * 3.6f));
            altitudeEntries.add(new Entry(0, trackPoints.get(0).elevation * appState.altitudeScale));

            // 计算最大最小值
            for (int i = 1; i < pointCount; i++) {
                if (maxSpeed < trackPoints.get(i).speed) maxSpeed = trackPoints.get(i).speed;
                if (minSpeed > trackPoints.get(i).speed) minSpeed = trackPoints.get(i).speed;
                if (maxAltitude < trackPoints.get(i).elevation) maxAltitude = trackPoints.get(i).elevation;
                if (minAltitude > trackPoints.get(i).elevation) minAltitude = trackPoints.get(i).elevation;
                boundsBuilder.include(latLngs.get(i));

                speedEntries.add(new Entry(i, trackPoints.get(i).speed * appState.speedScale * 3.6f));
                altitudeEntries.add(new Entry(i, trackPoints.get(i).elevation * appState.altitudeScale));
            }

            decimalFormat.applyPattern("0.00");
            // Each legend label ends with the displayed range. For example, a minimum of 0 and a
            // maximum of 12.5 with scale 1 give "[0.00~45.00]" for speed.
            speedDataSet = new LineDataSet(speedEntries, getString(R.string.current_speed) + "(" + appState.speedUnitLabel + ")[" + decimalFormat.format(AppHelper.roundDouble(minSpeed * appState.speedScale * 3.6f, 2)) + "~" + decimalFormat.format(AppHelper.roundDouble(maxSpeed * appState.speedScale * 3.6f, 2))+"]");
            altitudeDataSet = new LineDataSet(altitudeEntries, getString(R.string.current_altitude) + "(" + appState.altitudeUnitLabel + ")[" + decimalFormat.format(AppHelper.roundDouble(minAltitude * appState.altitudeScale, 2)) + "~" + decimalFormat.format(AppHelper.roundDouble(maxAltitude * appState.altitudeScale, 2))+"]");

            // 构造一个LatLngBounds
            routeBounds = boundsBuilder.build();

            startTimeText = TimeFormatUtils.formatTime(getContext(), trackPoints.get(0).time);
            endTimeText = TimeFormatUtils.formatTime(getContext(), trackPoints.get(pointCount - 1).time);

            // 定义图片数组对象，自定义多段绘制图片
            List<BitmapDescriptor> textureList = new ArrayList<>();
            textureList.add(roadArrowIcon);

            // 每条折线的最大顶点数，超过则分成多条折线，相邻折线共用一个顶点
            final int MAX_LATLNG_NUM = 10000;
            // A one-point track gets its coordinate duplicated so a polyline has two vertices.
            // latLngs now has size 2 while pointCount stays 1.
            if (pointCount == 1) latLngs.add(latLngs.get(0));
            int lastsize = latLngs.size();
            if (lastsize > MAX_LATLNG_NUM) {
                // With 25000 points: (24999 / 9999) + 1 = 3 lines. They cover indices 0–9999,
                // 9999–19998 and 19998–24999, sharing vertices 9999 and 19998.
                int newLineCount = (lastsize - 1) / (MAX_LATLNG_NUM - 1) + 1;
                for (int j = 1; j <= newLineCount; j++) {
                    List<LatLng> newItems = new ArrayList<>();
                    List<Integer> indexs = new ArrayList<>();
                    for (int k = (j - 1) * (MAX_LATLNG_NUM - 1); k <= Math.min(MAX_LATLNG_NUM - 1 + (j - 1) * (MAX_LATLNG_NUM - 1), lastsize - 1); k++) {
                        newItems.add(latLngs.get(k));
                        indexs.add(0);
                    }
                    // A final chunk can hold one vertex. For example, 19999 points give a third
                    // line starting and ending at index 19998, so that vertex is doubled.
                    if (newItems.size() == 1) {
                        newItems.add(newItems.get(0));
                        indexs.add(0);
                    }
                    // Red dotted line, 8 pixels wide, with texture 0 at every vertex.
                    PolylineOptions polylineOptions = new PolylineOptions().width(8).color(Color.RED).customTextureList(textureList).textureIndex(indexs).dottedLine(true).points(newItems);
                    polylines.add(polylineOptions);
                }
            } else {
                List<Integer> indexs = new ArrayList<>();
                for (int k = 0; k < lastsize; k++) {
                    indexs.add(0);
                }
                PolylineOptions polylineOptions = new PolylineOptions().width(8).color(Color.RED).customTextureList(textureList).textureIndex(indexs).dottedLine(true).points(latLngs);
                polylines.add(polylineOptions);
            }

            // Everything from here touches the map, the chart or the views, so it runs on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Guards against onDestroy having nulled the list or the map before this step
                    // ran.
                    if (latLngs != null) {
                        int size = latLngs.size();
                        if (size > 0 && baiduMap != null) {
                            playPauseButton.setVisibility(ImageView.VISIBLE);
                            menuButton.setVisibility(ImageView.VISIBLE);

                            LatLng startPoint = latLngs.get(0);
                            LatLng endPoint = latLngs.get(size - 1);
                            // The initial heading points from the first point to the second. A
                            // single remaining point gives 0.
                            double angle = size == 1 ? 0 : SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude), new com.google.android.gms.maps.model.LatLng(latLngs.get(1).latitude, latLngs.get(1).longitude));

                            // 添加小车图标
                            vehicleMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(startPoint).flat(true).rotate((float) (-angle)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(vehicleIcon)));
                            vehicleMarker.setToTop();
                            // Pre-fills the vehicle info window for point 0, in the same format
                            // showPoint uses.
                            vehicleInfoView.setTitle("[1/" + pointCount + "][" + startTimeText + "]");
                            vehicleInfoView.setVehicleImage(AppHelper.getTransportIcon(track.vehicle));
                            vehicleInfoView.setDuration(trackPoints.get(0).elapsedTime);
                            decimalFormat.applyPattern("0.00");
                            vehicleInfoView.setSpeed(decimalFormat.format(AppHelper.roundDouble(trackPoints.get(0).speed * appState.speedScale * 3.6f, 2)) + appState.speedUnitLabel);
                            vehicleInfoView.setAltitude(decimalFormat.format(AppHelper.roundDouble(trackPoints.get(0).elevation * appState.altitudeScale, 2)) + appState.altitudeUnitLabel);
                            decimalFormat.applyPattern("0.000");
                            vehicleInfoView.setDistance(decimalFormat.format(AppHelper.roundDouble(trackPoints.get(0).distance * appState.distanceScale * 0.001f, 3)) + appState.distanceUnitLabel);
                            decimalFormat.applyPattern("0.000000");
                            vehicleInfoView.setLat(":" + decimalFormat.format(latLngs.get(0).latitude) + "°");
                            vehicleInfoView.setLng(":" + decimalFormat.format(latLngs.get(0).longitude) + "°");

                            // 添加起始点图标
                            startMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(startPoint).icon(BitmapDescriptorFactory.fromBitmap(startIcon)));
                            startMarker.setToTop();
                            startInfoView.setTitle(getString(R.string.startPoint));
                            startInfoView.setContent(startTimeText);

                            // 添加结束点图标
                            endMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromBitmap(endIcon)));
                            endMarker.setToTop();
                            endInfoView.setTitle(getString(R.string.endPoint));
                            endInfoView.setContent(endTimeText);

                            // 添加路径
                            int pointSize = polylines.size();
                            for (int kk = 0; kk < pointSize; kk++) {
                                baiduMap.addOverlay(polylines.get(kk));
                            }

                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(routeBounds, paddingLeft, paddingTop, paddingRight, paddingBottom));

                            XAxis xAxis = lineChart.getXAxis();
                            xAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f);
                            // Axis labels come from trackPoints. Granularity 1 keeps labels on
                            // whole point indices.
                            xAxis.setValueFormatter(new StringAxisFormatter(trackPoints));
                            xAxis.setGranularity(1.0f);
                            xAxis.setGranularityEnabled(true);

                            YAxis leftAxis = lineChart.getAxisLeft();
                            leftAxis.setTextColor(Color.RED);
                            // The speed axis starts at 0 and tops out at the greater of 10 and the
                            // scaled maximum. For example, a raw maximum of 2 gives 7.2, so the
                            // axis ends at 10.
                            float maxSpeed_ = maxSpeed * appState.speedScale * 3.6f;
                            if (maxSpeed_  < 10) {
                                leftAxis.setAxisMaximum(10.0f);
                            } else {
                                leftAxis.setAxisMaximum(maxSpeed_);
                            }
                            leftAxis.setAxisMinimum(0.0f);
                            leftAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f);
                            leftAxis.setDrawZeroLine(false);

                            YAxis rightAxis = lineChart.getAxisRight();
                            rightAxis.setTextColor(ColorTemplate.getHoloBlue());
                            // A flat altitude profile gets a band of ±5 so the axis still has a
                            // range. For example, a constant 100 gives 95 to 105.
                            if (maxAltitude == minAltitude) {
                                rightAxis.setAxisMaximum(maxAltitude * appState.altitudeScale + 5);
                                rightAxis.setAxisMinimum(minAltitude * appState.altitudeScale - 5);
                            } else {
                                rightAxis.setAxisMaximum(maxAltitude * appState.altitudeScale);
                                rightAxis.setAxisMinimum(minAltitude * appState.altitudeScale);
                            }
                            rightAxis.setDrawGridLines(false);
                            rightAxis.setDrawZeroLine(false);

                            speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                            speedDataSet.setColor(Color.RED);
                            speedDataSet.setDrawCircles(false);
                            speedDataSet.setLineWidth(1.0f);
                            speedDataSet.setValueTextSize(9.0f);
                            speedDataSet.setDrawFilled(false);
                            // The gradient fill drawable is applied only from Lollipop on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                speedDataSet.setDrawFilled(true);
                                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_mpchart_fade_red);
                                speedDataSet.setFillDrawable(drawable);
                            }

                            altitudeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            altitudeDataSet.enableDashedLine(10, 5, 0);
                            // Altitude cannot be highlighted, so chart taps resolve to the speed
                            // set. Playback highlights data set 0, which is speed.
                            altitudeDataSet.setHighlightEnabled(false);
                            altitudeDataSet.setColor(ColorTemplate.getHoloBlue());
                            altitudeDataSet.setDrawCircles(false);
                            altitudeDataSet.setLineWidth(1.0f);
                            altitudeDataSet.setValueTextSize(9.0f);
                            altitudeDataSet.setDrawFilled(false);
                            altitudeDataSet.setFormSize(1.0f);

                            List<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(speedDataSet);
                            dataSets.add(altitudeDataSet);
                            LineData lineData = new LineData(dataSets);
                            lineData.setDrawValues(false);
                            lineChart.setData(lineData);
                            lineChart.setDescription(null);
                            lineChart.setScaleYEnabled(false);

                            // Fewer than 10 points are drawn at once; longer tracks animate along
                            // x over 2000 ms.
                            if (pointCount < 10) {
                                lineChart.invalidate();
                            } else {
                                lineChart.animateX(2000);
                            }

                            // Created on the UI thread, so the posted steps run there too.
                            playHandler = new Handler();
                            playRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // size is captured from latLngs at this moment. Each step
                                    // highlights the chart, updates the marker, advances the index
                                    // and reposts itself using the current speedLevel delay.
                                    // Passing the end resets the index to 0 and stops playback.
                                    if (playIndex < size) {
                                        // 设置Chart的高亮点
                                        lineChart.highlightValue(new Highlight(playIndex, 0, -1), false);
                                        // 刷新Marker
                                        showPoint(RouteMapFragment.this, playIndex);
                                        playIndex++;
                                        playHandler.postDelayed(this, speedIntervals[speedLevel]);
                                    } else {
                                        playIndex = 0;
                                        stopPlayback();
                                    }
                                }

                            };
                        } else {
                            AnalyticsLogger.showToast(getContext(), "No Points", Toast.LENGTH_SHORT);
                        }
                    }
                    // Runs after both the drawn and the "No Points" outcomes, ending the loading
                    // state.
                    progressBar.setVisibility(ProgressBar.GONE);
                    dataLoaded = true;
                }

            });
        }

    }

}
