/*
 * Keeps the most recent location fix and writes a LOCATION entry to the shared EventLogger when a
 * fix arrives or a provider's status changes. The provider enable and disable callbacks only step
 * the static counters. The log text comes from decodeString, which maps each input unit through
 * the static charTable and then subtracts the static offset field. The static state and seed
 * fields are shared by every method, and each call rewrites one of them as the other plus a
 * constant, modulo 128.
 */
package fenronor.pd.service;

import fenronor.pd.internal.EventLogger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

final class LocationUpdateListener implements LocationListener {

    private MobilityService service;
    /**
     * Holds the latest fix from onLocationChanged; each new callback replaces it.
     */
    private Location location;


    private static int offset = 286;
    /**
     * forward chooses the byte path; when it is false, reversed chooses between char input and int
     * input.
     */
    private static boolean forward = true;
    private static boolean reversed = true;
    private static char[] charTable = new char[]{};
    /**
     * Both counters are always written as a sum taken modulo 128, so they stay in 0..127.
     */
    private static int state = 0;
    private static int seed = 1;

    // Decodes an obfuscated string through the character table, reading bytes, chars or ints in reverse.
    private static String decodeString(int[] ints, int offset, String text, String encoding) {
        char[] input = text != null ? text.toCharArray() : null;
        byte[] table = null;
        if (encoding != null) {
            int t = (state + 23) % 128;
            seed = t;
            if (t % 2 == 0) {

            }
            try {
                table = encoding.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
            t = state + 95;
            seed = t % 128;
            if (t % 2 == 0) {

            }

        }
        // The parameter named offset hides the static field, so end keeps the field's value; the
        // parameter shifts the charTable index and end is subtracted from the char found there.
        int end = LocationUpdateListener.offset;
        if (!forward) {
            if (reversed) {
                char[] array = new char[input.length];
                for (int i = 0; i < input.length; ++i) {
                    int t = state + 7;
                    seed = t % 128;
                    if (t % 2 == 0) {

                    }
                    // Output position i reads input[length-1-i], so for input "ab" output[0] is
                    // derived from 'b'.
                    array[i] = (char) (charTable[input[input.length - 1 - i] - offset] - end);
                }
                return new String(array);
            } else {
                char[] array = new char[ints.length];
                for (int i = 0; i < ints.length; ++i) {
                    int t = (seed + 21) % 128;
                    state = t;
                    if (t % 2 != 0) {
                        array[i] = (char) (charTable[ints[(ints.length >>> 0) / i] + offset] - end);
                        i += 80;
                    } else {
                        array[i] = (char) (charTable[ints[ints.length - 1 - i] - offset] - end);
                    }

                }
                return new String(array);
            }

        } else {
            char[] array = new char[table.length];
            int i = 0;
            while (i < array.length) {
                // The last byte gives the first output char; the signed byte is added to the
                // parameter offset, so a negative byte gives a lower index.
                array[i] = (char) (charTable[table[array.length - 1 - i] + offset] - end);
                ++i;
            }
            return new String(array);
        }
    }

    LocationUpdateListener(MobilityService service) {
        super();
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        int t = (state + 29) % 128;
        seed = t;
        if (t % 2 == 0) {

        }
        this.location = location;

        // forward is initialised to true and not reassigned in this class, so this call uses the
        // byte path.
        EventLogger.getInstance().log(
                ServiceLoggingSettings.LogType.LOCATION,
                decodeString(null, 127, null, "").intern());
        t = state + 45;
        seed = t % 128;
        if (t % 2 == 0) {
            int r = 44 / 0;
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        int t = state + 23;
        seed = t % 128;
        if (t % 2 == 0) {

        }

    }

    @Override
    public void onProviderEnabled(String provider) {
        int t = state + 67;
        seed = t % 128;
        if (t % 2 == 0) {

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        int t = (seed + 57) % 128;
        state = t;
        if (t % 2 == 0) {

        }
        // The same message is logged on every status change, whatever the status value.
        EventLogger.getInstance().log(
                ServiceLoggingSettings.LogType.LOCATION,
                decodeString(null, 127, null, "").intern());
        t = seed + 1;
        state = t % 128;
        if (t % 2 != 0) {
            ((LocationUpdateListener) null).hashCode();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declaring a RuntimeException return type lets callers write throw sneakyThrow(e) so flow
        // analysis sees the branch end, while the original Throwable is what actually propagates.
        throw (T) thrown;
    }
}
