/*
 * Turns scanning on or off in response to two broadcast actions, mirrors the result in the shared
 * state's deviceActive flag and, unless notifyMode is 1, notifies the service with code 5. The
 * first action name comes from one of two decrypt calls, chosen by the parity of cursor plus 37;
 * the second action is tested afterwards whatever the first test found. decrypt turns a character
 * source into text two characters at a time, using CharCipher row, column and shift lookups into
 * keyChars. The handler finishes by handing its nanosecond start time to access$4100.
 */
package fenronor.pd.service;

import fenronor.pd.internal.CharCipher;
import fenronor.pd.internal.EventLogger;
import fenronor.pd.internal.ScanController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$4 extends BroadcastReceiver {
    /**
     * Counters updated by adding a constant and reducing modulo 128; the parity of each new value
     * picks between alternate branches. keyChar is passed to every CharCipher call as the table
     * key.
     */
    private static int cursor = 0;
    private static char keyChar = 5;
    private static int lastIndex = 1;
    private static char[] keyChars = new char[0];
    /**
     * Owning service, used as the target of the access$3700 notification.
     */
    private MobilityService service;

    MobilityService$4(MobilityService service) {
        this.service = service;
    }

    // Decodes an obfuscated string pairwise using the character table.
    private static String decrypt(String chars, byte difference, int maxRation) {
        char[] source = chars != null ? chars.toCharArray() : null;
        char[] table = keyChars;
        char key = keyChar;
        char[] result = new char[maxRation];
        // An odd length leaves one last unpaired character, which is decoded by subtracting
        // difference alone; for example, maxRation 5 treats index 4 here and pairs 0-1 and 2-3 in
        // the loop.
        if (maxRation % 2 != 0) {
            maxRation--;
            result[maxRation] = (char) (source[maxRation] - difference);
        }
        if (maxRation > 1) {
            int counter = lastIndex + 3;
            cursor = counter % 128;
            for (int i = 0; i < maxRation; i += 2) {
                char first = source[i];
                int next = i + 1;
                char second = source[next];
                // When both characters of a pair are equal, each is shifted down by difference
                // instead of being looked up in the table.
                if (first == second) {
                    result[i] = (char) (first - difference);
                    result[next] = (char) (second - difference);
                } else {
                    int firstRow = CharCipher.rowOf(first, key);
                    int firstColumn = CharCipher.columnOf(first, key);
                    int secondRow = CharCipher.rowOf(second, key);
                    int secondColumn = CharCipher.columnOf(second, key);
                    // There are three cases by grid position: the same row shifts both columns, a
                    // different row and column swaps the columns, and the same column shifts both
                    // rows; every result is the keyChars entry at CharCipher.indexAt.
                    if (firstColumn != secondColumn) {
                        if (firstRow == secondRow) {
                            int shiftedFirst = CharCipher.shift(firstColumn, key);
                            int shiftedSecond = CharCipher.shift(secondColumn, key);
                            int firstIndex = CharCipher.indexAt(firstRow, shiftedFirst, key);
                            int secondIndex = CharCipher.indexAt(secondRow, shiftedSecond, key);
                            result[i] = table[firstIndex];
                            result[next] = table[secondIndex];
                            int step = cursor + 11;
                            lastIndex = step % 128;
                            if (step % 2 == 0) {
                            }
                        } else {
                            int firstIndex = CharCipher.indexAt(firstRow, secondColumn, key);
                            int secondIndex = CharCipher.indexAt(secondRow, firstColumn, key);
                            result[i] = table[firstIndex];
                            result[next] = table[secondIndex];
                        }
                    } else {
                        int step = lastIndex + 121;
                        cursor = step % 128;
                        int shiftedFirst = CharCipher.shift(firstRow, key);
                        int shiftedSecond = CharCipher.shift(secondRow, key);
                        int firstIndex = CharCipher.indexAt(shiftedFirst, firstColumn, key);
                        int secondIndex = CharCipher.indexAt(shiftedSecond, secondColumn, key);
                        result[i] = table[firstIndex];
                        result[next] = table[secondIndex];
                    }
                }
            }
        }
        return new String(result);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The parity of cursor plus 37 selects which of two decrypt calls yields the first action
        // name to compare against.
        int counter = cursor + 37;
        lastIndex = counter % 128;
        long startTime;
        firstAction: {
            if (counter % 2 == 0) {
                startTime = System.nanoTime();
                if (!intent.getAction().equals(decrypt("", (byte) 21, 79).intern())) {
                    break firstAction;
                }
            } else {
                startTime = System.nanoTime();
                if (!intent.getAction().equals(decrypt("", (byte) 15, 31).intern())) {
                    break firstAction;
                }
            }
            // On the first action: log it, enable ScanController, mark deviceActive true and,
            // unless notifyMode is 1, send code 5.
            EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                    decrypt("", (byte) 74, 16).intern());
            ScanController.getInstance().setEnabled(true);
            MobilityService.access$6100().deviceActive = true;
            if (MobilityService.access$6100().notifyMode != 1L) {
                int step = cursor + 45;
                lastIndex = step % 128;
                MobilityService.access$3700(service, 5);
            }
            if (System.currentTimeMillis() - MobilityService.access$6100().lastEventTime < 600000L) {
                int step = lastIndex + 73;
                cursor = step % 128;
                if (step % 2 == 0) {
                    MobilityService.access$6100();
                } else {
                    MobilityService.access$6100();
                    ((MobilityService$4) null).superHashCode();
                }
            }
        }
        // Tested even after the first action matched, since this test sits outside the labeled
        // block. It reverses the first action: log, disable ScanController, clear deviceActive and
        // send code 5 under the same notifyMode rule.
        if (intent.getAction().equals(decrypt("", (byte) 31, 32).intern())) {
            int step = lastIndex + 25;
            cursor = step % 128;
            EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                    decrypt("", (byte) 70, 17).intern());
            ScanController.getInstance().setEnabled(false);
            MobilityService.access$6100().deviceActive = false;
            if (MobilityService.access$6100().notifyMode != 1L) {
                MobilityService.access$3700(service, 5);
            }
        }
        // Reached for any action, including unmatched ones.
        MobilityService.access$4100(startTime);
    }

    /**
     * Returns the inherited hashCode, bypassing any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
