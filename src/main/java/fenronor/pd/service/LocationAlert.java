/*
 * Tracks circular location alerts and decides, for each new location fix, whether the device has
 * entered or left each one. LocationAlert keeps a static Context, which checkAlerts uses to send
 * broadcasts and SaveData uses to reach the app's private files. checkAlerts walks the shared
 * alert map held by SaveData, measures each alert against the fix with accuracy margins,
 * broadcasts an intent carrying the fix and the alert, and updates the alert's inside and outside
 * flags. SaveData writes the alerts to a private file field by field whenever a flag changes, and
 * the constructor reads that file back into the same static map.
 */
package fenronor.pd.service;

import fenronor.pd.internal.CharDecoder;
import fenronor.pd.internal.LocationUtils;
import fenronor.pd.service.api.common.Point;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public final class LocationAlert {
    /**
     * Singleton from SaveData; the alert data itself lives in the static SaveData.alerts map, so
     * every LocationAlert instance sees the same alerts.
     */
    private SaveData saveData;
    /**
     * Cleared at the start of each checkAlerts call and set when a fix is old enough, by the speed
     * estimates in checkAlerts, that a boundary could already have been crossed.
     */
    private boolean triggered = false;
    private boolean pending = false;
    /**
     * Starts as the first value passed to checkAlerts, even if that is null, and afterwards
     * becomes each fix that is checked against at least one alert.
     */
    private Location lastLocation = null;
    /**
     * Static and overwritten by every constructor call, so the most recently constructed
     * instance's context serves all broadcasts and file access.
     */
    static Context context;

    static private int flowCounter;
    static private int flowToken = 1;
    static private char[] cipherData = {};
    /**
     * Mixed into each character by decode, multiplied by the character's index.
     */
    static private long cipherKey = 7129146621431294233L;

    /**
     * The context must be stored before SaveData.load runs, because load opens the alert file
     * through getContext().
     */
    public LocationAlert(Context context) {
        LocationAlert.context = context;
        saveData = SaveData.load(this);
        if (saveData == null) {
            saveData = SaveData.getInstance();
        }
    }

    static Context getContext() {
        int first = flowCounter + 47;
        flowToken = first % 128;
        int firstParity = first % 2;
        Context current = context;
        int second = flowCounter + 13;
        flowToken = second % 128;
        if ((second % 2 == 0 ? 0 : 1) != 1) {
            ((LocationAlert) null).superHashCode();
        }
        return current;
    }

    // Decodes a string stored in cipherData starting at the given offset.
    static String decode(char key, int length, int offset) {
        // The output has exactly length characters, read from cipherData at offset, offset + 1,
        // and so on.
        char[] chars = new char[length];
        int index = 0;
        while ((index < length ? 0 : 1) == 0) {
            int step = flowCounter + 69;
            flowToken = step % 128;
            if ((step % 2 == 0 ? 57 : 80) != 57) {
                // Each character is the stored char XORed with index * cipherKey and with key,
                // then cut to 16 bits by the char cast.
                chars[index] = (char) (int) (cipherData[offset + index] ^ index * cipherKey ^ key);
                index++;
                continue;
            }
            chars[index] = (char) (int) (cipherData[offset - index] % (index / cipherKey) - key);
            index += 85;
        }
        String result = new String(chars);
        int next = flowToken + 23;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            ((LocationAlert) null).superHashCode();
        }
        return result;
    }

    /**
     * Returns false at once when no alert is stored.
     */
    static public boolean hasAlerts() {
        int sizeFlag = SaveData.getAlerts().size() == 0 ? 40 : 55;
        boolean z = false;
        if (sizeFlag == 55) {
            int first = flowToken + 39;
            flowCounter = first % 128;
            if (first % 2 == 0) {
                z = true;
            }
            int second = flowCounter + 43;
            flowToken = second % 128;
            if (second % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
        return z;
    }

    // Compares the location with every stored alert, broadcasts enter/exit events and updates alert state.
    public final void checkAlerts(int state, boolean justWoke, boolean unknown, Location location) {
        // Reset on every call, so triggered only reflects the fix passed in this call.
        triggered = false;
        if (lastLocation == null) {
            lastLocation = location;
        }
        // A null fix leaves every alert and its flags untouched.
        if (location != null) {
            boolean save = false;
            // Iterates the live static map, so adding or removing alerts from inside this loop
            // would break the iteration.
            for (Iterator iterator = SaveData.getAlerts().values().iterator(); iterator.hasNext();) {
                Alert alert = (Alert) iterator.next();
                Point donut = new Point(alert.latitude, alert.longitude);
                Point oval = new Point(alert.entryLatitude, alert.entryLongitude);
                double centerDistance = LocationUtils.distance(location, donut);
                // Distance from the fix to the alert's circle after subtracting the fix accuracy:
                // a value of 0 or more means the device is outside even at the edge of its error.
                // Example: centre 620 m away, accuracy 20, radius 500 gives 100, clearly outside;
                // centre 510 m away gives -10, possibly inside.
                double distance1 = centerDistance - location.getAccuracy() - alert.radius;
                // Distance from the point where the alert was last entered, less both fixes'
                // accuracies; a value of 0 or more means the device has moved away from that entry
                // point by more than the combined error.
                double distance2 = LocationUtils.distance(location, oval) - location.getAccuracy() - alert.entryAccuracy;
                boolean exitCheck = false;
                // An exit is reported either for an alert seen inside that has since moved clear
                // of its entry point, or for an alert on its very first check.
                if (alert.notifyOnExit) {
                    if (alert.wasInside) {
                        int next = flowToken + 79;
                        flowCounter = next % 128;
                        int parity = next % 2;
                        exitCheck = distance2 >= 0.0;
                    }
                    if (!exitCheck) {
                        exitCheck = alert.firstCheck;
                    }
                }
                // Exit broadcast: needs the exit condition above and a fix that lies wholly
                // outside the circle.
                if (exitCheck && distance1 >= 0.0) {
                    Intent intent = new Intent(decode('\uedaa', 39, 204).intern());
                    intent.putExtra(decode('\0', 8, 243).intern(), location.getLatitude());
                    intent.putExtra(decode('\0', 9, 251).intern(), location.getLongitude());
                    intent.putExtra(decode('\u0809', 8, 260).intern(), location.getAccuracy());
                    intent.putExtra(decode('\0', 13, 268).intern(), alert.latitude);
                    intent.putExtra(decode('\0', 14, 281).intern(), alert.longitude);
                    intent.putExtra(decode('\ue683', 11, 295).intern(), alert.radius);
                    intent.putExtra(decode('\ubaec', 2, 306).intern(), alert.id);
                    // The two boolean extras are opposites and mark the broadcast as an exit here
                    // and as an entry in the branch below.
                    intent.putExtra(decode('\0', 4, 308).intern(), true);
                    intent.putExtra(decode('\ud26b', 5, 312).intern(), false);
                    context.sendBroadcast(intent);
                    decode('\0', 21, 317).intern();
                    decode('\u4847', 5, 338).intern();
                    decode('\u1dbc', 5, 80).intern();
                    // Called after each broadcast, so a fix that changes several alerts makes
                    // several calls.
                    MobilityService.onAlertBroadcast();
                } else if (alert.notifyOnEnter && (alert.wasOutside || alert.firstCheck) && distance1 < 0.0) {
                    // Entry broadcast: the alert wants entry events, was last seen outside or has
                    // not been checked yet, and the fix may lie inside the circle.
                    Intent intent = new Intent(decode('\uedaa', 39, 204).intern());
                    intent.putExtra(decode('\0', 8, 243).intern(), location.getLatitude());
                    intent.putExtra(decode('\0', 9, 251).intern(), location.getLongitude());
                    intent.putExtra(decode('\u0809', 8, 260).intern(), location.getAccuracy());
                    intent.putExtra(decode('\0', 13, 268).intern(), alert.latitude);
                    intent.putExtra(decode('\0', 14, 281).intern(), alert.longitude);
                    intent.putExtra(decode('\ue683', 11, 295).intern(), alert.radius);
                    intent.putExtra(decode('\ubaec', 2, 306).intern(), alert.id);
                    intent.putExtra(decode('\0', 4, 308).intern(), false);
                    intent.putExtra(decode('\ud26b', 5, 312).intern(), true);
                    context.sendBroadcast(intent);
                    decode('\u2d96', 22, 343).intern();
                    decode('\u4847', 5, 338).intern();
                    decode('\u1dbc', 5, 80).intern();
                    MobilityService.onAlertBroadcast();
                }
                // Updates the stored state; this runs whether or not a broadcast was sent above.
                if (distance1 >= 0.0) {
                    // An alert seen inside stays inside until the fix is also clear of its entry
                    // point, so a single drifting fix just past the edge does not flip it to
                    // outside.
                    if (!alert.wasInside || distance2 >= 0.0 || alert.firstCheck) {
                        if (!alert.wasInside) {
                            int next = flowCounter + 105;
                            flowToken = next % 128;
                            if (next % 2 == 0) {
                                boolean wasOutside = alert.wasOutside;
                                int length = ((Object[]) null).length;
                                if (!wasOutside) {
                                    save = true;
                                }
                            } else if (!alert.wasOutside) {
                                save = true;
                            }
                        } else {
                            save = true;
                        }
                        // Save stays true for the rest of the loop once set, so each later alert
                        // in this call also rewrites the file.
                        alert.wasInside = false;
                        alert.wasOutside = true;
                        if (alert.notifyOnEnter) {
                            // With state 1, triggered is set when the fix is older than the time
                            // to reach the circle at 50 units per second minus 30 s. Example:
                            // distance1 5000 gives 100000 - 30000 = 70000 ms, so a fix older than
                            // 70 s sets triggered.
                            if (state == 1) {
                                int next = flowCounter + 111;
                                flowToken = next % 128;
                                if (next % 2 != 0) {
                                    double time = location.getTime();
                                    if (time + (distance1 / 50.0 * 1000.0 - 30000.0) < System.currentTimeMillis()) {
                                        triggered = true;
                                    }
                                } else {
                                    double time = location.getTime();
                                    if (time * (distance1 % 50.0 / 1000.0 / 30000.0) < System.currentTimeMillis()) {
                                        triggered = true;
                                    }
                                }
                            } else if (justWoke) {
                                // After a wake-up the estimate assumes 2 units per second with a
                                // 60 s margin. Example: distance1 200 gives 100000 - 60000 = 40000
                                // ms, so a fix older than 40 s sets triggered.
                                int next = flowToken + 117;
                                flowCounter = next % 128;
                                int parity = next % 2;
                                double time = location.getTime();
                                if (time + (distance1 / 2.0 * 1000.0 - 60000.0) < System.currentTimeMillis()) {
                                    triggered = true;
                                }
                            }
                        }
                    }
                } else {
                    // Possibly inside: the alert is marked inside and saved when that is a change.
                    if (alert.wasInside) {
                        int next = flowCounter + 59;
                        flowToken = next % 128;
                        if (next % 2 == 0 ? !alert.wasOutside : alert.wasOutside) {
                            save = true;
                        }
                    } else {
                        save = true;
                    }
                    alert.wasInside = true;
                    alert.wasOutside = false;
                    // Records where the alert was entered; distance2 is measured from this point
                    // on later fixes, which gives the inside state its hysteresis.
                    alert.entryLatitude = location.getLatitude();
                    alert.entryLongitude = location.getLongitude();
                    alert.entryAccuracy = location.getAccuracy();
                    // Same timing rule as for entry, but using the distance from the fix to the
                    // edge of the circle, radius - centreDistance - accuracy, and skipped when
                    // unknown is true.
                    if (state == 1 && !unknown) {
                        double d = alert.radius;
                        double accuracy = location.getAccuracy();
                        double time = location.getTime();
                        if (time + ((d - centerDistance - accuracy) / 50.0 * 1000.0 - 30000.0) < System.currentTimeMillis()) {
                            triggered = true;
                        }
                    } else if (justWoke && !unknown) {
                        double d = alert.radius;
                        double accuracy = location.getAccuracy();
                        double time = location.getTime();
                        if (time + ((d - centerDistance - accuracy) / 2.0 * 1000.0 - 60000.0) < System.currentTimeMillis()) {
                            int next = flowCounter + 73;
                            flowToken = next % 128;
                            int parity = next % 2;
                            triggered = true;
                        }
                    }
                }
                lastLocation = location;
                // Cleared after the first evaluation, so the firstCheck shortcuts for exit and
                // entry apply to one fix only.
                alert.firstCheck = false;
                if (save) {
                    int next = flowToken + 79;
                    flowCounter = next % 128;
                    int parity = next % 2;
                    // Rewrites the whole file, not just this alert.
                    SaveData.save();
                }
            }
        }
    }

    /**
     * Inner class, so each alert holds a reference to the LocationAlert that created it;
     * SaveData.load creates them through the instance it is given.
     */
    class Alert implements Serializable {
        private static final long serialVersionUID = 1L;
        double latitude;
        double entryLatitude;
        double entryLongitude;
        /**
         * Compared with distances after subtracting Location.getAccuracy values, so it is taken in
         * the same unit, metres.
         */
        long radius;
        double longitude;
        long id;
        /**
         * Tag and active are only stored and restored here; checkAlerts does not read them.
         */
        long tag;
        boolean notifyOnExit;
        float entryAccuracy;
        boolean notifyOnEnter;
        boolean wasOutside = false;
        /**
         * Neither this flag, wasInside, wasOutside nor the two timestamps are written to the file,
         * so alerts read back by load start with all three flags false.
         */
        boolean firstCheck = false;
        boolean active;
        boolean wasInside = false;
        private LocationAlert owner = LocationAlert.this;
        private long lastChecked = 0L;
        private long lastNotified = 0L;
    }

    /**
     * Holds the alerts in static state: instance is a lazily created singleton and alerts is one
     * map shared by every caller.
     */
    static class SaveData implements Serializable {
        static int flowToken = 1;
        static int flowCounter;
        private static long fileKey = 1347119928513577482L;
        private static SaveData instance = null;
        /**
         * Keyed by alert id, so two alerts with the same id replace each other.
         */
        static HashMap<Long, Alert> alerts = new HashMap<>();
        private static final long serialVersionUID = 1L;

        static {
            int next = flowToken + 15;
            flowCounter = next % 128;
            if ((next % 2 != 0 ? 17 : 69) != 69) {
                int length = ((Object[]) null).length;
            }
        }

        private SaveData() {
        }

        /**
         * Creates the singleton on first use; the same object is returned afterwards.
         */
        public static SaveData getInstance() {
            int first = flowCounter + 63;
            flowToken = first % 128;
            int firstParity = first % 2;
            if (instance == null) {
                instance = new SaveData();
            }
            SaveData saveData = instance;
            int second = flowToken + 39;
            flowCounter = second % 128;
            int secondParity = second % 2;
            return saveData;
        }

        // Produces the name of the file that stores the alerts.
        private static String decodeFileName(String str) {
            // A null argument stays null here; otherwise the string is turned into its characters
            // for CharDecoder.
            Object source = str;
            if ((str != null ? 0 : 1) != 1) {
                int next = flowToken + 33;
                flowCounter = next % 128;
                if ((next % 2 != 0 ? 98 : 31) != 31) {
                    source = str.toCharArray();
                    ((SaveData) null).superHashCode();
                } else {
                    source = str.toCharArray();
                }
            }
            char[] chars = (char[]) source;
            char[] decoded = CharDecoder.decode(fileKey, chars);
            // From index 4 on, each character is XORed with one of the first four decoded
            // characters, chosen by index % 4, and with (index - 4) * fileKey.
            for (int index = 4; index < decoded.length; index++) {
                int next = flowCounter + 59;
                flowToken = next % 128;
                int parity = next % 2;
                decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * fileKey);
            }
            // The first four characters serve only as the repeating mask and are dropped, so the
            // decoded array needs at least four characters.
            return new String(decoded, 4, decoded.length - 4);
        }

        /**
         * Adds the file's alerts to the existing map without clearing it, so alerts already in
         * memory that are absent from the file remain.
         */
        public static SaveData load(LocationAlert locationAlert) {
            if (instance == null) {
                instance = new SaveData();
                int next = flowToken + 91;
                flowCounter = next % 128;
                int parity = next % 2;
            }
            SaveData saveData = instance;
            try {
                ObjectInput input = new ObjectInputStream(LocationAlert.getContext().getApplicationContext()
                        .openFileInput(decodeFileName("").intern()));
                // The file starts with the alert count written by save, followed by that many
                // fixed-order records.
                int count = input.readInt();
                for (int index = 0; index < count; index++) {
                    // Each record must be read in exactly the order save writes it; a change to
                    // either method needs the same change to the other.
                    Alert alert = locationAlert.new Alert();
                    alert.latitude = input.readDouble();
                    alert.longitude = input.readDouble();
                    alert.radius = input.readLong();
                    alert.entryLatitude = input.readDouble();
                    alert.entryLongitude = input.readDouble();
                    alert.entryAccuracy = input.readFloat();
                    alert.tag = input.readLong();
                    alert.id = input.readLong();
                    alert.notifyOnEnter = input.readBoolean();
                    alert.notifyOnExit = input.readBoolean();
                    alert.active = input.readBoolean();
                    // A later record with an id already in the map replaces the earlier one.
                    alerts.put(alert.id, alert);
                }
                // Any exception, such as a missing file or a short record, is swallowed; alerts
                // read before the failure stay in the map and the others are lost.
                input.close();
            } catch (Exception e) {
            }
            int next = flowToken + 49;
            flowCounter = next % 128;
            int parity = next % 2;
            return saveData;
        }

        /**
         * Writes every alert in the map, not only the changed ones, so each call rewrites the
         * whole file.
         */
        public static void save() {
            ObjectOutput output;
            Iterator<Alert> iterator;
            try {
                // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file content.
                output = new ObjectOutputStream(LocationAlert.getContext().getApplicationContext()
                        .openFileOutput(decodeFileName("").intern(), 0));
                output.writeInt(alerts.size());
                iterator = alerts.values().iterator();
            } catch (Exception e) {
                // If the file cannot be opened or the header cannot be written, nothing more is
                // written.
                return;
            }
            int first = flowCounter + 117;
            flowToken = first % 128;
            int firstParity = first % 2;
            try {
                while (iterator.hasNext()) {
                    int next = flowToken + 83;
                    flowCounter = next % 128;
                    int parity = next % 2;
                    Alert alert = iterator.next();
                    // Field order matches load: centre, radius, entry point and accuracy, tag, id,
                    // then the three flags.
                    output.writeDouble(alert.latitude);
                    output.writeDouble(alert.longitude);
                    output.writeLong(alert.radius);
                    output.writeDouble(alert.entryLatitude);
                    output.writeDouble(alert.entryLongitude);
                    output.writeFloat(alert.entryAccuracy);
                    output.writeLong(alert.tag);
                    output.writeLong(alert.id);
                    output.writeBoolean(alert.notifyOnEnter);
                    output.writeBoolean(alert.notifyOnExit);
                    output.writeBoolean(alert.active);
                }
                // An exception in the loop ends the write early, leaving a file whose count
                // exceeds its records; load then keeps the records before the gap.
                output.close();
            } catch (Exception e) {
            }
        }

        /**
         * Returns the shared map itself, not a copy, so callers see and can change the live
         * alerts.
         */
        static HashMap getAlerts() {
            int first = flowCounter + 25;
            flowToken = first % 128;
            int firstParity = first % 2;
            HashMap<Long, Alert> current = alerts;
            int second = flowToken + 17;
            flowCounter = second % 128;
            if ((second % 2 != 0 ? 0 : 1) != 0) {
                return current;
            }
            int trap = 82 / 0;
            return current;
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
