package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import app.track.FileUtils;
import app.util.AnalyticsLogger;
import luo.speedometergpspro.R;

/**
 * App-wide helpers: logging, number and duration formatting, distances, bitmaps, track file
 * paths, vehicle icons and what runs once the user has accepted the EULA.
 */
public class AppHelper {

    public static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static void printPair(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static double roundDouble(double value, int scale) {
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatNumber(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }

    /** Seconds as "HH:mm:ss". */
    public static String formatDuration(long seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Great-circle distance in metres between two WGS84 points. */
    public static double calcDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** The compass point nearest to a heading in degrees. */
    public static String getDirection(Resources resources, double heading) {
        return " " + DIRECTIONS[(int) Math.round(((heading % 360) + 360) % 360 / 45.0) % 8];
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = loadDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeScaledBitmap(float scale, Resources resources, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        int width = Math.max(Math.round(bitmap.getWidth() * scale), 1);
        int height = Math.max(Math.round(bitmap.getHeight() * scale), 1);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The icon of a vehicle as stored with a track: car, bike, walk, run, boat or plane. */
    public static int getTransportIcon(String vehicle) {
        if ("bike".equals(vehicle)) return R.drawable.ic_bike;
        if ("walk".equals(vehicle)) return R.drawable.ic_walk;
        if ("run".equals(vehicle)) return R.drawable.ic_run;
        if ("boat".equals(vehicle)) return R.drawable.ic_ferry;
        if ("plane".equals(vehicle)) return R.drawable.ic_airplane;
        return R.drawable.ic_car;
    }

    /** The label of a speed unit code: 1 km/h, 2 mph, 3 knots. */
    public static String getSpeedUnit(int unit) {
        return unit == 2 ? "mph" : unit == 3 ? "knot" : "km/h";
    }

    /** The GPX file of a track: app folder/gpx folder/yyyy/MM/start time with '_' and '-'.gpx. */
    public static String getTrackFilePath(Context context, String startTime) {
        return FileUtils.getAppDataDir(context) + context.getString(R.string.app_folder) + File.separator
                + context.getString(R.string.gpx_folder) + File.separator + startTime.substring(0, 4) + File.separator
                + startTime.substring(5, 7) + File.separator + startTime.replace(" ", "_").replace(":", "-") + ".gpx";
    }

    /** Copies a Baidu map style from the assets into the app's files and returns its path. */
    public static String copyBaiduStyleFile(Context context, String assetName) {
        File file = new File(context.getFilesDir(), assetName);
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (java.io.IOException e) {
            logWarn("AppHelper", e.toString());
        }
        return file.getAbsolutePath();
    }

    public static void openDeveloperPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + context.getString(R.string.app_name)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the background data jobs, which may run only once the EULA is accepted. */
    public static void startServices(Context context) {
        AnalyticsLogger.scheduleIdJob(context);
        AnalyticsLogger.scheduleWifiJob(context);
        AnalyticsLogger.scheduleCellularJob(context);
        AnalyticsLogger.scheduleRepeatingNetworkJob(context);
    }

    public static void onAccepted(Activity activity) {
        startServices(activity);
    }

    /** Without the EULA accepted the app closes. */
    public static void onRefused(Activity activity) {
        activity.finish();
    }

    public static void onDestroyed(Activity activity) {
        printPair("AppHelper", activity.getClass().getSimpleName() + " destroyed");
    }
}
