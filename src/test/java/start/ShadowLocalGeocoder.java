/*
 * Answers the platform Geocoder in tests from the local server named by the geocoder.server
 * property. Its JSON reply becomes Address objects. isPresent always reports a geocoder.
 * getFromLocation returns an empty list when the property is unset.
 */
package start;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform geocoder's backend is the phone's: here it asks the local geocoding server that
 * -Dgeocoder.server names (server.GeocodeServer), as the Baidu path does.
 */
@Implements(Geocoder.class)
public class ShadowLocalGeocoder {
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        String server = System.getProperty("geocoder.server");
        // With no server configured nothing is fetched, and callers see no match.
        if (server == null) {
            return addresses;
        }
        try (InputStream in = new URL(server + "/reverse_geocoding/v3/?location=" + latitude + "," + longitude + "&output=json").openStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Only a reply with status 0 becomes an address, so the list holds at most one entry
            // whatever maxResults asks for.
            if (answer.getInt("status") == 0) {
                JSONObject result = answer.getJSONObject("result");
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(result.getString("formatted_address"));
                address.setAdminArea(result.getJSONObject("addressComponent").getString("province"));
                address.setCountryName(result.getJSONObject("addressComponent").getString("country"));
                addresses.add(address);
            }
        } catch (JSONException e) {
            // Bad JSON is wrapped, so callers get the same IOException type that a failed request
            // raises.
            throw new IOException(e);
        }
        return addresses;
    }
}
