package com.selrotor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.Utility;

import support.text.codec.table.StringUtils;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reports SDK status and state to the user.
 */
public final class SdkStatusReporter {

    private static final ILogger logger;
    private static Pattern valuePattern;

    private static int[][] ignoredExceptionHashes;

    static {
        // The string table has to be ready before any encoded string is read.
        initStringTable();
        logger = new Logger();
        valuePattern = Pattern.compile(decryptString(8, '\0', 726).intern());
        ignoredExceptionHashes = new int[][] {
                {SerializeException.class.getName().hashCode(), InvalidClassException.class.getName().hashCode()},
                {SerializeException.class.getName().hashCode(), ClassNotFoundException.class.getName().hashCode(), ClassNotFoundException.class.getName().hashCode()}
        };
    }

    /**
     * Checks whether the current thread is the main thread.
     * @return true if on the main thread.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Logs the SDK status and stores the resulting access flag.
     */
    public static void reportSdkStatus(Context context, String value) {
        try {
            Context applicationContext = context.getApplicationContext();
            Object applicationName;
            try {
                applicationName = Class.forName(decryptString(23, '\ua2bf', 6).intern())
                        .getMethod(decryptString(14, '\uc123', 192).intern())
                        .invoke(applicationContext);
            } catch (Throwable e) {
                // Rethrow the exception raised by the invoked method itself.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            String protocolVersion = GeneratedProtocolConstants.getProtocolVersion();
            String sdkVersion = GeneratedProtocolConstants.getSdkVersion();

            logger.user(String.format(
                    decryptString(16, '\0', 289).intern(),
                    applicationName, protocolVersion, sdkVersion));

            if (isMetaDataValid(context)) {
                logger.user(decryptString(35, '\u6fc6', 305).intern());
            }

            boolean isAllowed = true;

            if (value == null || !valuePattern.matcher(value).matches()) {
                logger.user(decryptString(45, '\u2bf3', 340).intern());
                isAllowed = false;
            }

            if (!EnvironmentGuard.isRestricted(context)) {
                // Result unused.
                decryptString(69, '\ub3ba', 385).intern();
            }

            if (!EnvironmentGuard.hasAccess(context)) {
                // Result unused.
                decryptString(82, '\0', 454).intern();
            }

            if (!EnvironmentGuard.isAllowed(context)) {
                logger.user(decryptString(68, '\uc782', 536).intern());
                isAllowed = false;
            }

            if (!isAllowed) {
                logger.user(decryptString(44, '\u67d5', 604).intern());
            } else {
                logger.user(decryptString(9, '\u9058', 648).intern());
            }

            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            deviceInfo.applyValue(decryptString(4, '\u18a2', 657).intern(), isAllowed);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Determines whether a service of the given type is among the running services.
     * @param context The context used to look up the activity manager
     * @param serviceType The service class to look for
     * @return {@code true} if the service is running; {@code false} otherwise
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceType) {
        try {
            String lookupName = decryptString(8, '\uc96e', 661).intern();
            Object mgr;
            try {
                mgr = Class.forName(decryptString(23, '\ua2bf', 6).intern())
                        .getMethod(decryptString(16, '\u2fae', 669).intern(), String.class)
                        .invoke(context, lookupName);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            ActivityManager mgr1 = (ActivityManager) mgr;
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = mgr1.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : runningServiceInfos) {
                String name = serviceType.getName();
                ComponentName service = info.service;
                Object className;
                try {
                    className = Class.forName(decryptString(29, '\ufe41', 685).intern())
                            .getMethod(decryptString(12, '\u39b1', 714).intern())
                            .invoke(service);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                if (name.equals(className)) {
                    return true;
                }
            }
        }
        catch (Throwable e) {
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
        }
        return false;
    }

    /**
     * Finds the application metadata string value for the given key.
     * @param context The context to use
     * @param key The key to find
     * @param defaultValue The default to use if the value is not found
     * @return The metadata string value or the default value
     */
    private static String readMetaDataString(Context context, String key, String defaultValue) {
        try {
            String value = defaultValue;
            try {
                PackageManager pm;
                try {
                    pm = (PackageManager) Class.forName(decryptString(23, '\ua2bf', 6).intern())
                            .getMethod(decryptString(17, '\ua7b5', 29).intern())
                            .invoke(context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                String packageName;
                try {
                    packageName = (String) Class.forName(decryptString(23, '\ua2bf', 6).intern())
                            .getMethod(decryptString(14, '\uc123', 192).intern())
                            .invoke(context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                if (ai.metaData != null) {
                    if (ai.metaData.containsKey(key)) {
                        Object obj = ai.metaData.get(key);
                        if (obj != null) {
                            value = obj.toString();
                        }
                    }
                }
            } catch (Exception ae) {
                // Result unused.
                decryptString(61, '\u2480', 206).intern();
            }
            return value;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static int maxOf(int[] a) throws IllegalArgumentException {
        if (a.length == 0) {
            throw new IllegalArgumentException();
        } else {
            int max = a[0];
            for (int i = 1; i < a.length; i++) {
                max = Math.max(max, a[i]);
            }
            return max;
        }
    }

    /**
     * Reads a value from the application metadata and checks it against the value pattern.
     * @param context The application context
     * @return The value, or the fallback string if it does not match the pattern.
     */
    public static String getCheckedMetaDataValue(Context context) {
        String value = readMetaDataString(context, decryptString(7, '\0', 267).intern(), decryptString(2, '\ue7c1', 274).intern());
        if (value == null || !valuePattern.matcher(value).matches()) {
            CaughtExceptionManager.handleException(new UnknownError(decryptString(13, '\u4a1d', 276).intern()));
            value = decryptString(2, '\ue7c1', 274).intern();
        }

        return value;
    }

    private static boolean isPackageInstalled(Context context) {
        try {
            final String packageName = String.format(decryptString(6, '\0', 0).intern(), DeviceInfo.getFlavorName().toLowerCase());

            Object packageManager;
            try {
                packageManager = Class.forName(decryptString(23, '\ua2bf', 6).intern())
                        .getMethod(decryptString(17, '\ua7b5', 29).intern())
                        .invoke(context);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            Object packageInfo;
            try {
                packageInfo = Class.forName(decryptString(33, '\u039f', 46).intern())
                        .getMethod(decryptString(14, '\0', 79).intern(), String.class, int.class)
                        .invoke(packageManager, packageName, 0);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            return packageInfo != null;
        } catch (Throwable e) {
            if (e instanceof PackageManager.NameNotFoundException) {
                return false;
            }
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
            return false;
        }
    }

    /**
     * Tests whether the class names of the exception and its causes, in order, match one of the
     * listed hash chains.
     * @param toCheck The exception to test
     * @return {@code true} if the exception should be ignored; {@code false} otherwise
     */
    public static boolean isIgnoredException(final Exception toCheck) {
        Throwable e = toCheck;
        List<Integer> classNames = new ArrayList<Integer>();
        do {
            classNames.add(e.getClass().getName().hashCode());

        } while ((e = e.getCause()) != null);

        boolean ignore = false;
        for (int[] ifh : ignoredExceptionHashes) {
            if (ifh.length == classNames.size()) {
                ignore = true;
                for (int i = 0; i < ifh.length; i++) {
                    if (ifh[i] != classNames.get(i)) {
                        ignore = false;
                        break;
                    }
                }
            }
        }
        return ignore;
    }

    /**
     * Checks the application meta-data against the device identity, falling back to the package check.
     * @param context The application context
     * @return true If a matching meta-data entry was found or the package check succeeds
     */
    public static boolean isMetaDataValid(Context context) {
        boolean installSucceeded = false;

        final Bundle metaData = Utility.getApplicationMetaData(context);

        if (metaData != null) {

            final Set<String> keys = metaData.keySet();
            if (keys != null)
            {
                final int uniquePhoneIdentity = Utility.getUniquePhoneIdentity();
                // Results unused.
                decryptString(39, '\ube77', 93).intern();
                String.valueOf(uniquePhoneIdentity);
                for (String key : keys) {
                    if( key.startsWith(decryptString(14, '\0', 132).intern())
                        && metaData.getInt(key) == uniquePhoneIdentity) {
                        // Result unused.
                        decryptString(46, '\u95a0', 146).intern();
                        installSucceeded = true;
                        break;
                    }
                }
            }
        }

        if (!installSucceeded) {
            installSucceeded = isPackageInstalled(context);
        }
        return installSucceeded;
    }

    private static long xorKey;
    private static char[] stringTable;

    private static String decryptString(int length, char key, int offset) {
        char[] cArray = new char[length];
        for (int index = 0; index < length; index++) {
            cArray[index] = (char) (stringTable[offset + index] ^ index * xorKey ^ key);
        }
        return new String(cArray);
    }

    public static void initStringTable() {
        xorKey = -5082698778030833701L;
        char[] cArray = new char[734];
        StringUtils.decode("",
                "ISO-8859-1", cArray, 0, 734);
        stringTable = cArray;
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
