package fenronor.pd.service;

import fenronor.pd.internal.Constants;
import fenronor.pd.internal.StringCipher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageNameResponder extends BroadcastReceiver {
    private static int state = 1;
    private static int seed = 0;
    private static int[] keyTable = {};

    private MobilityService service;

    PackageNameResponder(MobilityService service) {
        super();
        this.service = service;
    }

    // Decodes an obfuscated string packed as pairs of ints, four chars per pair.
    private static String decodeInts(int[] input, int length) {
        int i = 0;
        char[] block = new char[4];
        char[] out = new char[input.length << 1];
        int[] keys = keyTable.clone();
        int t = (seed + 117) % 128;
        state = t;
        int r = t % 2;
        while ((i < input.length ? 'G' : '\u0004') == 'G') {
            t = (seed + 85) % 128;
            state = t;
            if (t % 2 == 0) {

            }
            block[0] = (char) (input[i] >> 16);
            block[1] = (char) input[i];
            t = i + 1;
            block[2] = (char) (input[t] >> 16);
            block[3] = (char) input[t];
            StringCipher.decrypt(block, keys, false);
            t = i << 1;
            out[t] = block[0];
            out[t + 1] = block[1];
            out[t + 2] = block[2];
            out[t + 3] = block[3];
            i += 2;
        }
        String s = new String(out, 0, length);
        t = (seed + 21) % 128;
        state = t;
        if (t % 2 == 0) {

        }
        return s;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int t = (seed + 119) % 128;
        state = t;
        if (t % 2 == 0) {

        }
        long ti = System.nanoTime();
        String action = intent.getAction();
        if (action.equals(Constants.ACTION_PACKAGE_NAME_REQUEST)) {
            Intent pkgNameIntent = new Intent(Constants.ACTION_PACKAGE_NAME_RESPONSE);
            String extraKey = decodeInts(new int[]{-350033706, 1032515004}, 4).intern();
            pkgNameIntent.putExtra(extraKey, service.getPackageName());
            service.sendBroadcast(pkgNameIntent);
            t = (seed + 17) % 128;
            state = t;
            if (t % 2 == 0) {

            }
        }
        MobilityService.access$4100(ti);
    }
}
