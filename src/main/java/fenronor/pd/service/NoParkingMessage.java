package fenronor.pd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

public class NoParkingMessage extends Activity {
    private static int state = 0;
    private static int seed = 1;

    private static char[] charTable = new char[]{};

    // Decodes an obfuscated string from a slice of the character table: bit-unpacking, rotation, reversal and shift.
    private static String decodeString(String text, boolean reverse, int[] ints) {
        byte[] table = null;
        if (text != null) {
            try {
                table = text.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
        }

        int start = ints[0];
        int length = ints[1];
        int shift = ints[2];
        int maxValue = ints[3];


        char[] dataArray = charTable;
        char[] data = new char[length];
        System.arraycopy(dataArray, start, data, 0, length);


        if (!(table != null)) {
        } else {
            int t = (state + 95) % 128;
            seed = t;
            char[] buffer;
            char lastValue;
            int i;
            if (t % 2 != 0) {
                buffer = new char[length];
                i = 0;
                lastValue = '\0';
            } else {
                buffer = new char[length];
                i = 1;
                lastValue = '\u0001';
            }
            for (; i < length; i++) {
                if (table[i] == 1) {
                    buffer[i] = (char) ((data[i] << 1) + 1 - lastValue);
                } else {
                    buffer[i] = (char) ((data[i] << 1) - lastValue);
                    t = (state + 9) % 128;
                    seed = t;
                    if (t % 2 == 0) {

                    }
                }
                lastValue = buffer[i];
                t = (seed + 29) % 128;
                state = t;
                if (t % 2 == 0) {

                }
            }
            data = buffer;
        }

        if ((maxValue > 0)) {
            char[] buffer = new char[length];
            System.arraycopy(data, 0, buffer, 0, length);
            int cutPoint = length - maxValue;
            System.arraycopy(buffer, 0, data, cutPoint, maxValue);
            System.arraycopy(buffer, maxValue, data, 0, cutPoint);
        }

        if (reverse) {
            int t = (seed + 59) % 128;
            state = t;
            if (t % 2 == 0) {
            }
            char[] buffer = new char[length];
            int i = 0;
            while ((i < length ? '-' : 29) == '-') {
                buffer[i] = data[length - i - 1];
                ++i;
            }
            data = buffer;
        }
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                int t = (seed + 87) % 128;
                state = t;
                if (t % 2 != 0) {
                    data[i] = (char) (data[i] >>> ints[4]);
                    i += 95;
                } else {
                    data[i] -= ints[2];
                }
            }
        }

        return new String(data);

    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final NoParkingMessage activity = this;
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        AlertDialog alertMsg = b.create();
        String s = decodeString("", false, new int[]{}).intern();
        alertMsg.setTitle(s);

        s = decodeString("", false, new int[]{}).intern();
        alertMsg.setMessage(s);

        s = decodeString("", true, new int[]{}).intern();
        alertMsg.setButton(s
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });

        alertMsg.show();
        int t = (seed + 55) % 128;
        state = t;
        if (t % 2 != 0) {
            int r = 41 / 0;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
