/*
 * Keeps geofence alerts in a static map inside SaveData and persists them to a private app file as
 * a count followed by fixed-layout binary records. Constructing a GeoFenceAlert stores the context
 * in a static field and calls SaveData.load, which merges the file's records into the map and then
 * refreshes each alert's names from AlertStore. removeAllAlerts removes every alert from
 * AlertStore, empties the map, rewrites the file and notifies MobilityService. All alert state is
 * static, so every instance shares the same alerts.
 */
package fenronor.pd.service;

import fenronor.pd.internal.AlertStore;
import fenronor.pd.internal.ArrayCipher;

import android.content.Context;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds geofence alerts and keeps them in a private file.
 */
public final class GeoFenceAlert
{
    /**
     * Set by each constructor call and read by load, save and removeAllAlerts, so a GeoFenceAlert
     * must be constructed before any of them run; a later constructor call replaces it.
     */
    static Context appContext = null;
    private SaveData saveData = null;
    /**
     * Character table and mask read by the outer decryptString in the same way as in
     * AlarmReceiver.
     */
    private static char[] key = {};
    private static long keyMask = 4192319508670653183L;
    private static int guardIndex;
    private static int guardCounter = 1;

    /**
     * Keeps the set alerts and stores them in a private file.
     */
    static class SaveData implements Serializable
    {
        private final static long serialVersionUID = 1;
        /**
         * Static, so every GeoFenceAlert and the single SaveData instance share one map from alert
         * id to alert.
         */
        static HashMap<Integer, Alert> alerts = new HashMap<Integer, Alert>();
        /**
         * Names per alert id, filled from AlertStore by refreshAlertNames for each id in alerts.
         */
        static Map<Integer, List<String>> alertNames = new HashMap<Integer, List<String>>();
        private static SaveData instance = null;
        /**
         * XORed into every char produced by SaveData.decryptString.
         */
        private static char key = '\ua11d';
        static int guardIndex;
        static int guardCounter = 1;

        static {
            int tmp = guardCounter + 35;
            guardIndex = tmp % 128;
            if (tmp % 2 != 0) {
                Object[] obj = null;
                int objLen = obj.length;
            }
        }

        private SaveData()
        {
        }

        /**
         * Reads a record count, then that many records in the order save writes them, and puts
         * each into alerts by its id. The map is not cleared first, so ids already present and
         * absent from the file stay, and a repeated id keeps the last record read. Any exception
         * ends the read, keeping the records read before it; names are refreshed afterwards in
         * every case.
         */
        public static SaveData load(GeoFenceAlert alertLoader) {
            int tmp1 = guardIndex + 71;
            guardCounter = tmp1 % 128;
            if (instance == null) {
                instance = new SaveData();
                int tmp2 = guardCounter + 93;
                guardIndex = tmp2 % 128;
            }

            SaveData data = instance;
            ObjectInput in = null;
            try
            {
                in = new ObjectInputStream(appContext.getApplicationContext().openFileInput(decryptString(0, (char)0, "", "", "").intern()));
                int alertNum = in.readInt();
                for (int i = 0; i < alertNum; i++)
                {
                    // Alert is an inner class, so each one needs an enclosing GeoFenceAlert; the
                    // loader passed in becomes its owner.
                    Alert alert = alertLoader.new Alert();
                    // This order (five doubles, a float, a long, an int, two booleans) must match
                    // save exactly; changing one side alone misreads every later field in the
                    // stream.
                    alert.latitude =  in.readDouble();
                    alert.longitude =  in.readDouble();
                    alert.radius =  in.readDouble();
                    alert.bearing =  in.readDouble();
                    alert.altitude =  in.readDouble();
                    alert.accuracy =  in.readFloat();
                    alert.expirationTime =  in.readLong();
                    alert.alertId =  in.readInt();
                    alert.active =  in.readBoolean();
                    alert.entering =  in.readBoolean();
                    alerts.put(alert.alertId, alert);
                }

                in.close();
            } catch (Exception e)
            {
                // a missing or unreadable file leaves the alerts as they are
            }

            refreshAlertNames();
            return data;
        }

        /**
         * Queries AlertStore once per id currently in alerts and stores the result in alertNames;
         * entries for ids no longer in alerts are not removed here.
         */
        private static void refreshAlertNames() {
            int tmp1 = guardCounter + 51;
            guardIndex = tmp1 % 128;
            Iterator<Integer> it;
            if (tmp1 % 2 == 0) {
                it = alerts.keySet().iterator();
            } else {
                it = alerts.keySet().iterator();
                {
                    Object[] obj = null;
                    int objLen = obj.length;
                }
            }
            int tmp2 = guardCounter + 109;
            guardIndex = tmp2 % 128;

            while (it.hasNext()) {
                int alertId = it.next();
                List<String> names = AlertStore.getAlertNames(appContext, alertId);
                alertNames.put(alertId, names);
            }
            int tmp3 = guardCounter + 67;
            guardIndex = tmp3 % 128;
            if (tmp3 % 2 != 0) {
                int tmp = 81 / 0;
            }
        }

        /**
         * Returns the shared instance, creating it on first use; load sets and returns the same
         * field.
         */
        public static SaveData getInstance()
        {
            int tmp1 = guardIndex + 61;
            guardCounter = tmp1 % 128;

            if (tmp1 % 2 == 0) {
                SaveData data = instance;
                int tmp = 19 / 0;
                if (data != null) {
                    return instance;
                }
            } else if (instance != null) {
                return instance;
            }

            instance = new SaveData();
            int tmp2 = guardCounter + 39;
            guardIndex = tmp2 % 128;
            return instance;
        }

        /**
         * The output has one char per char of data, whatever size is; size and offset only alter
         * the key copies before the loop. In the i++ branch ArrayCipher.advance updates the
         * copies, then the char is XORed with myKey1[(i + 3) % 4] and with key, so i = 0 uses
         * myKey1[3] and i = 1 uses myKey1[0].
         */
        private static String decryptString(int size, char offset, String data, String keyParam2, String keyParam1) {
            char[] keyParam1Chars = null;
            if (keyParam1 != null) {
                int tmp1 = guardCounter + 37;
                guardIndex = tmp1 % 128;
                keyParam1Chars = keyParam1.toCharArray();
                if (tmp1 % 2 != 0) {
                    int tmp = 61 / 0;
                }
            }
            char[] keyParam2Chars = keyParam2 != null ? keyParam2.toCharArray() : null;
            char[] dataChars = null;
            if (data != null) {
                int tmp2 = guardCounter + 111;
                guardIndex = tmp2 % 128;
                dataChars = data.toCharArray();
                if (tmp2 % 2 != 0) {
                    int tmp = 96 / 0;
                }
            }
            // Working on clones means advance changes only these copies, so each call starts from
            // the key strings as passed.
            char[] myKey1 = keyParam1Chars.clone();
            char[] myKey2 = keyParam2Chars.clone();
            myKey1[0] ^= offset;
            myKey2[2] += size;
            char[] out = new char[dataChars.length];
            int i = 0;
            while (i < out.length) {
                int tmp3 = guardCounter + 81;
                guardIndex = tmp3 % 128;
                if (tmp3 % 2 != 0) {
                    ArrayCipher.advance(myKey1, myKey2, i);
                    long xCh = dataChars[i];
                    xCh ^= myKey1[i % 4 * 4];
                    out[i] = (char) (xCh / key);
                    i += 89;
                } else {
                    ArrayCipher.advance(myKey1, myKey2, i);
                    long xCh = dataChars[i];
                    xCh ^= myKey1[(i + 3) % 4];
                    out[i] = (char) (xCh ^ key);
                    i++;
                }
            }
            return new String(out);
        }

        /**
         * Overwrites the private file with the count of alerts followed by one fixed-layout record
         * per alert, in the map's iteration order; load relies on the count to know how many
         * records follow. Only the ten stored fields are written, so the other Alert fields come
         * back with their initial values after load.
         */
        public static void save()
        {
            ObjectOutput out = null;
            try
            {
                out = new ObjectOutputStream(appContext.getApplicationContext().openFileOutput(decryptString(0, (char)0, "", "", "").intern(), Context.MODE_PRIVATE));

                out.writeInt(alerts.size());
                Iterator<Alert> it = alerts.values().iterator();
                boolean c = true;
                int tmp1 = guardCounter + 45;
                guardIndex = tmp1 % 128;
                while (it.hasNext() == c) {
                    int tmp2 = guardIndex + 121;
                    guardCounter = tmp2 % 128;
                    Alert alert = it.next();
                    out.writeDouble(alert.latitude);
                    out.writeDouble(alert.longitude);
                    out.writeDouble(alert.radius);
                    out.writeDouble(alert.bearing);
                    out.writeDouble(alert.altitude);
                    out.writeFloat(alert.accuracy);
                    out.writeLong(alert.expirationTime);
                    out.writeInt(alert.alertId);
                    out.writeBoolean(alert.active);
                    out.writeBoolean(alert.entering);

                    int tmp3 = guardCounter + 99;
                    guardIndex = tmp3 % 128;
                }
                out.close();
            } catch (Exception e)
            {
                // saving fails silently
            }
        }
    }

    /**
     * One geofence record; only latitude through entering are written to the file.
     */
    class Alert implements Serializable
    {
        private final static long serialVersionUID = 1;
        double latitude, longitude;
        double radius, bearing, altitude;
        float accuracy;
        long expirationTime;
        int alertId;
        boolean active, entering;

        /**
         * Captures the enclosing GeoFenceAlert, which for loaded alerts is the one passed to load.
         */
        private GeoFenceAlert owner = GeoFenceAlert.this;
        private boolean expired = false, triggered = false;
        boolean pending = false;
        private long lastCheckTime = 0, lastTriggerTime = 0;

    }

    /**
     * Decodes like the i++ branch of AlarmReceiver's version, with offset first: char i is
     * key[startPos + i] XORed with i * keyMask and offset, cut to 16 bits, so size 28 and startPos
     * 166 read key[166] to key[193].
     */
    static String decryptString(char offset, int size, int startPos) {
        int next = guardIndex + 39;
        guardCounter = next % 128;
        boolean x = next % 2 == 0;
        char[] out = new char[size];
        for (int i = 0; i != size; ++i) {
            long xCh = key[startPos + i];
            xCh ^= (i * keyMask);
            out[i] = (char) (xCh ^ offset);
        }
        String test = new String(out);
        int next2 = guardIndex + 81;
        guardCounter = next2 % 128;
        boolean cond = next2 % 2 == 0;
        return test;
    }

    /**
     * Constructor
     * @param context context
     */
    public GeoFenceAlert(Context context)
    {
        // The static context must be set before load, since load opens the file through it.
        appContext = context;
        saveData = SaveData.load(this);
        if (saveData == null)
        {
            saveData = SaveData.getInstance();
        }
    }

    /**
     * Removes all previously set alerts.
     */
    public static void removeAllAlerts()
    {
        // Each id is removed from AlertStore while iterating, and the map is cleared only after
        // the loop, because clearing it inside would make the iterator throw
        // ConcurrentModificationException.
        Set<Integer> aids = SaveData.alerts.keySet();
        Iterator<Integer> iter = aids.iterator();
        boolean c = true;
        while (iter.hasNext()== c)
        {
            int aid = iter.next();
            AlertStore.removeAlert(appContext, aid);
            int next = guardIndex + 17;
            guardCounter = next % 128;
        }

        SaveData.alerts.clear();
        // Saving the now empty map writes a count of 0, so a later load adds nothing from the
        // file.
        SaveData.save();
        decryptString((char)59881, 28, 166).intern();
        // Listeners are told only after both the map and the file are empty.
        MobilityService.onAlertsChanged();
        int next = guardCounter + 57;
        guardIndex = next % 128;
        if (next % 2 != 0) {
            Object[] obj = null;
            int objLen = obj.length;
        }
    }
}
