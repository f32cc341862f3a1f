// Stand-in for the map renderer of the Google Play services app, which this host lacks: a plain
// map that draws nothing and keeps the markers, polylines, circles and camera moves it is given,
// so that they can be read back through the Maps API (Marker.getPosition(), Polyline.getPoints()).
// Its creator gives each map fragment a plain view in place of the drawn map.
package device;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapRenderer implements InvocationHandler {
    /** The map last handed out, and the maps made so far. */
    public static GoogleMapRenderer last;

    // The wrappers call the marker, polyline and circle delegates by obfuscated names; these are
    // the names of the wrapper methods they stand for.
    static final Map<String, String> MARKER = names("zzi getPosition zzu setPosition zzl getTitle zzy setTitle zze getRotation zzv setRotation zzk getSnippet zzw setSnippet zzp setAnchor zzB showInfoWindow zzF isInfoWindowShown zzn remove zzC equals zzg hashCode");
    static final Map<String, String> POLYLINE = names("zzn getPoints zzv setPoints zzf getColor zzd getWidth zzo remove zzB equals zzh hashCode");
    static final Map<String, String> CIRCLE = names("zzk getCenter zzo setCenter zzd getRadius zzr setRadius zzn remove zzy equals zzi hashCode");

    public final Map<String, String> names;
    /** What each setter was last given, by property name ("Position", "Points", "MapType"...). */
    public final Map<String, Object> values = new HashMap<>();
    public final List<Object> markers = new ArrayList<>();
    public final List<Object> polylines = new ArrayList<>();
    public final List<Object> circles = new ArrayList<>();
    /** Each camera move or animation: the LatLng, LatLngBounds or CameraPosition it went to. */
    public final List<Object> cameraMoves = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    public Object uiSettings;
    public boolean removed;

    GoogleMapRenderer(Map<String, String> names) {
        this.names = names;
    }

    static Map<String, String> names(String pairs) {
        Map<String, String> map = new HashMap<>();
        String[] s = pairs.split(" ");
        for (int i = 0; i < s.length; i += 2) map.put(s[i], s[i + 1]);
        return map;
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** A new map, as the Play services app hands one to OnMapReadyCallback. */
    public static GoogleMap newMap() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, new GoogleMapRenderer(null)));
        BitmapDescriptorFactory.zza(proxy(zzi.class, new GoogleMapRenderer(null)));
        last = new GoogleMapRenderer(new HashMap<String, String>());
        return new GoogleMap(proxy(IGoogleMapDelegate.class, last));
    }

    /** The maps creator the Play services app hands the library: map fragments show a plain view. */
    public static zzf creator() {
        final InvocationHandler fragment = (self, method, args) -> {
            if (method.getName().equals("onCreateView")) {
                View map = new View(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext());
                map.setBackgroundColor(0xFFE8E4DA);
                return ObjectWrapper.wrap(map);
            }
            return method.getReturnType() == boolean.class ? method.getName().equals("equals") && self == args[0] : null;
        };
        return proxy(zzf.class, (self, method, args) -> {
            Class<?> type = method.getReturnType();
            if (type == IMapFragmentDelegate.class) return proxy(IMapFragmentDelegate.class, fragment);
            if (type == ICameraUpdateFactoryDelegate.class || type == zzi.class) return proxy(type, new GoogleMapRenderer(null));
            return type == int.class ? 0 : null;
        });
    }

    public static GoogleMapRenderer of(Object delegate) {
        return (GoogleMapRenderer) Proxy.getInvocationHandler(delegate);
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        String name = names == null ? method.getName() : names.containsKey(method.getName()) ? names.get(method.getName()) : method.getName();
        Class<?> type = method.getReturnType();
        if (names == null) {
            // Camera update and bitmap descriptor factories: an update or a descriptor wraps what
            // it was made from.
            if (name.equals("newLatLngZoom")) return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
            // Updates that carry no LatLng or CameraPosition, such as zoom or scroll steps, wrap
            // null or a number, so moveCamera leaves the camera as it was, where the real map
            // would zoom or pan.
            return ObjectWrapper.wrap(args == null ? null : args[0]);
        }
        switch (name) {
            case "addMarker": {
                MarkerOptions o = (MarkerOptions) args[0];
                GoogleMapRenderer m = new GoogleMapRenderer(MARKER);
                m.values.put("Position", o.getPosition());
                m.values.put("Title", o.getTitle());
                m.values.put("Snippet", o.getSnippet());
                m.values.put("Rotation", o.getRotation());
                return add(markers, proxy(zzx.class, m));
            }
            case "addPolyline": {
                PolylineOptions o = (PolylineOptions) args[0];
                GoogleMapRenderer p = new GoogleMapRenderer(POLYLINE);
                p.values.put("Points", new ArrayList<>(o.getPoints()));
                p.values.put("Color", o.getColor());
                p.values.put("Width", o.getWidth());
                return add(polylines, proxy(zzad.class, p));
            }
            case "addCircle": {
                CircleOptions o = (CircleOptions) args[0];
                GoogleMapRenderer c = new GoogleMapRenderer(CIRCLE);
                c.values.put("Center", o.getCenter());
                c.values.put("Radius", o.getRadius());
                return add(circles, proxy(zzl.class, c));
            }
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // Moves take effect at once, and an animation's callback is never called, though
                // the real map calls onFinish when the animation ends.
                moveCamera(ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]));
                return null;
            case "getCameraPosition":
                return camera;
            case "getUiSettings":
                if (uiSettings == null) uiSettings = proxy(IUiSettingsDelegate.class, new GoogleMapRenderer(new HashMap<String, String>()));
                return uiSettings;
            case "remove":
                removed = true;
                return null;
            case "equals":
                return args[0] != null && Proxy.isProxyClass(args[0].getClass()) && of(args[0]) == this;
            case "hashCode":
                return System.identityHashCode(this);
            case "showInfoWindow":
                values.put("InfoWindowShown", true);
                return null;
        }
        // Setters only record their value. Listeners set this way are never called, since no tap,
        // camera or load event ever happens, and map type, style or padding change nothing drawn.
        if (name.startsWith("set") && args != null) {
            values.put(name.substring(3), args.length == 1 ? args[0] : Arrays.asList(args));
            return type == boolean.class ? true : null;
        }
        String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : name;
        Object value = values.get(property);
        // A getter for anything never set gives null, false or zero, where the real map reports
        // its own state, such as its zoom limits.
        if (value != null || !type.isPrimitive()) return value;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return type == void.class ? null : 0;
    }

    static Object add(List<Object> list, Object item) {
        list.add(item);
        return item;
    }

    void moveCamera(Object to) {
        cameraMoves.add(to);
        if (to instanceof CameraPosition) {
            camera = (CameraPosition) to;
        } else if (to instanceof LatLng) {
            camera = new CameraPosition((LatLng) to, camera.zoom, camera.tilt, camera.bearing);
        } else if (to instanceof LatLngBounds) {
            // The real map zooms to fit the bounds; here the camera only moves to their centre and
            // keeps its zoom, tilt and bearing.
            camera = new CameraPosition(((LatLngBounds) to).getCenter(), camera.zoom, camera.tilt, camera.bearing);
        }
    }
}
