/*
 * Answers status and configuration queries about the mobility service through the
 * ServiceInfoProvider interface. Most answers come from the service, mobility, location and
 * activity state that MobilityService holds statically, from the service's stored settings and
 * preferences, and from device information. The methods are independent queries with no required
 * order; hasPending also closes the pending stream when items are pending. Motion and stillness
 * are read from a numeric motionState, activity probabilities from an array indexed by activity
 * ordinal, and flags from boolean preferences whose keys are built by decode routines.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ActivityState;
import fenronor.pd.internal.DeviceInfo;
import fenronor.pd.internal.PrefsUtils;
import fenronor.pd.internal.ServiceConstants;
import fenronor.pd.internal.ServiceInfoProvider;
import fenronor.pd.internal.ServiceState;
import fenronor.pd.internal.StreamUtils;
import fenronor.pd.internal.StringDecoder;
import fenronor.pd.service.activityclassification.IActivityClassification;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.util.ServerAddresses;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import java.util.Arrays;

final class MobilityService$17
        implements ServiceInfoProvider {
    /**
     * Static step values shared by every instance and advanced modulo 128 by nearly every method;
     * their parity selects the branch in several methods, such as the key read by isDebugEnabled.
     */
    private static int counter;
    private static int state = 1;
    private static char[] table = {};
    /**
     * XOR factor in decode: the element at index i is XORed with i times this value.
     */
    private static long key = -2050590076695578062L;
    /**
     * Owning service, used for the activity state, the preference holder, device information and
     * the shared preferences file.
     */
    private MobilityService service;

    MobilityService$17(MobilityService service) {
        this.service = service;
    }

    // Decodes a string of the given length from the static character table
    private static String decode(int length, char mask, int offset) {
        // The parity of counter+91 sets where filling starts: odd starts at 0, even starts at 1
        // and leaves chars[0] as the zero char.
        int i = counter + 91;
        state = i % 128;
        int j = i % 2;
        int index = 0;
        char[] chars;
        if ((j == 0 ? 0 : 1) != 0) {
            chars = new char[length];
        } else {
            chars = new char[length];
            index = 1;
        }
        for (; (index < length ? 93 : 34) == 93; index++) {
            int k = counter + 51;
            state = k % 128;
            int m = k % 2;
            // The XOR is computed as a long and then narrowed to its low 16 bits. At index 0 the
            // key term is zero, so with mask '\0' the first char equals the table entry itself.
            // The table must hold at least offset+length entries.
            chars[index] = (char) (int) (table[offset + index] ^ index * key ^ mask);
        }
        String result = new String(chars);
        int k = state + 107;
        counter = k % 128;
        int m = k % 2;
        return result;
    }

    @Override
    public final boolean isActive() {
        int i = counter + 53;
        state = i % 128;
        int j = i % 2;
        // Returns true only when the service state's activeCount is positive, and false for zero
        // or negative counts.
        int activeCount = MobilityService.getServiceState().activeCount;
        int zero = 0;
        if (((activeCount > 0 ? 1 : 0) != 1 ? 0 : 1) == 1) {
            int k = state + 123;
            counter = k % 128;
            if ((k % 2 == 0 ? 1 : zero) != 0) {
                return true;
            }
            ((MobilityService$17) null).superHashCode();
            return true;
        }
        return false;
    }

    @Override
    public final String getServerAddress(ServerAddresses addresses) {
        int i = counter + 33;
        state = i % 128;
        int j = i % 2;
        // Maps each ServerAddresses constant to the matching ServiceConstants address; a null
        // argument throws NullPointerException at the switch.
        switch (addresses) {
            case GEOFENCES:
                return ServiceConstants.GEOFENCES_ADDRESS;
            case STATISTICS: {
                String address = ServiceConstants.STATISTICS_ADDRESS;
                int k = counter + 121;
                state = k % 128;
                if ((k % 2 == 0 ? 67 : 10) != 67) {
                    return address;
                }
                int length = ((Object[]) null).length;
                return address;
            }
            case MODELS: {
                String address = ServiceConstants.MODELS_ADDRESS;
                int k = counter + 39;
                state = k % 128;
                if (k % 2 == 0) {
                    ((MobilityService$17) null).superHashCode();
                }
                return address;
            }
            case REGISTRATION:
                return ServiceConstants.REGISTRATION_ADDRESS;
            case CONFIGURATION:
                return ServiceConstants.CONFIGURATION_ADDRESS;
            case REPORTS: {
                String address = ServiceConstants.REPORTS_ADDRESS;
                int k = state + 61;
                counter = k % 128;
                if ((k % 2 != 0 ? 1 : 0) != 1) {
                    return address;
                }
                int quotient = 25 / 0;
                return address;
            }
            case EVENTS:
                return ServiceConstants.EVENTS_ADDRESS;
            case ACTIVITIES:
                return ServiceConstants.ACTIVITIES_ADDRESS;
            case TRIPS:
                return ServiceConstants.TRIPS_ADDRESS;
            case LOCATIONS:
                return ServiceConstants.LOCATIONS_ADDRESS;
            case LOGS:
                return ServiceConstants.LOGS_ADDRESS;
            case DIAGNOSTICS:
                return ServiceConstants.DIAGNOSTICS_ADDRESS;
            case UPDATES:
                return ServiceConstants.UPDATES_ADDRESS;
            case PARKING:
                return ServiceConstants.PARKING_ADDRESS;
            case FEEDBACK:
                return ServiceConstants.FEEDBACK_ADDRESS;
            case ANALYTICS:
                return ServiceConstants.ANALYTICS_ADDRESS;
            // Any constant without a case here yields null.
            default:
                return null;
        }
    }

    @Override
    public final boolean hasPending() {
        int i = counter + 119;
        state = i % 128;
        int j = i % 2;
        ServiceState serviceState = MobilityService.getServiceState();
        int pending;
        // When pendingCount is zero or negative the method returns false without touching the
        // stream. When it is positive, the pending stream is closed, and true is returned only on
        // the path where the parity of state+95 is even.
        if ((serviceState.pendingCount > 0 ? 0 : 1) != 1) {
            int k = state + 95;
            counter = k % 128;
            if ((k % 2 != 0 ? 50 : 73) == 73) {
                StreamUtils.close(serviceState.pendingStream);
                pending = 1;
            } else {
                StreamUtils.close(serviceState.pendingStream);
                pending = 0;
            }
        } else {
            pending = 0;
        }
        if ((pending == 1 ? 0 : 1) != 0) {
            return false;
        }
        int k = counter + 73;
        state = k % 128;
        if ((k % 2 == 0 ? 17 : 68) != 17) {
            return true;
        }
        return true;
    }

    @Override
    public final boolean isInMotion() {
        int i = counter + 101;
        state = i % 128;
        int j = i % 2;
        // In motion only when motionState is exactly 2; isStill checks for 1, so any other value
        // makes both queries false.
        if ((MobilityService.getMobilityState().motionState == 2 ? 0 : 1) != 1) {
            int k = counter + 29;
            state = k % 128;
            int m = k % 2;
            return true;
        }
        return false;
    }

    @Override
    public final Location getLastKnownLocation() {
        int i = state + 47;
        counter = i % 128;
        Location location;
        if ((i % 2 != 0 ? 45 : 79) != 79) {
            location = MobilityService.getMobilityState().lastKnownLocation;
            int length = ((Object[]) null).length;
        } else {
            location = MobilityService.getMobilityState().lastKnownLocation;
        }
        return location;
    }

    @Override
    public final boolean isStill() {
        int i = state + 69;
        counter = i % 128;
        int j = i % 2;
        // Still only when motionState equals 1.
        if ((MobilityService.getMobilityState().motionState == 1 ? 0 : 1) != 1) {
            return true;
        }
        int k = state + 87;
        counter = k % 128;
        int m = k % 2;
        return false;
    }

    @Override
    public final float getWalkingProbability() {
        int i = state + 79;
        counter = i % 128;
        int j = i % 2;
        // The result is 0 unless the activity state is classified and holds a probability array;
        // then it is the array entry at WALKING's ordinal, narrowed from double to float.
        ActivityState activityState = MobilityService.getActivityState(this.service);
        IActivityClassification.Activity activity = IActivityClassification.Activity.WALKING;
        boolean classified = activityState.classified;
        int one = 1;
        double probability = 0.0;
        int k;
        if ((!classified ? 34 : 1) != 34) {
            int marker = !activityState.classified ? 24 : 81;
            double[] probabilities = null;
            if (marker == 81) {
                if (activityState.probabilities == null) {
                    int n = state + 85;
                    counter = n % 128;
                    int p = n % 2;
                } else {
                    // The entry is read from a copy of the array; an array shorter than the
                    // ordinal plus one throws ArrayIndexOutOfBoundsException.
                    probabilities = Arrays.copyOf(activityState.probabilities, activityState.probabilities.length);
                }
            }
            if ((probabilities == null ? 0 : one) != 0) {
                probability = probabilities[activity.ordinal()];
            } else {
                k = counter + 5;
                state = k % 128;
                int n = k % 2;
            }
        } else {
            k = state + 51;
            counter = k % 128;
            int m = k % 2;
        }
        return (float) probability;
    }

    @Override
    public final boolean isTrackingEnabled() {
        int i = state + 89;
        counter = i % 128;
        int j = i % 2;
        // Reads a boolean preference from the service's settings, keyed by a decoded name; an
        // absent key gives false.
        boolean enabled = MobilityService.getPrefsHolder(this.service).settings.preferences.getBoolean(StringDecoder.decode('\0', 21, 91).intern(), false);
        int k = counter + 121;
        state = k % 128;
        if ((k % 2 == 0 ? 0 : 1) != 0) {
            return enabled;
        }
        int quotient = 7 / 0;
        return enabled;
    }

    @Override
    public final boolean isNotificationsEnabled() {
        int i = state + 35;
        counter = i % 128;
        int j = i % 2;
        // Same pattern as tracking with a different decoded key; defaults to false.
        boolean enabled = MobilityService.getPrefsHolder(this.service).settings.preferences.getBoolean(StringDecoder.decode('\0', 23, 68).intern(), false);
        int k = state + 99;
        counter = k % 128;
        int m = k % 2;
        return enabled;
    }

    @Override
    public final boolean isDebugEnabled() {
        int i = state + 11;
        counter = i % 128;
        // The key and default depend on the parity of state+11: odd reads one decoded key with
        // default true, even reads another with default false.
        int marker = i % 2 != 0 ? 28 : 90;
        boolean defaultValue = false;
        SharedPreferences preferences;
        String name;
        if (marker != 28) {
            preferences = MobilityService.getPrefsHolder(this.service).settings.preferences;
            name = StringDecoder.decode('\0', 26, 14).intern();
        } else {
            preferences = MobilityService.getPrefsHolder(this.service).settings.preferences;
            name = StringDecoder.decode('\0', 101, 47).intern();
            defaultValue = true;
        }
        return preferences.getBoolean(name, defaultValue);
    }

    @Override
    public final boolean isUploadEnabled() {
        int i = state + 7;
        counter = i % 128;
        int j = i % 2;
        // Boolean preference with a decoded key, false when absent.
        boolean enabled = MobilityService.getPrefsHolder(this.service).settings.preferences.getBoolean(StringDecoder.decode('\0', 28, 40).intern(), false);
        int k = counter + 47;
        state = k % 128;
        int m = k % 2;
        return enabled;
    }

    @Override
    public final long getLastEventTime() {
        int i = counter + 5;
        state = i % 128;
        int j = i % 2;
        // Last event time kept in the shared mobility state, returned as stored.
        long lastEventTime = MobilityService.getMobilityState().lastEventTime;
        int k = counter + 13;
        state = k % 128;
        int m = k % 2;
        return lastEventTime;
    }

    @Override
    public final Point getWorkPoint() {
        int i = counter + 15;
        state = i % 128;
        int j = i % 2;
        // Work point as produced by the settings object of the service's preference holder.
        Point point = MobilityService.getPrefsHolder(this.service).settings.getWorkPoint();
        int k = state + 109;
        counter = k % 128;
        int m = k % 2;
        return point;
    }

    @Override
    public final float getDrivingProbability() {
        // Same steps as getWalkingProbability but indexed by DRIVING's ordinal. For example, if
        // that entry is 0.75, the method returns 0.75f, and it returns 0 when unclassified or when
        // no array is present.
        ActivityState activityState = MobilityService.getActivityState(this.service);
        IActivityClassification.Activity activity = IActivityClassification.Activity.DRIVING;
        boolean classified = activityState.classified;
        int zero = 0;
        double probability = 0.0;
        if ((!classified ? 1 : 0) == 0) {
            boolean stillClassified = activityState.classified;
            double[] probabilities = null;
            int i;
            if (!stillClassified) {
                i = counter + 99;
                state = i % 128;
                int j = i % 2;
            } else if ((activityState.probabilities == null ? 1 : zero) == 0) {
                probabilities = Arrays.copyOf(activityState.probabilities, activityState.probabilities.length);
            } else {
                int j = counter + 51;
                state = j % 128;
                int k = j % 2;
                i = counter + 49;
                state = i % 128;
                int m = i % 2;
            }
            if ((probabilities == null ? 60 : 4) != 60) {
                probability = probabilities[activity.ordinal()];
                int j = state + 109;
                counter = j % 128;
                int k = j % 2;
            }
        }
        return (float) probability;
    }

    @Override
    public final String getSessionId() {
        int i = state + 49;
        counter = i % 128;
        String sessionId;
        if ((i % 2 != 0 ? 88 : 6) != 88) {
            // Session id as reported by MobilityService's static accessor.
            sessionId = MobilityService.getSessionId();
        } else {
            sessionId = MobilityService.getSessionId();
            int length = ((Object[]) null).length;
        }
        return sessionId;
    }

    @Override
    public final Point getHomePoint() {
        int i = state + 27;
        counter = i % 128;
        int j = i % 2;
        // Home point from the same settings object as getWorkPoint.
        Point point = MobilityService.getPrefsHolder(this.service).settings.getHomePoint();
        int k = counter + 35;
        state = k % 128;
        if ((k % 2 == 0 ? 0 : 1) != 1) {
            int quotient = 22 / 0;
        }
        return point;
    }

    @Override
    public final boolean isServiceRunning() {
        int i = state + 15;
        counter = i % 128;
        int marker = i % 2 != 0 ? 62 : 60;
        int zero = 0;
        boolean running;
        if (marker != 60) {
            // Running status comes from MobilityService's static isRunning.
            running = MobilityService.isRunning();
            int quotient = 2 / 0;
        } else {
            running = MobilityService.isRunning();
        }
        int k = state + 11;
        counter = k % 128;
        if ((k % 2 == 0 ? 1 : zero) != 1) {
            int length = ((Object[]) null).length;
        }
        return running;
    }

    @Override
    public final String getUserId() {
        int i = state + 27;
        counter = i % 128;
        String userId;
        if ((i % 2 != 0 ? 0 : 1) != 0) {
            // User id from MobilityService's static accessor.
            userId = MobilityService.getUserId();
        } else {
            userId = MobilityService.getUserId();
            int quotient = 11 / 0;
        }
        return userId;
    }

    @Override
    public final String getDeviceId() {
        int i = counter + 69;
        state = i % 128;
        int j = i % 2;
        // Device id from the DeviceInfo instance obtained for this service.
        String deviceId = DeviceInfo.getInstance(this.service).deviceId;
        int k = state + 109;
        counter = k % 128;
        if ((k % 2 != 0 ? 85 : 8) != 85) {
            return deviceId;
        }
        ((MobilityService$17) null).superHashCode();
        return deviceId;
    }

    @Override
    public final boolean hasLocationFix() {
        int i = counter + 65;
        state = i % 128;
        boolean hasFix;
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            // Fix flag kept in the shared location state.
            hasFix = MobilityService.getLocationState().hasFix;
        } else {
            hasFix = MobilityService.getLocationState().hasFix;
            ((MobilityService$17) null).superHashCode();
        }
        int k = state + 21;
        counter = k % 128;
        int m = k % 2;
        return hasFix;
    }

    @Override
    public final String getLastStatus() {
        int i = state + 47;
        counter = i % 128;
        int j = i % 2;
        // Last status string kept in the shared mobility state.
        String lastStatus = MobilityService.getMobilityState().lastStatus;
        int k = counter + 11;
        state = k % 128;
        int m = k % 2;
        return lastStatus;
    }

    @Override
    public final boolean isOptedIn() {
        int i = state + 71;
        counter = i % 128;
        int j = i % 2;
        // Opens the shared preferences file named by decode in mode 0, which is
        // Context.MODE_PRIVATE, and lets PrefsUtils decide the opt-in state.
        boolean optedIn = PrefsUtils.isOptedIn(this.service.getSharedPreferences(decode(13, '\0', 0).intern(), 0));
        int k = state + 27;
        counter = k % 128;
        int m = k % 2;
        return optedIn;
    }

    @Override
    public final String getManufacturer() {
        int i = counter + 53;
        state = i % 128;
        String manufacturer;
        if ((i % 2 == 0 ? 5 : 98) != 98) {
            // Device manufacturer string from android.os.Build.
            manufacturer = Build.MANUFACTURER;
            ((MobilityService$17) null).superHashCode();
        } else {
            manufacturer = Build.MANUFACTURER;
        }
        int k = state + 39;
        counter = k % 128;
        if ((k % 2 != 0 ? 74 : 19) != 19) {
            ((MobilityService$17) null).superHashCode();
        }
        return manufacturer;
    }

    @Override
    public final String getApplicationKey() {
        int i = counter + 5;
        state = i % 128;
        String applicationKey;
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            // Application key from MobilityService's static accessor.
            applicationKey = MobilityService.getApplicationKey();
        } else {
            applicationKey = MobilityService.getApplicationKey();
            int length = ((Object[]) null).length;
        }
        int k = counter + 13;
        state = k % 128;
        int m = k % 2;
        return applicationKey;
    }

    /**
     * Returns Object's hashCode for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
