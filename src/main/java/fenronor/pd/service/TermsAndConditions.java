/*
 * Shows a terms-and-conditions dialog when the activity starts and records a refusal. The title,
 * message and button labels come from decode, which builds text from char arrays with help from
 * ArrayCipher.mix. The positive button's listener gets its preference-file name and key from its
 * own byte-based decodeBytes, stores false under that key, clears MobilityService.termsAccepted
 * and closes the activity. The negative button only closes the activity. Each decoder reads and
 * writes its own class's static counters, flowSeed and flowState, whose parity picks branches
 * inside the decoding.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ArrayCipher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TermsAndConditions extends Activity {

    /**
     * Decoded with exactly the same arguments as the dialog message set in onCreate.
     */
    private final String label = decode("", 881840477, (char) 1507, "", "").intern();


    /**
     * Set from flowSeed plus a constant, modulo 128, so it stays in 0..127 while the sums stay
     * non-negative.
     */
    private static int flowState;

    /**
     * Combined with every output char in decode: ANDed on the stepping-by-three branch, XORed on
     * the stepping-by-one branch.
     */
    private static int mask = -1674338489;

    /**
     * Starts at 1 and is rewritten inside the decode loop on every iteration.
     */
    private static int flowSeed = 1;

    /**
     * arg5 supplies the input chars, arg4 the key array and arg1 the seed array. arg3 and arg2
     * alter copies of the seed and key before any char is produced, and the result has the same
     * length as arg5.
     */
    private static String decode(String arg1, int arg2, char arg3, String arg4, String arg5) {
        Object source = arg5;
        Object keySource = arg4;
        Object seedSource = arg1;
        // The array conversion happens only for a non-null string. Otherwise source keeps the
        // original reference.
        if ((arg5 != null ? 33 : 40) == 33) {
            int next = flowSeed + 99;
            flowState = next % 128;
            if (next % 2 != 0) {
                source = arg5.toCharArray();
                ((TermsAndConditions) null).superHashCode();
            } else {
                source = arg5.toCharArray();
            }
        }
        char[] arr = (char[]) source;
        int i5 = 0;
        // As with arg5, the key string is turned into an array only when it is non-null.
        char[] arr2 = (char[]) ((arg4 != null ? 0 : 1) == 0 ? arg4.toCharArray() : keySource);
        if ((arg1 != null ? 7 : 85) == 7) {
            int next = flowSeed + 79;
            flowState = next % 128;
            if ((next % 2 != 0 ? 42 : 0) != 0) {
                seedSource = arg1.toCharArray();
                int unused = 22 / 0;
            } else {
                seedSource = arg1.toCharArray();
            }
        }
        // Both arrays are cloned before the in-place tweaks on the next two lines.
        char[] arr3 = (char[]) ((char[]) seedSource).clone();
        arr2 = (char[]) arr2.clone();
        arr3[0] ^= arg3;
        arr2[2] += arg2;
        int length = arr.length;
        char[] arr4 = new char[length];
        // The loop reads flowState but writes only flowSeed, so the branch chosen here stays the
        // same for every iteration of one call. Example at i5 = 6: the even branch XORs with
        // arr3[0] (6 >>> 3 << 3) and then skips to 9, leaving chars 7 and 8 as zero. The odd
        // branch XORs with arr3[1] ((6 + 3) % 4) and moves to 7.
        while (i5 < length) {
            int next = flowState + 93;
            flowSeed = next % 128;
            if (next % 2 == 0) {
                // The mix runs before arr3 is read, so each output char sees the seed and key
                // state for its own index.
                ArrayCipher.mix(arr3, arr2, i5);
                arr4[i5] = (char) (int) ((long) (arr[i5] ^ arr3[i5 >>> 3 << 3]) & mask);
                i5 += 3;
                continue;
            }
            ArrayCipher.mix(arr3, arr2, i5);
            arr4[i5] = (char) (int) ((long) (arr[i5] ^ arr3[(i5 + 3) % 4]) ^ mask);
            i5++;
        }
        return new String(arr4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(decode("", -762356628, (char) 37544, "", "").intern());
        alertDialog.setMessage(decode("", 881840477, (char) 1507, "", "").intern());


        // The final local lets both anonymous listeners reach the activity.
        final TermsAndConditions activity = this;

        alertDialog.setButton(decode("", 0, (char) 42953, "", "").intern(),
                new DialogInterface.OnClickListener() {
                    private static int charBase = -509359033;
                    private static int lengthBase = 73;
                    private static int indexBase = -451326013;
                    private static int flowSeed = 1;
                    private static int flowState;
                    private static byte[] data = {};

                    // Each output char after the first adds (byte)(data[pos] + addend) ^ xorKey to
                    // the previous char, so the bytes act as deltas read backward from the end of
                    // the string's slice.
                    private static String decodeBytes(int lengthArg, byte xorKey, short addend, int firstChar,
                            int start) {
                        StringBuilder builder = new StringBuilder();
                        // With the calls below, -74 + 73 = -1, which selects the branch that reads
                        // the length from data.
                        int length = lengthArg + lengthBase;
                        int lengthFromData;
                        if ((length == -1 ? 1 : 0) != 0) {
                            lengthFromData = 1;
                        } else {
                            int next = flowSeed + 49;
                            flowState = next % 128;
                            int parity = next % 2;
                            lengthFromData = 0;
                        }
                        if (lengthFromData != 0) {
                            int next = flowSeed + 95;
                            flowState = next % 128;
                            int parity = next % 2;
                            if (data != null) {
                                int following = flowState + 111;
                                flowSeed = following % 128;
                                int followingParity = following % 2;
                                // With start 451326013 and indexBase -451326013, the index is 0.
                                length = (byte) (data[indexBase + start] + lengthBase);
                            } else {
                                length = (short) (((short[]) null)[indexBase + start] + lengthBase);
                            }
                        }
                        // A length of zero or less yields an empty string.
                        if (length > 0) {
                            // pos starts at the last delta byte of this string's slice and moves
                            // backward. extra may shift it forward by one, depending on the
                            // counter's parity.
                            int base = start + length - 2 + indexBase;
                            int extra;
                            if (lengthFromData != 0) {
                                int next = flowSeed + 43;
                                flowState = next % 128;
                                if ((next % 2 != 0 ? 1 : 0) == 0) {
                                    extra = 1;
                                } else {
                                    extra = 0;
                                }
                            } else {
                                extra = 0;
                            }
                            int pos = base + extra;
                            // The first char comes only from firstChar + charBase. No data byte is
                            // consumed for it.
                            char current = (char) (firstChar + charBase);
                            builder.append(current);
                            for (int n = 1; n < length; n++) {
                                int next = flowState + 17;
                                flowSeed = next % 128;
                                int prev;
                                if (next % 2 == 0) {
                                    byte[] bytes = data;
                                    int unused = 83 / 0;
                                    if ((bytes != null ? 1 : 0) != 0) {
                                        current += (byte) (data[pos] + addend) ^ xorKey;
                                        pos--;
                                    } else {
                                        prev = pos - 1;
                                        current += (short) (((short[]) null)[pos] + addend) ^ xorKey;
                                        pos = prev;
                                    }
                                } else if ((data != null ? 0 : 1) == 0) {
                                    current += (byte) (data[pos] + addend) ^ xorKey;
                                    pos--;
                                } else {
                                    prev = pos - 1;
                                    current += (short) (((short[]) null)[pos] + addend) ^ xorKey;
                                    pos = prev;
                                }
                                builder.append(current);
                            }
                        }
                        return builder.toString();
                    }

                    @Override
                    public final void onClick(
                            DialogInterface arg0, int arg1) {
                        int next = flowSeed + 105;
                        flowState = next % 128;
                        int parity = next % 2;
                        // store the refusal and clear the mobility service flag
                        SharedPreferences settings = activity.getSharedPreferences(
                                decodeBytes(-74, (byte) 1, (short) 62, 509359098,
                                        451326013).intern(), 0);
                        // commit() writes synchronously, so the stored false is on disk before
                        // finish() runs.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(decodeBytes(-74, (byte) -121, (short) -59,
                                509359103, 451326019).intern(), false);
                        editor.commit();
                        // The in-memory flag is cleared alongside the stored preference.
                        MobilityService.termsAccepted = false;
                        activity.finish();
                        int after = flowSeed + 93;
                        flowState = after % 128;
                        int afterParity = after % 2;
                    }
                });
        // setButton2 assigns the second, negative button.
        alertDialog.setButton2(decode("", 730809480, (char) 0, "", "").intern(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(
                            DialogInterface arg0, int arg1) {
                        // only close this screen
                        activity.finish();
                    }
                });
        // After show(), the counter update decides the exit: when flowSeed + 95 is even, the
        // method returns here.
        alertDialog.show();
        int next = TermsAndConditions.flowSeed + 95;
        flowState = next % 128;
        if ((next % 2 != 0 ? 44 : 1) != 44) {
            return;
        }
        ((TermsAndConditions) null).superHashCode();
    }

    /**
     * Gives a private handle to the inherited hashCode.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
