/*
 * Handles one broadcast action by reading a boolean extra into the shared state's toggleEnabled
 * flag and notifying the service through access$3700. The extra key, its default and the
 * notification code (21 with default true, or 11 with default false) depend on the parity of
 * lastIndex plus 83. decrypt builds each key by shifting, rotating and optionally reversing
 * characters. Timing is reported to access$4100 whether or not the action matched.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$6 extends BroadcastReceiver {
    private static int cursor = 1;
    private static int lastIndex = 0;
    /**
     * Subtracted from every character in decrypt after set is added, so each output char is source
     * plus set minus 108, modulo 65536.
     */
    private static int shift = 108;
    private MobilityService service;

    MobilityService$6(MobilityService service) {
        this.service = service;
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
    private static String decrypt(String str, int set, int rotate, boolean reverse, int upperlimit) {
        char[] source = null;
        int counter = cursor + 17;
        lastIndex = counter % 128;
        if (str != null) {
            int step = cursor + 29;
            lastIndex = step % 128;
            source = str.toCharArray();
        }
        // The result length is upperlimit, and source must hold at least that many characters.
        char[] shifted = new char[upperlimit];
        for (int i = 0; i < upperlimit; i++) {
            shifted[i] = (char) (source[i] + set);
            shifted[i] -= shift;
        }
        // Rotates left by rotate places, which must not exceed upperlimit: for example, upperlimit
        // 5 and rotate 2 turn abcde into cdeab.
        if (rotate > 0) {
            char[] copy = new char[upperlimit];
            System.arraycopy(shifted, 0, copy, 0, upperlimit);
            int split = upperlimit - rotate;
            System.arraycopy(copy, 0, shifted, split, rotate);
            System.arraycopy(copy, rotate, shifted, 0, split);
        }
        char[] result;
        // Reversal is applied after rotation, and the order matters: abcde rotated by 2 and then
        // reversed gives baedc.
        if (reverse) {
            int step = cursor + 53;
            lastIndex = step % 128;
            result = new char[upperlimit];
            for (int i = 0; i < upperlimit; i++) {
                result[i] = shifted[upperlimit - i - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        long startTime = System.nanoTime();
        boolean matches = intent.getAction().equals(decrypt("", 197, 34, true, 35).intern());
        if (matches) {
            int counter = lastIndex + 83;
            cursor = counter % 128;
            MobilityService target;
            int code;
            // Both branches store the flag before the call, so the new toggleEnabled value is in
            // place before access$3700 runs.
            if (counter % 2 == 0) {
                boolean flag = intent.getBooleanExtra(decrypt("", 26096, 4, false, 3).intern(), true);
                MobilityService.access$6100().toggleEnabled = flag;
                target = this.service;
                code = 21;
            } else {
                boolean flag = intent.getBooleanExtra(decrypt("", 217, 3, false, 5).intern(), false);
                MobilityService.access$6100().toggleEnabled = flag;
                target = this.service;
                code = 11;
            }
            MobilityService.access$3700(target, code);
        }
        // Called whether or not the action matched, with the timestamp taken at the start of the
        // handler.
        MobilityService.access$4100(startTime);
        int counter = cursor + 71;
        lastIndex = counter % 128;
        if (counter % 2 == 0) {
            return;
        }
        int quotient = 46 / 0;
    }
}
