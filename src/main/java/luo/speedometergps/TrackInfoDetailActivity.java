/*
 * Pages through the track list held by the app's SpeedUnit, starting at the index passed in the
 * Intent. The toolbar acts on the track shown: delete through DeleteTrackDialog, share its GPX
 * file with ACTION_SEND, or scan a code to upload it. Scanning first checks camera permission with
 * code 3. startScan builds the GPX path from the track's start time, stores it and the track id in
 * fields, and opens CaptureActivity. onActivityResult reads those fields with the scanned text: a
 * track with no share UUID in the database has its file uploaded and the returned UUID saved.
 * Otherwise only the scanned id and the saved share UUID are posted.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zxing.activity.CaptureActivity;

import app.util.AnalyticsLogger;
import common.text.view.format.StringUtils;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDao;
import app.backup.TrackPagerAdapter;
import app.http2.HttpCallback;
import app.http2.HttpClient;
import app.permission.PermissionHelper;
import app.base.SpeedUnit;
import app.track.FileUtils;
import app.backup2.DeleteTrackDialog;
import app.signin.ThemedStatusBarActivity;
import app.util.ClickFilter;
import app.util.TimeFormatUtils;
import app.util.ToolbarUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import luo.app.App;
import luo.speedometergpspro.R;

public class TrackInfoDetailActivity extends ThemedStatusBarActivity {

    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    public ImageView backButton;
    public ImageView emailButton;
    public ImageView trashButton;
    public ImageView scanButton;
    public ViewPager dayPager;
    public SpeedUnit unit;

    public TrackPagerAdapter pagerAdapter;
    /**
     * Set by the scan button before any permission request, so onRequestPermissionsResult can
     * start the scan for the same track once the prompt returns.
     */
    public Track currentTrack;
    public PermissionHelper permissionHelper = null;
    /**
     * Written by startScan and read in onActivityResult, so a scan result applies to the track
     * chosen when the scan began, even if the pager has moved since.
     */
    public String gpxPath = null;
    public String trackId = null;

    /**
     * The path comes from the start time, using characters 0 to 3 as the year and 5 to 6 as the
     * month. A time of the form "YYYY-MM-DD hh:mm:ss" maps to app data dir +
     * app_folder/gpx_folder/YYYY/MM/ + "YYYY-MM-DD_hh-mm-ss.gpx". A start time shorter than 7
     * characters makes substring throw.
     */
    public final void startScan(Track currentTrack) {
        AnalyticsLogger.logAnalyticsEvent("scan_to_upload", "open_scan", this);
        String start_time = currentTrack.startTime;
        String year = start_time.substring(0, 4);
        String month = start_time.substring(5, 7);
        StringBuilder builder = new StringBuilder().append(getString(R.string.app_folder));
        String separator = File.separator;
        String relativeDir = StringUtils.joinPath(
            builder.append(separator).append(getString(R.string.gpx_folder)).append(separator),
            year, separator, month, separator
        );

        String file_name = start_time.replace(" ", "_").replace(":", "-") + ".gpx";
        this.gpxPath = FileUtils.getAppDataDir(this) + relativeDir + file_name;
        this.trackId = StringUtils.newBuilder("").append(currentTrack.id).toString();
        // The scanner opens only when the file exists, because the upload branch in
        // onActivityResult reads gpxPath.
        if (FileUtils.exists(this.gpxPath)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 0);

        } else {
            AnalyticsLogger.showToast(this, "No gpx file found", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any OK result is treated as a scan. A RESULT_OK
        // reply is expected to carry extras with a "result" string.
        if (resultCode == RESULT_OK) {
            String scanId = data.getExtras().getString("result");
            // A null result or one shorter than 32 characters gets the same error toast as a wrong
            // prefix. The full scanned string, not just its first 32 characters, is sent as
            // "uuid".
            if (scanId != null && scanId.length() >= 32) {
                // Scanned codes must start with the expected 32-character prefix
                String headCode = scanId.substring(0, 32);
                if (!headCode.equals("3992EAA84C5CC5FB5253A627D329BF5A")) {
                    AnalyticsLogger.showToast(this, "Error Code!", Toast.LENGTH_LONG);

                } else {
                    TrackDao trackDao = new TrackDao();

                    // Each open on the shared DatabaseManager is paired with a close under the
                    // same tag, around just this one lookup.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG);
                    String shareUuid = trackDao.getShareUuid(db, this.trackId);
                    DatabaseManager.getInstance().closeDatabase(TAG);

                    // A null share UUID means this track has not been uploaded yet, so the file
                    // itself is sent. Otherwise the earlier upload is reused and only the two ids
                    // are posted.
                    if (shareUuid == null) {
                        // gpxPath is set only by startScan. If it is null, nothing is sent and no
                        // dialog appears.
                        if (this.gpxPath != null) {
                            HashMap<String, Object> keyValues = new HashMap<String, Object>();
                            File gpx = new File(gpxPath);
                            // The map mixes strings with the File object under "gpxfile", so
                            // uploadMultipart gets the file together with its form fields.
                            keyValues.put("fileTypes", gpx.getName());
                            keyValues.put("method", "upload");
                            keyValues.put("uuid", scanId);
                            keyValues.put("gpxfile", gpx);

                            final ProgressDialog progressDialog = new ProgressDialog(this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            // Not cancelable, so the dialog closes only when onFailure or
                            // onSuccess dismisses it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            HttpClient.getInstance(this).uploadMultipart(
                                "SaveUploadFile_V2",
                                keyValues,
                                new HttpClient.ProgressCallback<Object>() {
                                    @Override
                                    public void onProgress(long total, long progress) {
                                        System.out.println(progress + "/" + total);
                                        // Percentage from the byte counts: progress 512 of total
                                        // 2048 gives 512 / 2048 × 100 = 25.
                                        progressDialog.setProgress((int) ((float) progress / total * 100f));
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        System.out.println("onReqFailed");
                                        AnalyticsLogger.showToast(TrackInfoDetailActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT);
                                        AnalyticsLogger.logAnalyticsEvent("scan_to_upload", "failed", TrackInfoDetailActivity.this);
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        System.out.println("onReqSuccess");
                                        AnalyticsLogger.showToast(TrackInfoDetailActivity.this, R.string.upload_successful, Toast.LENGTH_SHORT);
                                        AnalyticsLogger.logAnalyticsEvent("scan_to_upload", "successful", TrackInfoDetailActivity.this);
                                        // The server's reply is cast to String and saved as the
                                        // track's share UUID, so a later scan of this track takes
                                        // the no-file branch below.
                                        String uuid = (String) result;
                                        System.out.println(uuid);

                                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG);
                                        trackDao.insertShareUuid(db, trackId, uuid);
                                        DatabaseManager.getInstance().closeDatabase(TAG);
                                        progressDialog.dismiss();
                                    }
                                });
                        }

                    } else {
                        // Only these two fields are sent; the GPX file is not read in this branch.
                        HashMap<String, String> keyValues = new HashMap<String, String>();
                        keyValues.put("uuid", scanId);
                        keyValues.put("share_uuid", shareUuid);

                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        HttpClient httpClient = HttpClient.getInstance(this);
                        HttpClient.ResultCallback<Object> resultCallback = new HttpClient.ResultCallback<Object>() {
                            @Override
                            public void onFailure(String msg) {
                                AnalyticsLogger.showToast(TrackInfoDetailActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT);
                                System.out.println(msg);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(Object result) {

                                AnalyticsLogger.showToast(TrackInfoDetailActivity.this, R.string.upload_successful, Toast.LENGTH_SHORT);
                                String uuid = (String) result;
                                System.out.println(uuid);
                                // Progress jumps to 100 only on success, just before the dialog
                                // closes.
                                progressDialog.setProgress(100);
                                progressDialog.dismiss();
                            }
                        };
                        try {
                            // The request is built here from httpClient's common headers and its
                            // OkHttpClient, and its outcome reaches resultCallback through an
                            // HttpCallback wrapper.
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            // Form-encode every field name and value
                            for (String name : keyValues.keySet()) {
                                String value = keyValues.get(name);
                                if (name == null) {
                                    throw new NullPointerException("name == null");
                                }
                                if (value == null) {
                                    throw new NullPointerException("value == null");
                                }
                                // FormBody.Builder encodes names and values with the same reserved-character set.
                                formBuilder.add(name, value);
                            }
                            FormBody formBody = formBuilder.build();
                            // The base address comes from the "share.server" system property when
                            // set, and otherwise from the built-in default; the endpoint name
                            // follows a slash.
                            String url = String.format("%s/%s", System.getProperty("share.server", "https://www.trackupload.example"), "SaveUploadDataNoFile_V2");
                            Request.Builder requestBuilder = httpClient.commonHeaders();
                            requestBuilder.url(url);
                            requestBuilder.method("POST", formBody);
                            Request request = requestBuilder.build();
                            Call call = httpClient.okHttpClient.newCall(request);
                            HttpCallback callbackWrapper = new HttpCallback(httpClient, resultCallback);
                            // enqueue returns at once. The outcome arrives later through
                            // resultCallback, which is what dismisses the progress dialog.
                            call.enqueue(callbackWrapper);
                        } catch (Exception e) {
                            // Errors thrown while building or enqueuing the request are only
                            // logged here.
                            Log.e(HttpClient.logTag, e.toString());
                        }
                    }


                }
            } else {
                AnalyticsLogger.showToast(this, "Error Code!", Toast.LENGTH_LONG);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_info_detail);


        permissionHelper = new PermissionHelper(this);




        // With no extra, the pager opens on the first track.
        int currentPosition = getIntent().getIntExtra("currentPositionInTrackBeanList", 0);

        unit = App.instance.getMapManager();
        // The same list backs the adapter and the button handlers, which index it with
        // dayPager.getCurrentItem(). The list and the adapter must therefore stay in step, for
        // example after a delete.
        final List<Track> tracks = unit.tracks;



        FragmentManager fm = getSupportFragmentManager();
        // With this behaviour, only the visible page's fragment is resumed; neighbouring pages are
        // kept but only started.
        pagerAdapter = new TrackPagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, tracks);
        dayPager = (ViewPager) findViewById(R.id.day_pager);
        dayPager.setAdapter(pagerAdapter);
        // The current item is set after the adapter is attached, so the position refers to the
        // adapter's pages.
        dayPager.setCurrentItem(currentPosition);

        backButton = (ImageView) findViewById(R.id.iv_back);
        ToolbarUtils.setupIconButton(TrackInfoDetailActivity.this, backButton, true, R.drawable.ic_left_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) {
                    return;
                }
                finish();
            }
        });

        trashButton = (ImageView) findViewById(R.id.iv_trash);
        ToolbarUtils.setupIconButton(TrackInfoDetailActivity.this, trashButton, true, R.drawable.ic_trash_can_with_cover_press);
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) {
                    return;
                }
                // The dialog is given the pager itself rather than a single track.
                DeleteTrackDialog fragment = new DeleteTrackDialog(dayPager);
                fragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        emailButton = (ImageView) findViewById(R.id.iv_email);
        ToolbarUtils.setupIconButton(TrackInfoDetailActivity.this, emailButton, true, R.drawable.ic_email_press);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) {
                    return;
                }
                // The track is read when the button is tapped, so sharing always uses the page
                // that is visible at that moment.
                Track currentTrack = tracks.get(dayPager.getCurrentItem());
                String start_time = currentTrack.startTime;
                String year = start_time.substring(0, 4);
                String month = start_time.substring(5, 7);
                StringBuilder builder = new StringBuilder().append(getString(R.string.app_folder));
                String separator = File.separator;
                // Builds the same folder path as startScan, with the year added before the
                // joinPath call, so both point at the same file.
                String relativeDir = StringUtils.joinPath(
                    builder.append(separator).append(getString(R.string.gpx_folder)).append(separator).append(year),
                    separator, month, separator
                );

                // Same naming rule as startScan: spaces become underscores and colons become
                // hyphens, with ".gpx" added.
                String file_name = start_time.replace(" ", "_").replace(":", "-") + ".gpx";
                String dir_filePath = FileUtils.getAppDataDir(TrackInfoDetailActivity.this) + relativeDir + file_name;
                if (FileUtils.exists(dir_filePath)) {
                    File gpx = new File(dir_filePath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, currentTrack.title);
                    StringBuilder my_message = new StringBuilder();
                    my_message.append(getString(R.string.start_time) + ":" + TimeFormatUtils.formatTime(TrackInfoDetailActivity.this, currentTrack.startTime) + "\n");
                    my_message.append(getString(R.string.label_distance) + ":" + currentTrack.distance + " " + unit.distanceUnitLabel + "\n");
                    my_message.append(getString(R.string.label_duration) + ":" + currentTrack.timeElapsed + "\n\n");
                    my_message.append("http://trackupload.example/" + "\n");
                    my_message.append("https://www.facebook.com/ExampleTrackerApp");
                    intent.putExtra(Intent.EXTRA_TEXT, my_message.toString());
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(TrackInfoDetailActivity.this, "luo.speedometergpspro.provider", gpx);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(gpx);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The MIME type is picked by extension. The name built above always ends in
                    // ".gpx", so "application/octet-stream" is the type that applies.
                    if (gpx.getName().endsWith(".gz")) {
                        intent.setType("application/x-gzip");
                    } else if (gpx.getName().endsWith(".txt")) {
                        intent.setType("text/plain");
                    } else {
                        intent.setType("application/octet-stream");
                    }

                    startActivity(intent);
                } else {
                    AnalyticsLogger.showToast(TrackInfoDetailActivity.this, "No gpx file found", Toast.LENGTH_SHORT);
                }
            }
        });

        scanButton = (ImageView) findViewById(R.id.iv_scan);
        ToolbarUtils.setupIconButton(TrackInfoDetailActivity.this, scanButton, true, R.drawable.ic_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) {
                    return;
                }
                // currentTrack is set before the branch so the permission result handler can scan
                // the same track.
                String[] ungranted = permissionHelper.filterUngranted(CAMERA_PERMISSIONS);
                currentTrack = tracks.get(dayPager.getCurrentItem());
                if (ungranted.length > 0) {
                    // The request goes through ActivityCompat with the helper's context cast to an
                    // Activity. Code 3 routes the answer to onRequestPermissionsResult below.
                    ActivityCompat.requestPermissions((Activity) permissionHelper.context, ungranted, 3);
                } else {
                    startScan(currentTrack);
                }
            }
        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 3:
                // Permission is re-read through filterUngranted rather than grantResults, and on
                // success the scan starts for the track saved before the request.
                String[] ungranted = permissionHelper.filterUngranted(CAMERA_PERMISSIONS);
                if (ungranted.length == 0) {
                    startScan(currentTrack);
                } else {
                    // Here onExit opens the app's system settings page and onHelp opens a help
                    // video through ACTION_VIEW. onCancel and onGrant do nothing, so the scan is
                    // not retried on its own.
                    permissionHelper.showPermissionDialog(this, true, R.drawable.ic_camera, false, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onExit() {
                            permissionHelper.openAppSettings();
                        }

                        @Override
                        public void onHelp() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://www.youtube.com/watch?v=EXAMPLE_VIDEO"));
                            permissionHelper.context.startActivity(intent);
                        }

                        @Override
                        public void onGrant() {

                        }
                    });
                }
                break;
            default:
                // Request codes other than 3 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }



    public static final String TAG = TrackInfoDetailActivity.class.getSimpleName();
}
