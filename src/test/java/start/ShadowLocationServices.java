package start;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import device.FusedLocationDevice;

/** Fused location comes from the Play services app: here from the stand-in device. */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        // The context is ignored: every call gets its client from FusedLocationDevice.
        return FusedLocationDevice.client(context);
    }
}
