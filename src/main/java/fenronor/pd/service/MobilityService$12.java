/*
 * Routes each location update to one of two listeners held in ServiceState, chosen by the update's
 * provider name. The name is compared, ignoring case, against strings produced by decode, and each
 * routed update is logged under GENERAL. Updates from any other provider are dropped. The
 * remaining LocationListener callbacks only advance the shared counters.
 */
package fenronor.pd.service;

import fenronor.pd.internal.EventLogger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class MobilityService$12 implements LocationListener {
    private static int flowCounter;
    private static int flowState = 1;
    /**
     * This value is subtracted from every char in decode after the offset is added.
     */
    private static int decodeShift = 116;
    private MobilityService service;

    MobilityService$12(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    // Decodes an obfuscated string constant by shifting, rotating and optionally reversing its chars.
    private static String decode(String s, int length, boolean reverse, int offset, int rotation) {
        Object o = s;
        int step = flowState + 55;
        flowCounter = step % 128;
        int parity = step % 2;
        if (s != null) {
            int innerStep = flowCounter + 39;
            flowState = innerStep % 128;
            int innerParity = innerStep % 2;
            o = s.toCharArray();
            int afterStep = flowCounter + 31;
            flowState = afterStep % 128;
            int afterParity = afterStep % 2;
        }
        char[] chars = (char[]) o;
        // Exactly length chars are read, so s must be at least that long.
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            // char arithmetic wraps modulo 65536, so adding offset and subtracting decodeShift
            // cannot overflow into an error.
            shifted[i] = (char) (chars[i] + offset);
            shifted[i] -= decodeShift;
        }
        // The text is rotated left by rotation places; for example, length 5 with rotation 2 turns
        // abcde into cdeab. A rotation larger than length makes split negative and throws.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }
        char[] result;
        // Reversal copies into a new array from back to front; without it the shifted array is
        // returned as is.
        if ((reverse ? 89 : 44) == 89) {
            result = new char[length];
            int i = 0;
            while ((i < length ? 1 : 0) == 1) {
                result[i] = shifted[length - i - 1];
                i++;
                int loopStep = flowState + 83;
                flowCounter = loopStep % 128;
                int loopParity = loopStep % 2;
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }

    @Override
    public final void onLocationChanged(Location location) {
        int step = flowState + 39;
        flowCounter = step % 128;
        int parity = step % 2;
        int branchFlag = 1;
        // Parity chooses which of two decode parameter sets gives the first provider name. A match
        // goes to primaryLocationListener and returns at once, so the second test is skipped.
        if (parity != 0
                ? (location.getProvider().equalsIgnoreCase(decode("", 3, true, 31751, 2).intern()) ? 45
                : 41) != 41
                : location.getProvider().equalsIgnoreCase(decode("", 3, false, 226, 3).intern())) {
            int innerStep = flowState + 55;
            flowCounter = innerStep % 128;
            int innerParity = innerStep % 2;
            EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                    decode("", 16,
                    true, 220, 7).intern(),
                    decode("",
                    20, false, 210, 20).intern());
            MobilityService.access$2400().primaryLocationListener.onLocationChanged(location);
            return;
        }
        // This test runs only when the first name did not match; a match goes to
        // secondaryLocationListener.
        if ((location.getProvider().equalsIgnoreCase(decode("", 7, false, 227, 2).intern())
                ? 20 : 5) == 20) {
            EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                    decode("", 16,
                    true, 220, 7).intern(),
                    decode("",
                    24, true, 216, 9).intern());
            MobilityService.access$2400().secondaryLocationListener.onLocationChanged(location);
        }
        int afterStep = flowState + 17;
        flowCounter = afterStep % 128;
        if ((afterStep % 2 != 0 ? 0 : branchFlag) != 0) {
            return;
        }
        int trap = 89 / 0;
    }

    /**
     * A disabled provider only advances the counter and does not change listener routing.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        int step = flowState + 63;
        flowCounter = step % 128;
        int parity = step % 2;
    }

    @Override
    public final void onProviderEnabled(String provider) {
        int step = flowCounter + 5;
        flowState = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        ((MobilityService$12) null).superHashCode();
    }

    /**
     * Status changes are ignored apart from the counter update.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        int step = flowState + 115;
        flowCounter = step % 128;
        int parity = step % 2;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
