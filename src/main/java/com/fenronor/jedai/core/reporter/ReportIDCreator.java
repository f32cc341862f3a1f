package com.fenronor.jedai.core.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;

import com.fenronor.jedai.core.internal.DeviceProperties;
import com.fenronor.jedai.core.internal.GridCipher;
import com.fenronor.jedai.core.internal.PreferencesProvider;

import java.util.UUID;

public class ReportIDCreator {
    private static final String PREFS_NAME = "ReportIDs";
    private static final String UNIQUE_USER_ID_SP_KEY = "UniqueUserId";
    private static int lastState;
    private static int state = 1;

    private static char alphabetOffset = '\u0004';
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private final DeviceProperties mDeviceProperties;

    private static char[] alphabet = {};

    public ReportIDCreator(Context context, PreferencesProvider preferencesProvider, DeviceProperties deviceProperties) {
        this.mContext = context;
        this.mPreferences = preferencesProvider.getSharedPreferences(this.mContext,
                decodeString((byte) 66, "", 9).intern());
        this.mDeviceProperties = deviceProperties;
    }

    // Decodes an encoded string constant pair by pair against the alphabet grid.
    private static String decodeString(byte key, String data, int length) {
        int x;
        int y;
        char[] chars = null;
        if (data != null) {
            int i = state + 123;
            lastState = i % 128;
            chars = data.toCharArray();
        }
        char[] used_alphabet = alphabet;
        char used_offset = alphabetOffset;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - key);
        }
        if (length > 1) {
            int i3 = state + 69;
            lastState = i3 % 128;
            for (int j = 0; j < length; j += 2) {
                char first = chars[j];
                char second = chars[j + 1];
                if (first == second) {
                    result[j] = (char) (first - key);
                    result[j + 1] = (char) (second - key);
                } else {
                    int firstRow = GridCipher.rowOf(first, used_offset);
                    int firstColumn = GridCipher.columnOf(first, used_offset);
                    int secondRow = GridCipher.rowOf(second, used_offset);
                    int secondColumn = GridCipher.columnOf(second, used_offset);
                    int i4;
                    if (firstColumn != secondColumn) {
                        if (firstRow == secondRow) {
                            x = GridCipher.shift(firstColumn, used_offset);
                            y = GridCipher.shift(secondColumn, used_offset);
                            result[j] = used_alphabet[GridCipher.cellIndex(firstRow, x, used_offset)];
                            result[j + 1] = used_alphabet[GridCipher.cellIndex(secondRow, y, used_offset)];
                            continue;
                        }
                        result[j] = used_alphabet[GridCipher.cellIndex(firstRow, secondColumn, used_offset)];
                        result[j + 1] = used_alphabet[GridCipher.cellIndex(secondRow, firstColumn, used_offset)];
                        i4 = state + 109;
                    } else {
                        x = GridCipher.cellIndex(GridCipher.shift(firstRow, used_offset), firstColumn, used_offset);
                        y = GridCipher.cellIndex(GridCipher.shift(secondRow, used_offset), secondColumn, used_offset);
                        result[j] = used_alphabet[x];
                        result[j + 1] = used_alphabet[y];
                        i4 = state + 101;
                    }
                    lastState = i4 % 128;
                }
            }
        }
        return new String(result);
    }

    @NonNull
    public String createReportId(String preferenceKey) {
        int i = state + 109;
        lastState = i % 128;
        String reportId = this.mPreferences.getString(preferenceKey, null);
        if (reportId == null) {
            int i2 = state + 97;
            lastState = i2 % 128;
            if (i2 % 2 == 0) {
                reportId = UUID.randomUUID().toString();
                this.mPreferences.edit().putString(preferenceKey, reportId).apply();
            } else {
                reportId = UUID.randomUUID().toString();
                this.mPreferences.edit().putString(preferenceKey, reportId).apply();
                ((ReportIDCreator) null).hashCode();
            }
        }
        return reportId;
    }

    @NonNull
    public String getUniqueUserId() {
        int i = lastState + 113;
        state = i % 128;
        String createReportId;
        if (i % 2 == 0) {
            createReportId = createReportId(decodeString((byte) 28, "", 14).intern());
        } else {
            createReportId = createReportId(decodeString((byte) 122, "", 12).intern());
        }

        return createReportId;
    }

    public String getUserAID() {
        int i = state + 125;
        lastState = i % 128;
        String userAid = this.mDeviceProperties.getUserAid(this.mContext);
        int i3 = state + 81;
        lastState = i3 % 128;
        if (i3 % 2 != 0) {
            ((ReportIDCreator) null).hashCode();
            return userAid;
        }
        return userAid;
    }
}
