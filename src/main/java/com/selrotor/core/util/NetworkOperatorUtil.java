/*
 * Reads the network operator code, the SIM operator code and the roaming flag from a
 * TelephonyManager. The manager is obtained through a reflective call on the context wrapper of an
 * IContext, and the results are bundled into a NetworkOperatorDetails. The class name, method name
 * and argument of that call come from decodeLookup. decodeLookup relies on four key chars that the
 * static initializer sets through initKeys before any lookup. On any failure, or when no manager
 * is returned, the caller gets null.
 */
package com.selrotor.core.util;

import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import app.prefs.IntDivider;

import com.selrotor.core.log.Logger;

public class NetworkOperatorUtil {
    /**
     * Key chars passed to IntDivider.decryptBlock by decodeLookup. They hold no set values until
     * initKeys runs.
     */
    private static char keyFirst;
    private static char keySecond;
    private static char keyThird;
    private static char keyFourth;
    // Rolling counters used by the opaque branch checks below.
    private static int sharedState = 0;

    private static int stateIndex = 1;

    static {
        stateIndex = 1;
        initKeys();
        new Logger();
        stateIndex = (sharedState + 5) % 128;
    }

    public static NetworkOperatorDetails getPhoneOperatorDetails(IContext context) {
        sharedState = (stateIndex + 23) % 128;
        try {
            ContextWrapper contextWrapper = context.getContext();
            String methodArgument = decodeLookup("").intern();
            Object result;
            try {
                // The looked-up method takes one String and is invoked on the context wrapper. Its
                // return value is cast to TelephonyManager below.
                result = Class.forName(decodeLookup("").intern())
                        .getMethod(decodeLookup("").intern(), String.class)
                        .invoke(contextWrapper, new Object[]{methodArgument});
            } catch (Throwable th) {
                // Reflective invoke wraps exceptions thrown by the target method, so the
                // underlying cause is rethrown when one exists. Either way, the outer catch turns
                // the failure into a null result.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // If the call returned a different type, this cast throws ClassCastException, which
            // the outer catch also turns into null.
            TelephonyManager telephonyManager = (TelephonyManager) result;
            if (telephonyManager != null) {
                String phoneOperator = telephonyManager.getNetworkOperator();
                String simOperator = telephonyManager.getSimOperator();
                boolean roaming = telephonyManager.isNetworkRoaming();
                return new NetworkOperatorDetails(phoneOperator, simOperator, roaming);
            }
        } catch (Throwable th) {
            decodeLookup("").intern();
            return null;
        }
        sharedState = (stateIndex + 11) % 128;
        try {
            decodeLookup("").intern();
            return null;
        } catch (Throwable ignored) {
        }
        decodeLookup("").intern();
        return null;
    }

    // Decodes an encrypted string constant.
    private static String decodeLookup(String str) {
        int base = stateIndex;
        sharedState = (base + 111) % 128;
        if (sharedState % 2 != 0) {
            throw null;
        }
        if (str != null) {
            sharedState = (base + 81) % 128;
        }
        char[] chars = str == null ? null : str.toCharArray();
        char[] resultChars = new char[chars.length];
        int i = 0;
        char[] pair = new char[2];
        // Decodes two chars per pass using the four key chars in a fixed order. Decoded char 0
        // holds the result length, and the text starts at index 1.
        while ((i < chars.length ? '7' : 31) == '7') {
            sharedState = (stateIndex + 15) % 128;
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            IntDivider.decryptBlock(pair, keyThird, keySecond, keyFourth, keyFirst);
            resultChars[i] = pair[0];
            resultChars[i + 1] = pair[1];
            i += 2;
            stateIndex = (sharedState + 117) % 128;
        }
        return new String(resultChars, 1, resultChars[0]);
    }

    public static void initKeys() {
        keyFourth = 14994;
        keyFirst = 29196;
        keySecond = 49734;
        keyThird = 33064;
    }

    /**
     * Plain holder for the three values read in getPhoneOperatorDetails. Its fields are public and
     * mutable.
     */
    public static final class NetworkOperatorDetails {
        public String phoneOperatorDetails;
        public String simOperatorDetails;
        public boolean isRoaming;

        public NetworkOperatorDetails(
                String phoneOperatorDetails,
                String simOperatorDetails,
                boolean isRoaming) {
            this.phoneOperatorDetails = phoneOperatorDetails;
            this.simOperatorDetails = simOperatorDetails;
            this.isRoaming = isRoaming;
        }
    }
}
