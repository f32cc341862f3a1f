package com.selrotor;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.io.ObjRequestItem;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.Utility;

import text.builder.outline.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects request payloads into one combined body.
 */
public final class RequestBuffer implements MapProvider<String, Object> {
    private final Set<String> uniqueUrls = new HashSet<String>();
    private final StringBuilder stringBuilder = new StringBuilder();
    private String currentUrl = null;

    private static long xorMultiplier;
    private static char[] charTable;
    private static int stateCounterB;
    private static int stateCounterA;
    static {
        stateCounterA = 1;
        initTables();
        new Logger();
        int selector = stateCounterB + 9;
        stateCounterA = selector % 128;
        if (selector % 2 == 0) {
            int divisionFault = 44 / 0;
        }
    }

    private static String decodeText(char xorChar, int len, int charTableOffset) {
        char[] reservePayload = new char[len];
        int payI = 0;
        while (payI < len) {
            stateCounterA = (stateCounterB + 99) % 128;
            reservePayload[payI] = (char) ((charTable[charTableOffset + payI] ^ (payI * xorMultiplier)) ^ xorChar);
            payI++;
            stateCounterB = (stateCounterA + 41) % 128;
        }
        return new String(reservePayload);
    }

    public RequestBuffer() {
        final String applicationKey = DeviceProfile.getInstance().getAppKey();
        final String packageName = DeviceProfile.getInstance().getAppPackageName();

        stringBuilder.append(decodeText('\u93de', 10, 0).intern());
        StringUtils.appendPair(decodeText('\u3069', 5, 10), stringBuilder, applicationKey);
        stringBuilder.append(decodeText('\u0000', 2, 15).intern());
        StringUtils.appendPair(decodeText('\u49a6', 11, 17), stringBuilder, packageName);
        stringBuilder.append(decodeText('\u0000', 2, 15).intern()).append(decodeText('\u0000', 6, 28).intern());
    }

    // Returns JSON data as is; otherwise decodes the Base64 part after the first five characters.
    private static String unwrapData(String data) {
        stateCounterA = (stateCounterB + 105) % 128;
        if (data.charAt(0) != '[') {
            stateCounterA = (stateCounterB + 55) % 128;
            if (data.charAt(0) != '{') {
                if (data.length() < 5) {
                    int selector = stateCounterB + 83;
                    stateCounterA = selector % 128;
                    if (selector % 2 == 0) {
                        int divisionFault = 77 / 0;
                    }
                    return null;
                }
                try {
                    String decode = Utility.unBase64(data.substring(5));
                    decodeText('\udde3', 13, 37).intern();
                    return decode;
                } catch (UnsupportedEncodingException e) {
                    decodeText('\u0000', 26, 50).intern();
                    return null;
                }
            }
        }
        return data;
    }

    public final String getUrl() {
        stateCounterA = (stateCounterB + 101) % 128;
        String url = this.currentUrl;
        stateCounterA = (stateCounterB + 91) % 128;
        if (stateCounterA % 2 == 0) {
            throw new NullPointerException();
        }
        return url;
    }

    public final boolean isNewItem(final ObjRequestItem reportRequestItem) {
        stateCounterA = (stateCounterB + 67) % 128;
        if (this.currentUrl != null) {
            stateCounterA = (stateCounterB + 115) % 128;
            if (!this.currentUrl.equals(reportRequestItem.getUrl())) {
                stateCounterB = (stateCounterA + 77) % 128;
                return false;
            }
        }
        return true;
    }

    public final boolean accept(final ObjRequestItem reportRequestItem, final String urlContract) {
        int selector = stateCounterB + 77;
        stateCounterA = selector % 128;
        if (selector % 2 == 0) {
            int divisionFault = 95 / 0;
        }
        if (this.currentUrl == null) {
            stateCounterB = (stateCounterA + 45) % 128;
            this.currentUrl = reportRequestItem.getUrl();
        }

        final String unwrappedData;
        try {
            unwrappedData = unwrapData(reportRequestItem.getData());
            if (unwrappedData == null) {
                return false;
            }
        } catch (final Throwable e) {
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
            return false;
        }

        stateCounterA = (stateCounterB + 1) % 128;

        try {
            this.stringBuilder.append(unwrappedData);
            this.stringBuilder.append(decodeText('\u887c', 1, 34).intern());
            this.uniqueUrls.add(urlContract);
            return true;
        } catch (final Throwable e) {
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
            return false;
        }
    }

    public final boolean isEmpty() {
        if (this.uniqueUrls.size() != 0) {
            return false;
        }
        stateCounterB = (stateCounterA + 21) % 128;
        stateCounterB = (stateCounterA + 23) % 128;
        return true;
    }

    public final String finish() {
        stateCounterA = (stateCounterB + 123) % 128;
        if (stateCounterA % 2 == 0) {
            int divisionFault = 42 / 0;
        }
        if (this.uniqueUrls.size() > 0) {
            stateCounterA = (stateCounterB + 3) % 128;
            // Drops the trailing separator after the last payload.
            if (stateCounterA % 2 != 0) {
                this.stringBuilder.deleteCharAt(this.stringBuilder.length() - 1);
            } else {
                this.stringBuilder.deleteCharAt(this.stringBuilder.length() >> 0);
            }
        }

        this.stringBuilder.append(decodeText('\uc80f', 2, 35).intern());
        return this.stringBuilder.toString();
    }

    @Override
    public final Map<String, Object> getMap() {
        stateCounterB = (stateCounterA + 91) % 128;
        stateCounterA = (stateCounterB + 23) % 128;
        if (stateCounterA % 2 == 0) {
            throw new NullPointerException();
        }

        return null;
    }


    public final Set<String> getUniqueUrls() {
        stateCounterB = (stateCounterA + 67) % 128;
        Set<String> urls = this.uniqueUrls;
        stateCounterB = (stateCounterA + 19) % 128;
        if (stateCounterB % 2 != 0) {
            throw new NullPointerException();
        }

        return urls;
    }

    public static void initTables(){
		xorMultiplier = -6682906325621457995L;
		charTable = 
			new char[]{};
    }
}
