package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import app.track.FileUtils;

import app.util.AnalyticsLogger;
import luo.speedometergpspro.R;

/**
 * Helpers shared by the screens, maps and services: logging, number and time text, bitmaps,
 * vehicle icons and track file paths.
 */
public final class AppHelper {

    public static void printPair(String tag, String message) {
        Log.d(tag, message);
    }

    /** Rounds half up to the given number of decimals, e.g. 1.235 and 2 give 1.24. */
    public static double roundDouble(double value, int decimals) {
        // BigDecimal.valueOf starts from the double's shortest text, so 1.235 rounds up to 1.24
        // rather than down as its binary value would. NaN or infinity throws
        // NumberFormatException.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatNumber(double value, String pattern) {
        // The default locale sets the separators, so "0.0" on 3.5 gives "3,5" under a comma
        // locale.
        return new DecimalFormat(pattern).format(value);
    }

    /** Whole seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String formatDuration(long seconds) {
        // Hours do not wrap at 24, e.g. 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Metres between two WGS84 points. */
    public static double calcDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // Only the distance is needed; a longer array would also receive the bearings.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** One of eight compass points for a heading in degrees, e.g. 100 gives "E". */
    public static String getDirection(Resources resources, float heading) {
        String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Adding 360 before the second % 360 maps negatives into range: -10 gives 350, 350 / 45
        // rounds to 8, and % 8 turns that into 0, "N".
        int index = Math.round(((heading % 360) + 360) % 360 / 45f) % 8;
        return points[index];
    }

    /** The unit shown by the floating speedometer for the unit code (2 mph, 3 knot, else km/h). */
    public static String getSpeedUnit(int unitCode) {
        // Code 1 and every unknown code show KM/H.
        switch (unitCode) {
            case 2:
                return "MPH";
            case 3:
                return "KNOT";
            default:
                return "KM/H";
        }
    }

    /** The icon of a stored vehicle name; an unknown name gets the car. */
    public static int getTransportIcon(String vehicle) {
        // Names are compared exactly, so other casing or null gets the car.
        if ("bike".equals(vehicle)) return R.drawable.ic_bike;
        if ("walk".equals(vehicle)) return R.drawable.ic_walk;
        if ("run".equals(vehicle)) return R.drawable.ic_run;
        if ("boat".equals(vehicle)) return R.drawable.ic_ferry;
        if ("plane".equals(vehicle)) return R.drawable.ic_airplane;
        return R.drawable.ic_car;
    }

    /**
     * The GPX file of a track: app folder/gpx folder/year/month/ and the start time with spaces
     * turned into "_" and colons into "-", e.g. "2019-03-05 08:15:00" gives
     * .../2019/03/2019-03-05_08-15-00.gpx. A name already in that form is kept.
     */
    public static String getTrackFilePath(Context context, String startTime) {
        // The substrings at 0–4 and 5–7 need at least "yyyy-MM"; a shorter start time throws
        // StringIndexOutOfBoundsException.
        String name = startTime.replace(" ", "_").replace(":", "-");
        // No separator is added after the path from getAppDataDir.
        return FileUtils.getAppDataDir(context) + context.getString(R.string.app_folder) + File.separator
                + context.getString(R.string.gpx_folder) + File.separator + name.substring(0, 4) + File.separator
                + name.substring(5, 7) + File.separator + name + ".gpx";
    }

    /** Copies a Baidu map style from the assets to the app's files; null when that fails. */
    public static String copyBaiduStyleFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // Overwrites any earlier copy each call; both streams are closed even when copying fails.
        try (InputStream in = context.getAssets().open(fileName); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            // read blocks until data comes, so with a 1024-byte buffer it returns 0 never and -1
            // at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Screen width and height in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The size follows the current rotation, so width and height swap in landscape.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static Drawable loadDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /** Draws a drawable (a vector too) into a bitmap of its own size. */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // getIntrinsicWidth is -1 for drawables with no size, such as plain colours, and
        // createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; a drawable draws nothing into empty bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeScaledBitmap(float scale, Resources resources, int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Filtering smooths the scaling, e.g. a 100 px image at 0.5 gives 50 px. At scale 1
        // createBitmap may return the source itself, so recycle the source only when it differs.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // A null or already recycled bitmap is left alone, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void openDeveloperPage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/developer")));
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    /** Starts the background data jobs, which may run only once the EULA is accepted. */
    public static void startServices(Context context) {
        // Nothing here checks the EULA; callers must only reach this after acceptance, as
        // onAccepted does.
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
        // finish ends this activity only; any others on the back stack stay.
        activity.finish();
    }

    public static void onDestroyed(Activity activity) {
        // A debug log only; no cleanup happens here.
        printPair("AppHelper", activity.getClass().getSimpleName() + " destroyed");
    }
}
