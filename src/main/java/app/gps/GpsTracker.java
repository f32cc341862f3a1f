/*
 * Tracks the device's position and the GPS satellites in view through two listeners registered
 * with the system location service. checkAndStartRecord registers both once and sets locating;
 * stopLocating removes them and clears the fix state. Location updates write position, speed,
 * bearing and the time of the latest fix into public fields. Satellite status events rebuild a
 * GpsSnapshot and set hasFix from that time and from whether any satellite is used in the fix.
 * Both listeners check locating first, so callbacks that arrive after stopping change nothing.
 */
package app.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.AnalyticsLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GPS 定位与卫星状态跟踪
 */

public class GpsTracker {
    public final static int PREFERRED_INTERVAL = 1000;// 默认更新间隔（毫秒）
	public final static int NO_FIX_TIME = 5000;// 超过该时间（毫秒）没有新位置即视为未定位
	/**
	 * Highest speed reported since construction or the last reset, in the metres per second that
	 * Location.getSpeed uses.
	 */
	public float maxSpeed;
	public SatelliteStatusListener gpsStatusListener;
	public ArrayList<GpsSatellite> satelliteList;
	public Iterable<GpsSatellite> satellites;
	public Iterator<GpsSatellite> statusIterator;
	public Context context;
	/**
	 * Wall-clock milliseconds of the latest location update; 0 means none since start, reset or
	 * stop, which makes the satellite handler report no fix.
	 */
	public long lastFixTime;
	/**
	 * Replaced as a whole on each status event, never edited in place, and set back to the empty
	 * snapshot on reset, stop or provider disable.
	 */
	public GpsSnapshot satelliteInfo;
	public LocationManager locationManager;
	public float speed = 0.0f;
	public float lastSpeed = 0.0f;
	public float bearing = 0.0f;  //移动方向
	/**
	 * Heading from the last update, reused when speed is zero.
	 */
	public float lastBearing = 0.0f;
	public boolean locating = false;
	public boolean hasFix = false;
	public double longitude = 0.0f;
	public double latitude = 0.0f;
	public float altitude = 0.0f;
	public float accuracy = 0.0f;
	public boolean hasReceivedLocation = false;
	public LocationUpdateListener locationListener;
	public GpsStatus gpsStatus;
	/**
	 * Minimum time in milliseconds between location updates, passed to requestLocationUpdates.
	 */
	public int mIntervalTime = PREFERRED_INTERVAL;


	/**
	 * interval is kept in mIntervalTime; the constructor does not start tracking, and locating
	 * stays false until checkAndStartRecord starts it.
	 */
	public GpsTracker(Context context, int interval) {
		// Zeroes the values that reset clears, plus position, altitude and accuracy, which reset
		// keeps.
		speed = 0.0f;
		lastSpeed = 0.0f;
		maxSpeed = 0;
		bearing = 0.0f;
		lastBearing = 0.0f;
		hasFix = false;
		longitude = 0f;
		latitude = 0f;
		altitude = 0f;
		accuracy = 0f;
		hasReceivedLocation = false;
		lastFixTime = 0;
		locating = false;
		this.context = context;
		mIntervalTime = interval;//轮询更新频率
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  //获取系统服务
		satelliteList = new ArrayList<GpsSatellite>();
		satelliteInfo = GpsSnapshot.empty();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
	    return longitude;
	}
	/**
	 * Looks up a LocationManager from the given context rather than the stored one; a null service
	 * or provider list counts as having no GPS.
	 */
	public boolean hasGpsProvider(Context context) {
        LocationManager m_loManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(m_loManager == null) return false;
        List<String> providers = m_loManager.getAllProviders();
        if(providers == null) return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
	}
	public boolean hasFix() {
		return hasFix;
	}

	public boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	/**
	 * Clears the values of the last run; the listeners are left as they are.
	 */
	public void reset() {
		// Position, altitude and accuracy are not cleared, so getLatitude and getLongitude still
		// return the last known point after a reset.
		speed = 0.0f;
		lastSpeed = 0.0f;
		maxSpeed = 0;
		bearing = 0.0f;
		lastBearing = 0.0f;
		hasFix = false;
		hasReceivedLocation = false;
		lastFixTime = 0;
		satelliteInfo = GpsSnapshot.empty();
	}

	/**
	 * Starts the location and satellite listeners unless they already run.
	 */
	public void checkAndStartRecord() {
		// Without a GPS provider the user sees a toast and nothing is registered.
		if(!hasGpsProvider(context)) {
			AnalyticsLogger.showToast(context, "No GPS found!",Toast.LENGTH_LONG);
			return ;
		}
		// Only fine location is accepted here; without it the call returns silently and locating
		// stays false.
		if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
		// The locating flag keeps a second call from registering a second pair of listeners.
		if (!locating) {
			locating = true;
			locationListener = new LocationUpdateListener();
			// A minimum distance of 0 means updates are limited only by mIntervalTime.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mIntervalTime, 0, locationListener);
			gpsStatusListener = new SatelliteStatusListener();
			locationManager.addGpsStatusListener(gpsStatusListener);
		}
	}

	public void stopLocating() {
		if(!hasGpsProvider(context)) {
			AnalyticsLogger.showToast(context, "No GPS found!",Toast.LENGTH_LONG);
			return ;
		}
		//判断权限
		if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locating) {
			locating = false;
			// References are nulled after removal so the next start creates fresh listeners;
			// lastFixTime 0 makes the next status event report no fix.
			locationManager.removeUpdates(locationListener); //停止请求事件通知
			locationListener = null;
			locationManager.removeGpsStatusListener(gpsStatusListener);
			gpsStatusListener = null;
			hasFix = false;
			satelliteInfo = GpsSnapshot.empty();
			lastFixTime = 0;
		}
	}

	 /**
     * GPS卫星位置监听类
     */
	public class LocationUpdateListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
		    // Updates delivered after stopLocating are dropped.
		    if(!locating)
		       return;
			accuracy = loc.getAccuracy();
			longitude = loc.getLongitude();
			latitude = loc.getLatitude();
			loc.getTime();
			altitude = (float) loc.getAltitude();
			speed = loc.getSpeed();
			//速度
			if (speed > maxSpeed)
				maxSpeed = speed;
						lastSpeed = speed;
			//方向
			bearing = loc.getBearing();
			// When stopped, the reported bearing is replaced by the last one, so the heading does
			// not jump: moving at bearing 90, then speed 0 with bearing 0, still gives 90.
			if (speed == 0f) bearing = lastBearing;
			lastBearing = bearing;
			if (!hasReceivedLocation) {
				hasReceivedLocation = true;
							}
			// The satellite handler compares this time with NO_FIX_TIME.
			lastFixTime = System.currentTimeMillis();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
			// Disabling GPS drops the fix and satellite data at once, without waiting for a status
			// event.
			hasFix = false;
			satelliteInfo = GpsSnapshot.empty();
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	public class SatelliteStatusListener implements GpsStatus.Listener {
		@Override
		public void onGpsStatusChanged(int event) {
			if (!locating) return;
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				int sats = -1;
				// 判断权限
				if (ContextCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				// With null the manager returns a new GpsStatus filled with the current
				// satellites.
				gpsStatus = locationManager.getGpsStatus(null);
				satellites =  gpsStatus.getSatellites();
				statusIterator = satellites.iterator();//迭代器
				int maxSatellites = gpsStatus.getMaxSatellites();//最大卫星数量
				// The list is cleared and refilled on every event, so it holds only the latest
				// satellites.
				satelliteList.clear();
				int count = 0;
				while (statusIterator.hasNext() && count <= maxSatellites) {
					GpsSatellite satellite = statusIterator.next();
					count++;
					satelliteList.add(satellite);
				}
				sats = count;  //卫星数量
				// Every array is sized by the copied count and filled in list order, so index i is
				// the same satellite in each.
				float[] snrs = new float[sats]; //信号强度
				int[] prns = new int[sats];
				float[] azimuths = new float[sats]; //方位角
				float[] elevations = new float[sats];
				boolean[] almanacs = new boolean[sats]; //历书
				boolean[] isused = new boolean[sats];   //用于定位
				int fixNum = 0;
				count = 0;
				for (GpsSatellite gpsSat : satelliteList) {
					// 方位角
					azimuths[count] = gpsSat.getAzimuth();
					//仰角elevation
					elevations[count] = gpsSat.getElevation();
					prns[count] = gpsSat.getPrn();
					snrs[count] = gpsSat.getSnr();
					almanacs[count] = gpsSat.hasAlmanac();
					isused[count] = gpsSat.usedInFix();
					if(gpsSat.usedInFix()) fixNum++;
					count++;
				}
				// satelliteInfo is assigned only after all arrays are filled.
				GpsSnapshot snapshot = new GpsSnapshot();
				snapshot.satelliteCount = sats;
				snapshot.snrs = snrs;
				snapshot.prns = prns;
				snapshot.azimuths = azimuths;
				snapshot.elevations = elevations;
				snapshot.usedInFix = isused;
				satelliteInfo = snapshot;
				long now = System.currentTimeMillis();
				// No fix if the last location is older than NO_FIX_TIME or no satellite is used: a
				// location at 10000 ms checked at 16000 ms gives 6000 > 5000, so hasFix is false
				// even with satellites in use.
				if (now-lastFixTime>NO_FIX_TIME || fixNum < 1) {
				    hasFix = false;
				}
				else hasFix = true;
				break;
			// Start, stop and first-fix events change nothing.
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
        default:
        	break;

			}
		}
	}
}
