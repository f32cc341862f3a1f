/*
 * Runs a foreground service that keeps a floating speedometer overlay fed from two location
 * sources at once: the fused provider and the Baidu client. The static start helpers send intents
 * carrying a start flag and an optional preference-change flag, and onStartCommand reads them to
 * either build the clients and overlay or tear everything down. Listener objects built around this
 * service receive fixes. updateSpeedGoogle and updateSpeedBaidu turn a fix into a scaled speed and
 * a percentage of the static maxSpeed, then push both to the view. stopLocating undoes what
 * startLocationClient and onCreate set up.
 */
package luo.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import app.util.AnalyticsLogger;

import floatwindow.BaiduLocationListener;
import floatwindow.FloatViewLayoutListener;
import floatwindow.FloatingView;
import floatwindow.GmsLocationCallback;
import app.floatwindow.overlay.FloatWindowController;
import app.utils.AppHelper;

import app.service.LocaleService;
import app.service.NotificationHelper;

import app.base.SpeedUnit;

import luo.app.App;
import luo.speedometergpspro.R;

/** Service for the floating speedometer. */
public class FloatWindowService extends LocaleService {
	/**
	 * Null means no overlay exists; startLocationClient builds it only while null, and
	 * stopLocating detaches and clears it so the next start recreates it.
	 */
	public FloatingView floatView;
	public BDAbstractLocationListener baiduLocationListener;
	public LocationCallback googleLocationCallback;
	/**
	 * Both client fields double as "running" flags: startLocationClient skips any client that is
	 * non-null, and stopLocating nulls them so a later start builds fresh ones.
	 */
	public LocationClient baiduLocationClient;
	public FusedLocationProviderClient googleLocationClient;

	/**
	 * Static, so every service instance reads the same gauge range; it is reassigned only when a
	 * new overlay is built.
	 */
	public static float maxSpeed = 260;
	public SpeedUnit settings;
	public NotificationHelper notificationHelper;
	/**
	 * The last fixes are kept so that a preference change can redraw the gauge at once instead of
	 * waiting for the next update.
	 */
	public Location lastGoogleLocation;
	public BDLocation lastBaiduLocation;
	/**
	 * A missing start extra reads as false, which onStartCommand treats as a stop request.
	 */
	private static final String EXTRA_STARTSERVICE = "EXTRA_START_SERVICE";
	private static final String EXTRA_PREF_CHANGE = "EXTRA_PREF_CHANGE";
	public int speedUnit = 2;
	/**
	 * Multiplies every speed before it is shown and before the percentage is taken.
	 */
	public float speedScale = 1f;
	public Resources resources;

	public FloatWindowService() {

	}

	/** Starts or stops the service. */
	public static void startService(Context context, boolean shouldStart) {
		// The intent is sent even when shouldStart is false, so that onStartCommand can run the
		// stop path; on O and later a foreground start is required, which onCreate satisfies by
		// posting the notification.
		Intent i = new Intent(context, FloatWindowService.class);
		i.putExtra(EXTRA_STARTSERVICE, shouldStart);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(i);
		} else {
			context.startService(i);
		}
	}

	/** Restart the service, explicitly indicating a change in preferences. */
	public static void restartWithPrefChange(Context context) {
		// A null context is ignored silently, so no intent is sent.
		if (context != null) {
			Intent i = new Intent(context, FloatWindowService.class);
			i.putExtra(EXTRA_STARTSERVICE, true);
			i.putExtra(EXTRA_PREF_CHANGE, true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(i);
			} else {
				context.startService(i);
			}
		}
	}

	private void startLocationClient() {
		System.out.println("FloatWindowService:startLocationClient");
		if (googleLocationClient == null) {
			System.out.println("FloatWindowService:startGoogleLocationClient");
			// Requests high-accuracy fixes every 1000 ms, delivered on the calling thread's
			// looper.
			googleLocationClient = LocationServices.getFusedLocationProviderClient(this);
			LocationRequest locationRequest = new LocationRequest();
			locationRequest.setInterval(1000);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			googleLocationCallback = new GmsLocationCallback(this);
			// Without either permission the client is still stored but no updates are requested;
			// because the field is then non-null, later calls do not retry until stopLocating
			// clears it.
			if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED)
					|| (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED)) {
				googleLocationClient.requestLocationUpdates(locationRequest, googleLocationCallback, Looper.myLooper());
			}
		}
		// The listener is registered before start() so no early fix is missed; fixes come from
		// device sensors in bd09ll coordinates every 1000 ms.
		if (baiduLocationClient == null) {
			baiduLocationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			baiduLocationListener = new BaiduLocationListener(this);
			baiduLocationClient.registerLocationListener(baiduLocationListener);
			option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			option.setOpenGps(true);

			baiduLocationClient.setLocOption(option);
			baiduLocationClient.start();
		}
		if (floatView == null) {
			// Requires settings, which onCreate assigns; calling this before onCreate would throw
			// on the null field.
			speedUnit = settings.speedUnit;
			switch (speedUnit) {
				case 1:
				default:
					maxSpeed = 260;
					break;
				case 2:
					maxSpeed = 180;
					break;
				case 3:
					maxSpeed = 100;
					break;
			}
			speedScale = settings.speedScale;
			// The gauge range depends on speedUnit: 1 or any unknown value gives 260, 2 gives 180
			// and 3 gives 100. Percentages computed later are relative to this static maxSpeed, so
			// every instance shares the last value set.
			floatView = new FloatingView(this, AnalyticsLogger.getScreenSize(this, resources.getConfiguration().orientation));
			floatView.unitsText.setText(AppHelper.getSpeedUnit(speedUnit));
		}
	}

	/**
	 * Tears down in reverse of setup and leaves every field null, so calling it twice is harmless;
	 * onDestroy and the stop request both rely on that.
	 */
	public final void stopLocating() {
		System.out.println("FloatWindowService:stopLocationClient");
		if (googleLocationClient != null) {
			System.out.println("FloatWindowService:stopGoogleLocationClient");
			googleLocationClient.removeLocationUpdates(googleLocationCallback);
			googleLocationClient = null;
		}
		if (baiduLocationClient != null) {
			baiduLocationClient.unRegisterLocationListener(baiduLocationListener);
			baiduLocationClient.stop();
			baiduLocationClient = null;
		}

		if (floatView != null) {
			FloatingView view = floatView;
			if (view.rootView != null && view.windowManager != null) {
				try {
					// removeView throws IllegalArgumentException if the view was never attached;
					// that case is swallowed so teardown continues.
					view.windowManager.removeView(view.rootView);
				} catch (IllegalArgumentException e) {
					// view not attached
				}
			}
			floatView = null;
		}
		if (notificationHelper != null) {
			notificationHelper.service.stopForeground(true);
			// 1315 is the same id onCreate used for the foreground notification.
			notificationHelper.notificationManager.cancel(1315);
			notificationHelper = null;
		}
	}

	/**
	 * Unlike the Google path, the speed is used without the 3.6 factor. Example: a reading of 300
	 * with scale 1 and maxSpeed 260 gives a percent of 115.4, clamped to 100, while 300 is still
	 * shown.
	 */
	public final void updateSpeedBaidu(BDLocation l) {
		System.out.println("FloatWindowService:updateSpeedometerBaidu");
		// A null fix returns before lastBaiduLocation is overwritten, so the previous fix
		// survives; a fix without speed shows 0 but is still stored.
		if (l == null) return;
		if (!l.hasSpeed()) {
			if (floatView != null) {
				floatView.updateSpeed(0, 0);
			}
		} else {
			double speed = l.getSpeed();
			if (speed < 0) {
				speed = 0;
			}
			speed = speed * speedScale;
			double percent = speed / maxSpeed * 100f;
			if (percent > 100f) {
				percent = 100f;
			}
			if (floatView != null) {
				floatView.updateSpeed((int) Math.round(speed), (float) percent);
			}
		}
		lastBaiduLocation = l;
	}

	/**
	 * Location.getSpeed is metres per second, so the 3.6 factor gives km/h. Example: 10 m/s
	 * becomes 36; with scale 1 and maxSpeed 180 this shows 36 at 20%.
	 */
	public final void updateSpeedGoogle(Location l) {
		System.out.println("FloatWindowService:updateSpeedometerGoogle");
		if (l == null) return;
		if (!l.hasSpeed()) {
			if (floatView != null) {
				floatView.updateSpeed(0, 0);
			}
		} else {
			double speed = l.getSpeed() * 3.6f;
			if (speed < 0) {
				speed = 0;
			}
			speed = speed * speedScale;
			double percent = speed / maxSpeed * 100f;
			if (percent > 100f) {
				percent = 100f;
			}
			if (floatView != null) {
				floatView.updateSpeed((int) Math.round(speed), (float) percent);
			}
		}
		lastGoogleLocation = l;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FloatingView floatingView = floatView;
		if (floatingView != null) {
			floatingView.screenSize = AnalyticsLogger.getScreenSize(this, newConfig.orientation);
			Point screenSize = floatingView.screenSize;
			View rootView = floatingView.rootView;
			if (rootView != null) {
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new FloatViewLayoutListener(floatingView, screenSize));
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		resources = getResources();
		// Settings must be loaded here because startLocationClient reads them when it builds the
		// overlay.
		settings = App.instance.getMapManager();

		notificationHelper = new NotificationHelper(this);
		// Posting the foreground notification here satisfies startForegroundService on every
		// start; id 1315 is the one stopLocating cancels.
		notificationHelper.startForegroundNotification(1315, resources.getString(R.string.app_name), resources.getString(R.string.map_overlay), resources.getString(R.string.map_overlay), resources.getString(R.string.map_overlay));

	}

	@Override
	public void onDestroy() {
		System.out.println("FloatWindowService:onDestroy:" + System.currentTimeMillis());
		// Stops clients and removes the overlay before the base class finishes, so no callback
		// reaches a destroyed service.
		stopLocating();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("FloatWindowService:onStartCommand:" + System.currentTimeMillis());
		System.out.println("FloatWindowService:" + Thread.currentThread().getName());
		// A null intent, as delivered on a system restart, changes nothing.
		if (intent != null) {
			boolean startService = intent.getBooleanExtra(EXTRA_STARTSERVICE, false);
			if (startService) {
				System.out.println("FloatWindowService:startService");
				// Without overlay permission a start request does nothing, leaving the service
				// running with only its notification.
				if (FloatWindowController.getInstance().hasOverlayPermission(this)) {
					startLocationClient();
				}
			} else {
				System.out.println("FloatWindowService:stopService");
				stopLocating();
				stopSelf();
			}
			boolean prefChangeRequest = intent.getBooleanExtra(EXTRA_PREF_CHANGE, false);
			// The preference-change path needs the start flag too and an existing overlay;
			// replaying the last fixes redraws with the new settings, and a null last fix just
			// returns.
			if (prefChangeRequest && startService) {
				FloatingView fv = floatView;
				if (fv != null) {
					fv.updatePrefs();
					updateSpeedGoogle(lastGoogleLocation);
					updateSpeedBaidu(lastBaiduLocation);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
