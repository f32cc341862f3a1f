/*
 * Supplies one task entry: loadTasks reads a long from the bundle under a key built by decode and
 * wraps it as a single BaseSource2.Entry of kind DeviceInfo.ENTRY_KIND. The constructor passes a
 * decoded name and the context to BaseSource2.
 */
package com.selrotor;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class LocationProvider extends BaseSource2 {
    private static int getBatteryPct = 0;
    private static int getSensorInfo = 1;
    private static char[] handleMessage = new char[]{};
    private static long init = 5394328146538454736L;

    @Override
    public final List<BaseSource2.Entry> loadTasks(Bundle2 bundle) {
        long longValue = bundle.getLong(decode('\0', 13, 4).intern()).longValue();
        // singletonList is immutable, so callers cannot add to the returned list.
        List<BaseSource2.Entry> list = Collections.singletonList(new BaseSource2.Entry(longValue, DeviceInfo.ENTRY_KIND));
        int counter = getSensorInfo + 119;
        getBatteryPct = counter % 128;
        if (counter % 2 == 0) {
            return list;
        }
        int quotient = 85 / 0;
        return list;
    }

    public LocationProvider(Context context) {
        super(decode('\uc478', 4, 0).intern(), context);
    }

    // XOR-decodes length characters of the table starting at offset.
    private static String decode(char key, int length, int offset) {
        int counter = getSensorInfo;
        getBatteryPct = (counter + 103) % 128;
        char[] chars = new char[length];
        getBatteryPct = (counter + 3) % 128;
        for (int i = 0; i < length; i++) {
            getSensorInfo = (getBatteryPct + 19) % 128;
            // Each char is the table char XORed with i times init and with key, truncated to 16
            // bits; at i = 0 only key applies.
            chars[i] = (char) (int) (handleMessage[offset + i] ^ i * init ^ key);
        }
        return new String(chars);
    }
}
