/*
 * Static helpers used across the app. They cover preference getters and setters on the default
 * SharedPreferences, one reused Toast, Firebase event logging, a Drive client factory,
 * little-endian byte packing, color and screen-size helpers, a checkerboard shader, and
 * JobScheduler setup for four background jobs. The only shared state is the toast field, so the
 * other methods can be called in any order. The byte helpers form pairs: intToBytes and writeInt
 * are built on writeShort, and bytesToInt reverses them through bytesToShort.
 */
package app.util;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.track.FileUtils;
import app.util.colorpicker.PaintWrapper;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;
import compat.enums.EnumOrdinals;

import io.huq.sourcekit.service.HIIdJobService;
import io.huq.sourcekit.service.HIIdService;
import io.huq.sourcekit.wifi.HICellularJobService;
import io.huq.sourcekit.wifi.HIRepeatingNetworkJobService;
import io.huq.sourcekit.wifi.HIWifiJobService;

import lib.LabelSource;
import lib.errors.ConditionFailedException;
import lib.model.impl.LabelSourceImpl;
import lib.text.LabelFormatter;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class AnalyticsLogger {

  /**
   * Shared by every showToast call, so a new message replaces the text of the visible toast
   * instead of queueing another. It is created from the context passed on the first call, and
   * later calls reuse it with that context.
   */
  public static Toast toast;

  /**
   * Assertion helper that returns silently when b is true.
   */
  public static void checkCondition(boolean b) {
    // The exception carries no message, so callers cannot tell which condition failed.
    if (! b) throw new ConditionFailedException();
  }

  /**
   * Writes the value that getOpacity reads under the same key. apply() updates the in-memory
   * preferences at once and saves to disk in the background.
   */
  public static void setOpacity(Context context, int opacity) {
    getPrefEditorDefault(context).putInt("pref_opacity", opacity).apply();
  }

  /**
   * Resolves the string resource and passes it to the text overload, so both overloads share the
   * same toast.
   */
  public static void showToast(Context context, int resId, int duration) {
    String string = context.getResources().getString(resId);
    showToast(context, string, duration);
  }

  public static void showToast(Context context, String text, int duration) {
    // Only the first call builds the toast; later calls change the text and duration of the
    // existing one before showing it again.
    if (toast == null) {
      toast = Toast.makeText(context, text, duration);
    } else {
      toast.setText(text);
      toast.setDuration(duration);
    }
    toast.show();
  }

  /**
   * Sends the event with exactly one string parameter, "label"; a null label is put into the
   * bundle as is.
   */
  public static void logAnalyticsEvent(String event,
                                       String label,
                                       Context context) {
    Bundle params = new Bundle();
    params.putString("label", label);
    FirebaseAnalytics.getInstance(context).logEvent(event, params);
  }

  /**
   * The cast means any LabelSource that is not a LabelSourceImpl fails with ClassCastException.
   * The two public fields are formatted by LabelFormatter.
   */
  public static String getLabel(final LabelSource source) {
    return LabelFormatter.format(((LabelSourceImpl) source).first, ((LabelSourceImpl) source).second);
  }

  /**
   * Each call returns a new editor on the default preferences, and its changes are stored only
   * after apply or commit. It behaves the same as getPrefEditorDefault.
   */
  public static SharedPreferences.Editor getPrefEditor(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).edit();
  }

  /**
   * Same as getPrefEditor. setOpacity uses this one.
   */
  public static SharedPreferences.Editor getPrefEditorDefault(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).edit();
  }

  /**
   * Returns false until the flag has been saved.
   */
  public static boolean isStartPauseButtonShown(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("is_show_start_pause_button", false);
  }

  /**
   * Returns 90 until setOpacity has stored a value.
   */
  public static int getOpacity(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("pref_opacity", 90);
  }

  /**
   * Returns 0 until a provider has been saved.
   */
  public static int getMapProvider(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("pref_map_provider", 0);
  }

  /**
   * The ordinal, not wheelType itself, picks the wheel: 0 gives the flower wheel, 1 the simple one,
   * anything else throws. Each call returns a new instance.
   */
  public static ColorWheelRenderer getWheelStyle(int wheelType) {
    int ordinal = EnumOrdinals.ordinal(wheelType);
    if (ordinal != 0) {
      if (ordinal != 1) {
        throw new IllegalArgumentException("wrong WHEEL_TYPE");
      }
      return new SimpleColorWheelRenderer();
    }
    return new FlowerColorWheelRenderer();
  }

  /**
   * The credential asks only for the DRIVE_FILE scope, and it acts as the account taken from the
   * sign-in result.
   */
  public static Drive createDriveService(final Context context,
                                         final GoogleSignInAccount googleSignInAccount) {
      GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
      credential.setSelectedAccount(googleSignInAccount.getAccount());
      // -Ddrive.server=url points the client at a local Drive server, which takes requests
      // without the Play services token the credential would fetch.
      String driveServer = System.getProperty("drive.server");
      // Without the property, the client uses the default root URL and the credential signs every
      // request. With it set, there is no request initializer and the given URL becomes the root.
      return new Drive
          .Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), driveServer == null ? credential : null)
          .setRootUrl(driveServer == null ? Drive.DEFAULT_ROOT_URL : driveServer)
          .setApplicationName("com.example.speedometer")
          .build();
  }

  /**
   * Defaults to opaque red when no color has been saved.
   */
  public static int getSpeedColor(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("pref_speed_color", Color.RED);
  }

  /**
   * Defaults to 0.9 when no size has been saved.
   */
  public static float getSpeedometerSize(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getFloat("pref_speedometer_size", 0.9f);
  }

  /**
   * Copies the four little-endian bytes of value into bytes[startIndex..startIndex+3]. The array
   * must have room for all four, or it throws ArrayIndexOutOfBoundsException partway through.
   */
  public static void writeInt(
    final int value,
    final byte[] bytes,
    final int startIndex) {
    byte[] intBytes = intToBytes(value);
    bytes[startIndex] = intBytes[0];
    bytes[startIndex + 1] = intBytes[1];
    bytes[startIndex + 2] = intBytes[2];
    bytes[startIndex + 3] = intBytes[3];
  }

  /**
   * Packs the low 16 bits and then the high 16 bits, least significant byte first. For example,
   * 0x12345678 gives 78 56 34 12.
   */
  public static byte[] intToBytes(final int value) {
    byte[] result = new byte[4];
    writeShort(value & 0xFFFF, result, 0);
    // For a negative value the signed shift fills the top bits with ones, but writeShort keeps
    // only 16 bits. So -1 still gives FF FF FF FF.
    writeShort((value & 0xFFFF0000) >> 16, result, 2);
    return result;
  }

  /**
   * With hasAlpha it returns #AARRGGBB; without it, the alpha byte is masked off and six digits
   * remain. For example, 0x80FF0000 gives "#80FF0000" or "#FF0000".
   */
  public static String formatHexColor(int color, boolean hasAlpha) {
    final int colorMask = hasAlpha ? 0xffffffff : 0x00ffffff;
    return String.format(hasAlpha ? "#%08X" : "#%06X", (color & colorMask)).toUpperCase();
  }

  public static void writeDouble(
    final double input, final byte[] bytes, final int startIndex) {
    // The raw IEEE 754 bits are written least significant byte first into eight slots starting at
    // startIndex.
    long doubleBits = Double.doubleToLongBits(input);
    bytes[startIndex] = (byte) (doubleBits & 0xFF);
    bytes[startIndex + 1] = (byte) ((doubleBits & 0xFF00) >> 8);
    bytes[startIndex + 2] = (byte) ((doubleBits & 0xFF0000) >> 16);
    // The int mask widens to a long with its sign extended, but the (byte) cast keeps only bits 24
    // to 31, so each slot still gets exactly one byte.
    bytes[startIndex + 3] = (byte) ((doubleBits & 0xFF000000) >> 24);
    bytes[startIndex + 4] = (byte) ((doubleBits & 0xFF00000000L) >> 32);
    bytes[startIndex + 5] = (byte) ((doubleBits & 0xFF0000000000L) >> 40);
    bytes[startIndex + 6] = (byte) ((doubleBits & 0xFF000000000000L) >> 48);
    bytes[startIndex + 7] = (byte) ((doubleBits & 0xFF00000000000000L) >> 56);
  }

  /**
   * Combines two little-endian bytes into an unsigned value from 0 to 65535. For example, (0x34,
   * 0x12) gives 0x1234.
   */
  public static int bytesToShort(byte startByte, byte endByte) {
    // Masking with 0xFF stops a negative byte from spreading its sign bits into the result.
    return (startByte & 0xFF) | (endByte & 0xFF) << 8;
  }

  /**
   * Reverses intToBytes: the bytes are read least significant first, so 78 56 34 12 gives
   * 0x12345678.
   */
  public static int bytesToInt(
    final byte startByte,
    final byte byte2,
    final byte byte3,
    final byte endByte) {
    final int modded2 = bytesToShort(byte3, endByte);
    // Shifting the high half by 16 can set the sign bit, so FF FF FF FF comes back as -1, the same
    // value intToBytes started from.
    return bytesToShort(startByte, byte2) | modded2 << 16;
  }

  /**
   * Only the low 16 bits of value are stored, low byte first; any higher bits are dropped.
   */
  public static void writeShort(
    final int value,
    final byte bytes[],
    final int startIndex) {
    bytes[startIndex] = (byte) (value & 0xFF);
    bytes[startIndex + 1] = (byte) ((value & 0xFF00) >> 8);
  }

  /**
   * Scales a 0 to 1 fraction to a 0 to 255 alpha, rounding half up, so 0.5 gives 128. Inputs
   * outside 0 to 1 are not clamped: 1.2 gives 306.
   */
  public static int floatToAlpha(float value) {
    return Math.round(value * 0xff);
  }

  /**
   * Builds the path string only; this method does not create the folder.
   */
  public static String getExportDir(final Context context) {
    return FileUtils.getExternalCacheDir(context) + File.separator + "GPX2EXCEL";
  }

  /**
   * Takes the default display size and swaps width and height to match the requested orientation.
   * For example, 1080x1920 asked for in landscape gives 1920x1080. Other orientation values keep
   * the size as reported.
   */
  public static Point getScreenSize(Context context, int orientation) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Point size = new Point();
    windowManager.getDefaultDisplay().getSize(size);
    int tmpX = size.x, tmpY = size.y;
    // Portrait makes sure x ≤ y and landscape makes sure x ≥ y; a size that already fits is left
    // unchanged.
    switch (orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        if (tmpX > tmpY) {
          size.x = tmpY;
          size.y = tmpX;
        }
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        if (tmpX < tmpY) {
          size.x = tmpY;
          size.y = tmpX;
        }
        break;
    }

    // Both lines print to standard output on every call.
    System.out.println("getScreenSize:orientation=" + orientation);
    System.out.println("getScreenSize:screenSize" + size.toString());
    return size;
  }

  /**
   * Builds a bitmap of 2x2 squares that repeats in both directions.
   */
  public static Shader createCheckerShader(int rectSize) {

      // Rounds rectSize down to an even number, and then at least 8 is used. For example, 13 gives
      // a 12-pixel board of 6-pixel squares, while 5 gives an 8-pixel board of 4-pixel squares.
      int size = 2 * (rectSize / 2);
      int checkerBoardSize = Math.max(8, size);
      // The board size is always even, so adding 0.5 before truncating gives exactly half.
      int half = (int) (checkerBoardSize / 2f + 0.5f);

      Paint paint = createPaintHolder().paint;
      Bitmap bitmap = Bitmap.createBitmap(checkerBoardSize, checkerBoardSize, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      int color;
      for (int x = 0; x < 2; x++) {
        for (int y = 0; y < 2; y++) {
          // The top-left and bottom-right squares are white, and the other two are light grey.
          if ((x + y) % 2 == 0) {// If the sum of the x and y positions of the individual box is even.
            color = Color.WHITE;
          } else {
            color = 0xffd0d0d0;
          }
          paint.setColor(color);
          canvas.drawRect(x * half, y * half, (x + 1) * half, (y + 1) * half, paint);
        }
      }
      // REPEAT on both axes tiles the 2x2 pattern over any area the shader fills.
      return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
  }

  /**
   * Each call returns a new wrapper with its own anti-aliased Paint. The constructor ignores its
   * argument, so null is fine.
   */
  public static PaintWrapper createPaintHolder() {
    return new PaintWrapper(null);
  }

  /**
   * ---------------------------------------------------------------------------------
   * Methods for schedule job
   * ----------------------------------------------------------------------------------
   */
  public static void scheduleCellularJob(final Context context) {
    // Fixed job id 42613. Scheduling again with the same id replaces the pending job, and the job
    // waits for a cellular connection.
    ComponentName componentName = new ComponentName(context, HICellularJobService.class);
    JobInfo.Builder jobInfo = new JobInfo.Builder(42613, componentName)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_CELLULAR);
    // setPersisted requires RECEIVE_BOOT_COMPLETED, so the job survives a reboot only when that
    // permission has been granted.
    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_BOOT_COMPLETED)
        == PackageManager.PERMISSION_GRANTED) {
      jobInfo.setPersisted(true);
    }
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    scheduler.schedule(jobInfo.build());
    Thread.currentThread().getName();
  }

  public static void scheduleRepeatingNetworkJob(final Context context) {
    // Job id 42614, with the same permission-dependent persistence as the cellular job.
    ComponentName componentName = new ComponentName(context, HIRepeatingNetworkJobService.class);
    // Making the minimum latency equal to the override deadline makes the job run once at about
    // five minutes.
    JobInfo.Builder jobInfo = new JobInfo.Builder(42614, componentName)
        .setMinimumLatency(TimeUnit.MINUTES.toMillis(5))
        .setOverrideDeadline(TimeUnit.MINUTES.toMillis(5));
    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_BOOT_COMPLETED)
        == PackageManager.PERMISSION_GRANTED) {
      jobInfo.setPersisted(true);
    }
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    scheduler.schedule(jobInfo.build());
    Thread.currentThread().getName();
  }

  public static void scheduleWifiJob(final Context context) {
    // Job id 42612 waits for an unmetered network, with the same permission-dependent persistence.
    ComponentName componentName = new ComponentName(context, HIWifiJobService.class);
    JobInfo.Builder jobInfo = new JobInfo.Builder(42612, componentName)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED)
        == PackageManager.PERMISSION_GRANTED) {
      jobInfo.setPersisted(true);
    }
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    scheduler.schedule(jobInfo.build());
    Thread.currentThread().getName();
  }

  /**
   * -----------------------------------------------------------------------
   * Schedules the ID job, or starts the ID service before Lollipop
   * -----------------------------------------------------------------------
   */
  public static void scheduleIdJob(Context mContext) {

    // JobScheduler exists only from Lollipop onward. Job 42617 runs once at about ten seconds and
    // is never persisted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ComponentName componentName = new ComponentName(mContext, HIIdJobService.class);
      JobInfo.Builder jobInfo = new JobInfo.Builder(42617, componentName)
          .setMinimumLatency(TimeUnit.SECONDS.toMillis(10))
          .setOverrideDeadline(TimeUnit.SECONDS.toMillis(10));
      JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      scheduler.schedule(jobInfo.build());
    } else {
      // On older versions the service starts right away, with no delay.
      mContext.startService(new Intent(mContext, HIIdService.class));
    }
  }
}
