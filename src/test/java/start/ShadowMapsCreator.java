package start;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.internal.zzf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import device.GoogleMapRenderer;

/** The maps library asks the Play services app for its map creator: here the stand-in renderer's. */
@Implements(value = zzca.class, isInAndroidSdk = false)
public class ShadowMapsCreator {
    @Implementation
    protected static zzf zza(Context context, MapsInitializer.Renderer renderer) {
        // Both arguments are ignored; every call gets GoogleMapRenderer.creator().
        return GoogleMapRenderer.creator();
    }
}
