/*
 * Handles GPS status events of type 4 (GpsStatus.GPS_EVENT_SATELLITE_STATUS) by reading the
 * satellite list through the object returned by access$5900. It counts the satellites with a
 * positive signal-to-noise ratio. Once enough status events have arrived, it also stores each such
 * satellite's PRN and SNR in the shared map from access$2100 and sets gpsSignalFound. Each handled
 * event appends the satellite count to satelliteLog in ServiceState.
 */
package fenronor.pd.service;

import fenronor.pd.internal.CharCipher;
import fenronor.pd.internal.ServiceState;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

final class MobilityService$11 implements GpsStatus.Listener {
    /**
     * The key is used both by CharCipher.decrypt and by the per-char step in decode.
     */
    private static long decodeKey = -665515577750562021L;
    private static int flowCounter;
    private static int flowState = 1;
    private MobilityService service;

    MobilityService$11(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    // Decodes an obfuscated string constant; the first four decoded chars are a header.
    private static String decode(String s) {
        Object o = s;
        if ((s != null ? 3 : 14) != 14) {
            int step = flowCounter + 3;
            flowState = step % 128;
            if (step % 2 == 0) {
                o = s.toCharArray();
                int trap = 65 / 0;
            } else {
                o = s.toCharArray();
            }
        }
        char[] chars = (char[]) o;
        char[] decoded = CharCipher.decrypt(decodeKey, chars);
        int i = 4;
        while ((i < decoded.length ? 0 : 1) == 0) {
            int step = flowState + 19;
            flowCounter = step % 128;
            if ((step % 2 != 0 ? 84 : 62) != 84) {
                // Each char from index 4 onward is XORed with one of the four header chars, chosen
                // cyclically by i % 4, and with (i-4) times decodeKey.
                decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
                i++;
                continue;
            }
            decoded[i] = (char) (int) ((decoded[i] & decoded[i >> 4]) * ((i >>> 5) - decodeKey));
            i += 96;
        }
        // The four header chars are left out of the result; a decrypted array shorter than 4 makes
        // the length negative and throws.
        String result = new String(decoded, 4, decoded.length - 4);
        int step = flowCounter + 1;
        flowState = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        // All other status event types are ignored.
        if ((event == 4 ? 87 : 99) != 99) {
            GpsStatus gpsStatus = null;
            // A failure while fetching the status is only printed, and gpsStatus stays null, so
            // nothing is recorded for this event.
            try {
                gpsStatus = MobilityService.access$5900(this.service).getGpsStatus(null);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            if (gpsStatus != null) {
                // The time and the event count are updated before the loop, so the threshold test
                // below already includes this event.
                MobilityService.access$2400().lastGpsStatusTime = System.currentTimeMillis();
                Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
                MobilityService.access$2400().gpsStatusCount++;
                int usedSatellites = 0;
                while (iterator.hasNext()) {
                    GpsSatellite gpsSatellite = iterator.next();
                    // Satellites with an SNR of zero or less are skipped and not counted at all.
                    if ((gpsSatellite.getSnr() > 0.0F ? 0 : 1) == 0) {
                        int step = MobilityService$11.flowState + 111;
                        flowCounter = step % 128;
                        // Depending on parity, gpsStatusCount must exceed 102 or 7. Until then
                        // satellites are counted but not stored.
                        if (step % 2 != 0 ? (MobilityService.access$2400().gpsStatusCount > 102 ? 14 : 73) != 73
                                : (MobilityService.access$2400().gpsStatusCount > 7 ? 1 : 0) == 1) {
                            int innerStep = MobilityService$11.flowState + 1;
                            flowCounter = innerStep % 128;
                            if (innerStep % 2 != 0) {}
                            MobilityService.access$2400().gpsSignalFound = true;
                            // The map is keyed by PRN, so a satellite seen again has its earlier
                            // SNR replaced.
                            MobilityService.access$2100().put(gpsSatellite.getPrn(), gpsSatellite.getSnr());
                        }
                        // Every satellite with a positive SNR is counted, whether or not it was
                        // stored above.
                        usedSatellites++;
                    }
                    int step = MobilityService$11.flowState + 79;
                    flowCounter = step % 128;
                    int parity = step % 2;
                }
                StringBuilder builder = new StringBuilder();
                ServiceState state = MobilityService.access$2400();
                // satelliteLog grows with each handled event, with a decoded string and the count
                // added each time.
                state.satelliteLog = builder.append(state.satelliteLog).append(decode("").intern()).append(usedSatellites).toString();
            }
        }
    }
}
