// Stand-in for the fused location provider of the Google Play services app, which this host
// lacks: a FusedLocationProviderClient that takes its fixes from the device's GPS provider
// (android.location.LocationManager) and hands each one to the callbacks as a LocationResult.
package device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationDevice implements InvocationHandler {
    public final LocationManager locationManager;
    public final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationDevice(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static FusedLocationProviderClient client(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, new FusedLocationDevice(context));
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        if (method.getName().equals("requestLocationUpdates") && args.length == 3 && args[1] instanceof LocationCallback) {
            final LocationCallback callback = (LocationCallback) args[1];
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            };
            listeners.put(callback, listener);
            // Unlike the Play services client, which fuses several sources and honours the
            // request's priority, this reads only the GPS provider, at the request's interval with
            // no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ((LocationRequest) args[0]).getInterval(), 0, listener, (Looper) args[2]);
        } else if (method.getName().equals("removeLocationUpdates") && listeners.containsKey(args[0])) {
            locationManager.removeUpdates(listeners.remove(args[0]));
        } else if (method.getName().equals("getLastLocation")) {
            return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        // Any other call does nothing and gets a finished task holding null, or null.
        return method.getReturnType() == com.google.android.gms.tasks.Task.class ? Tasks.forResult(null) : null;
    }
}
