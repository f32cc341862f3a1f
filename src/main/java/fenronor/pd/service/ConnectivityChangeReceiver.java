package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

final class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static int state = 1;
    private static int seed = 0;
    private static char[] charTable = {};
    private static long key = -1549235881973214501L;


    private MobilityService service;

    ConnectivityChangeReceiver(MobilityService service) {
        super();
        this.service = service;
    }

    // Decodes an obfuscated string by XOR-ing table chars with a position-dependent key and a mask.
    private static String decodeChars(int offset, char mask, int length) {
        char[] data = new char[length];
        int t = (state + 47) % 128;
        seed = t;
        int i = 0;
        while((i < data.length ? 'S' : 'Q') == 'S') {
            data[i] = (char) (charTable[offset + i] ^ i * key ^ mask);
            ++i;
        }
        String s = new String(data);
        t = (seed + 21) % 128;
        state = t;
        if (t % 2 == 0) {

        }
        return s;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int t = (state + 17) % 128;
        seed = t;
        long ti;
        if (t % 2 != 0) {
            ti = System.nanoTime();
            String action = intent.getAction();
            if ((action.equals(decodeChars(1, (char) '\u92ba', 92).intern()))) {
                // NOTHING
            } else {
                MobilityService.access$4100(ti);
                return;
            }
        } else {
            ti = System.nanoTime();
            String action = intent.getAction();
            if ((action.equals(decodeChars(0, (char) '\u92ba', 29).intern()))) {

            } else {
                MobilityService.access$4100(ti);
                return;
            }
        }
        NetworkInfo networkInfo;
        try {
            String s = decodeChars(29, (char) '\u0000', 11).intern();
            networkInfo = intent.getParcelableExtra(s);
            t = (seed + 13) % 128;
            state = t;
            if (t % 2 == 0) {

            }
        } catch (Exception e) {
            networkInfo = null;
        }
        if (networkInfo != null) {
            NetworkInfo.State networkState = networkInfo.getState();
            if (networkState.equals(NetworkInfo.State.CONNECTED)) {
                t = (state + 21) % 128;
                seed = t;
                if (t % 2 == 0) {

                }

                MobilityService.access$2400().wifiConnected = true;
                MobilityService.access$2400().wifiConnectedTime = (System.currentTimeMillis());
                MobilityService.access$2300().wifiConnected = true;
                WifiManager manager = (WifiManager)
                        service.getApplicationContext().getSystemService(decodeChars(40, (char) '\u0000', 4).intern());
                MobilityService.access$4500(service, manager);
            }
            if (networkState.equals(NetworkInfo.State.DISCONNECTED)) {
                MobilityService.access$2400().wifiConnected = false;
                MobilityService.access$2300().wifiConnected = false;
                MobilityService.access$2400().wifiName = "";
                MobilityService.access$2400().wifiInfoValid = false;
            }
            MobilityService.access$3700(service, 6);
        }
        MobilityService.access$4100(ti);
    }
}
