/*
 * Answers yes/no permission-style questions about an Android context by calling methods through
 * reflection, with every reflected class and method name produced at runtime by decodeString. Most
 * public checks take the same path: fetch an object and a name from the context, pass a decoded
 * text and that name to a two-String method on the object, and compare the integer result with
 * zero. All methods share the static stateCounter and stateSelector, which many steps rewrite as
 * (other + constant) % 128. They also share the key fields set by initKeys, which decodeString
 * mixes into every output character. Exceptions from reflected calls are unwrapped to their cause
 * and rethrown through sneakyThrow, so callers can receive checked exceptions that no method
 * declares.
 */
package com.selrotor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cipher.stream.IntDivider;

import com.selrotor.core.log.Logger;
import com.selrotor.core.util.IContext;

public final class EnvironmentGuard {
    /**
     * keyLong, keyChar and keyInt are XORed into every character decodeString produces, so
     * initKeys has to run before the first decode.
     */
    private static long keyLong;
    private static char keyChar;
    private static int keyInt;
    /**
     * Starts at 1 while stateSelector starts at 0; after the first update each field holds a value
     * from 0 to 127, because every write is a sum reduced modulo 128.
     */
    private static int stateCounter = 1;
    private static int stateSelector;

    static {
        // Runs first in the static initializer, so the keys hold their fixed values before any
        // public method can reach decodeString.
        initKeys();
        new Logger();
        // With stateCounter at its initial 1, initStep is 122, and stateSelector becomes 122 % 128
        // = 122.
        int initStep = stateCounter + 121;
        stateSelector = initStep % 128;
        int initParity = initStep % 2;
    }

    /**
     * Returns false when the first reflected call on the context yields null or when a step fails
     * with a RuntimeException. It returns true only when the reflected two-String call returns 0,
     * the device is below API 21, and stateCounter + 29 is even.
     */
    public static boolean isRestricted(Context context) {
        try {
            int entryStep = stateCounter + 75;
            stateSelector = entryStep % 128;
            int entryParity = entryStep % 2;
            int missingManager;
            try {
                missingManager = Class.forName(decodeString(1600659811,
                        "",
                        "", '\0', "").intern())
                        .getMethod(decodeString(-1265158420,
                        "",
                        "", '\u84e6', "").intern(), null)
                        .invoke(context, null) == null ? 1 : 0;
            } catch (Throwable error) {
                // Method.invoke wraps whatever the target throws in an InvocationTargetException,
                // so the cause is rethrown where one exists to surface the target's own exception;
                // lookup failures have no cause and are rethrown as they are.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // missingManager is 1 exactly when the reflected call returned null; in that case the
            // labelled block is skipped entirely and the method returns false.
            if (missingManager != 1) {
                int managerStep = stateCounter + 95;
                stateSelector = managerStep % 128;
                int managerParity = managerStep % 2;
                // Any RuntimeException from a step inside this block is stored in failure and
                // breaks out to the decode after the block, which turns it into a false result.
                // Checked throwables pass the RuntimeException catches untouched and reach
                // sneakyThrow instead.
                failed: {
                    Object packageManager;
                    RuntimeException failure;
                    try {
                        packageManager = Class.forName(decodeString(1600659811,
                                "",
                                "", '\0', "").intern())
                                .getMethod(decodeString(-1265158420,
                                "",
                                "", '\u84e6', "").intern(), null)
                                .invoke(context, null);
                    } catch (Throwable error) {
                        // Only RuntimeException is caught at this level, so an unwrapped checked
                        // cause keeps propagating outward rather than ending the block.
                        try {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        } catch (RuntimeException runtimeError) {
                            failure = runtimeError;
                            break failed;
                        }
                    }
                    String permission;
                    try {
                        permission = decodeString(0,
                                "",
                                "", '\u22ea', "").intern();
                    } catch (RuntimeException runtimeError) {
                        failure = runtimeError;
                        break failed;
                    }
                    // Each reflected step alternates which shared counter it writes: here
                    // stateCounter is rebuilt from stateSelector, whereas the entry and manager
                    // steps rebuilt stateSelector from stateCounter.
                    int nameStep = stateSelector + 67;
                    stateCounter = nameStep % 128;
                    int nameParity = nameStep % 2;
                    Object packageName;
                    try {
                        packageName = Class.forName(decodeString(1600659811,
                                "",
                                "", '\0', "").intern())
                                .getMethod(decodeString(0,
                                "",
                                "", '\ua657', "").intern(), null)
                                .invoke(context, null);
                    } catch (Throwable error) {
                        try {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        } catch (RuntimeException runtimeError) {
                            failure = runtimeError;
                            break failed;
                        }
                    }
                    int checkStep = stateSelector + 113;
                    stateCounter = checkStep % 128;
                    int checkParity = checkStep % 2;
                    int intValue;
                    try {
                        // Slot 0 holds the decoded text and slot 1 the package name, matching the
                        // order of the two String parameters requested from getMethod below.
                        Object[] arguments = new Object[2];
                        arguments[1] = packageName;
                        arguments[0] = permission;
                        // The Integer cast expects the reflected method to return a boxed int; any
                        // other return type raises ClassCastException, which the catch below turns
                        // into a false result.
                        intValue = ((Integer) Class.forName(decodeString(-1929569619,
                                "",
                                "", '\0', "").intern())
                                .getMethod(decodeString(-1200039448,
                                "",
                                "", '\uc944', "").intern(),
                                String.class, String.class).invoke(packageManager, arguments)).intValue();
                    } catch (Throwable error) {
                        try {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        } catch (RuntimeException runtimeError) {
                            failure = runtimeError;
                            break failed;
                        }
                    }
                    // Only a zero result goes on to the SDK test; any other value, such as -1,
                    // falls through to return false.
                    if (intValue == 0) {
                        int fallbackMarker;
                        int sdkMarker;
                        try {
                            int sdkInt = Build.VERSION.SDK_INT;
                            fallbackMarker = 66;
                            // sdkMarker is 66 below API 21 and 92 from API 21 upward, and only the
                            // 66 case can lead to a true result.
                            sdkMarker = sdkInt < 21 ? 66 : 92;
                        } catch (RuntimeException runtimeError) {
                            failure = runtimeError;
                            break failed;
                        }
                        if (sdkMarker != 92) {
                            int tailStep = stateCounter + 29;
                            stateSelector = tailStep % 128;
                            // For example, stateCounter 11 gives tailStep 40, which is even, so 41
                            // is chosen and the result is true. stateCounter 12 gives 41, which is
                            // odd, so fallbackMarker 66 is used and the result is false.
                            return (tailStep % 2 == 0 ? 41 : fallbackMarker) == 41;
                        }
                    }
                    return false;
                }
                // Reached only through break failed; the decoded text is interned and discarded,
                // and false is returned.
                decodeString(0, "",
                        "", '\u4fa1', "").intern();
            }
            return false;
        } catch (Throwable undeclared) {
            // Lets checked throwables leave a method that declares none, unchanged and without
            // wrapping.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Unlike the other checks, this one takes the manager straight from IContext and the name from
     * its wrapped Context, and it reflects only the final two-String call. It returns true exactly
     * when that call returns 0.
     */
    public static boolean isPermissionDenied(IContext context) {
        try {
            int entryStep = stateCounter + 95;
            stateSelector = entryStep % 128;
            int entryParity = entryStep % 2;
            PackageManager packageManager = context.getPackageManager();
            String permission = decodeString(-1293178719,
                    "",
                    "", '\ud9a5', "").intern();
            String packageName = context.getContext().getPackageName();
            int checkStep = stateSelector + 83;
            stateCounter = checkStep % 128;
            int checkParity = checkStep % 2;
            int notGranted;
            try {
                Object[] arguments = new Object[2];
                arguments[1] = packageName;
                arguments[0] = permission;
                notGranted = ((Integer) Class.forName(decodeString(-1929569619,
                        "",
                        "", '\0', "").intern())
                        .getMethod(decodeString(-1200039448,
                        "",
                        "", '\uc944', "").intern(), String.class,
                        String.class).invoke(packageManager, arguments)).intValue() == 0 ? 0 : 1;
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // notGranted is 0 only for a zero result, so a result of 0 gives true and any nonzero
            // result gives false.
            return notGranted != 1;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The check runs only when stateCounter + 63 is even. For example, the initial stateCounter of
     * 1 gives 64, so the path taken is 29. An odd sum leads to the throw null below instead.
     */
    public static boolean hasAccess(Context context) {
        try {
            int entryStep = stateCounter + 63;
            stateSelector = entryStep % 128;
            if ((entryStep % 2 != 0 ? 77 : 29) == 29) {
                Object packageManager;
                try {
                    packageManager = Class.forName(decodeString(1600659811,
                            "",
                            "", '\0', "").intern())
                            .getMethod(decodeString(-1265158420,
                            "",
                            "", '\u84e6', "").intern(), null)
                            .invoke(context, null);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                String permission = decodeString(-1293178719,
                        "",
                        "", '\ud9a5', "").intern();
                Object packageName;
                try {
                    packageName = Class.forName(decodeString(1600659811,
                            "",
                            "", '\0', "").intern())
                            .getMethod(decodeString(0,
                            "",
                            "", '\ua657', "").intern(), null)
                            .invoke(context, null);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                int notGranted;
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = packageName;
                    arguments[0] = permission;
                    notGranted = ((Integer) Class.forName(decodeString(-1929569619,
                            "",
                            "", '\0', "").intern())
                            .getMethod(decodeString(-1200039448,
                            "",
                            "", '\uc944', "").intern(), String.class,
                            String.class).invoke(packageManager, arguments)).intValue() == 0 ? 0 : 1;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // A nonzero result returns false before the tail counter update; only a zero
                // result reaches true.
                if (notGranted != 0) {
                    return false;
                }
                int tailStep = stateCounter + 61;
                stateSelector = tailStep % 128;
                int tailParity = tailStep % 2;
                return true;
            }
            try {
                // throw null raises a NullPointerException, which the outer catch passes to
                // sneakyThrow, so callers on the odd branch receive that exception rather than a
                // boolean.
                throw null;
            } catch (Throwable error) {
                throw error;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Like isRestricted, this method returns false when the reflected context call yields null. It
     * decodes a different permission text and returns true exactly when the two-String call
     * returns 0.
     */
    public static boolean isAllowed(Context context) {
        try {
            int hasManager;
            try {
                hasManager = Class.forName(decodeString(1600659811,
                        "",
                        "", '\0', "").intern())
                        .getMethod(decodeString(-1265158420,
                        "",
                        "", '\u84e6', "").intern(), null)
                        .invoke(context, null) == null ? 0 : 1;
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // hasManager is the inverse of missingManager in isRestricted: 1 when the reflected
            // call returned a non-null object.
            if (hasManager != 0) {
                int managerStep = stateSelector + 117;
                stateCounter = managerStep % 128;
                int managerParity = managerStep % 2;
                Object packageManager;
                RuntimeException failure;
                try {
                    packageManager = Class.forName(decodeString(1600659811,
                            "",
                            "", '\0', "").intern())
                            .getMethod(decodeString(-1265158420,
                            "",
                            "", '\u84e6', "").intern(), null)
                            .invoke(context, null);
                } catch (Throwable error) {
                    try {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    } catch (RuntimeException runtimeError) {
                        // A RuntimeException from any step, whether fetching the manager,
                        // decoding, fetching the name or making the check, ends in the same
                        // interned decode and a false result; checked throwables go to sneakyThrow
                        // instead.
                        failure = runtimeError;
                        decodeString(0, "",
                                "", '\u4fa1', "").intern();
                        return false;
                    }
                }
                String permission;
                Object packageName;
                try {
                    // The decoding seed differs from the one in isPermissionDenied and hasAccess,
                    // so this check can decode to a different text than theirs.
                    permission = decodeString(-1049851065,
                            "",
                            "", '\ua269', "").intern();
                    try {
                        packageName = Class.forName(decodeString(1600659811,
                                "",
                                "", '\0', "").intern())
                                .getMethod(decodeString(0,
                                "",
                                "", '\ua657', "").intern(), null)
                                .invoke(context, null);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                } catch (RuntimeException runtimeError) {
                    failure = runtimeError;
                    decodeString(0, "",
                            "", '\u4fa1', "").intern();
                    return false;
                }
                int checkStep = stateSelector + 51;
                stateCounter = checkStep % 128;
                int checkParity = checkStep % 2;
                int notGranted;
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = packageName;
                    arguments[0] = permission;
                    notGranted = ((Integer) Class.forName(decodeString(-1929569619,
                            "",
                            "", '\0', "").intern())
                            .getMethod(decodeString(-1200039448,
                            "",
                            "", '\uc944', "").intern(), String.class,
                            String.class).invoke(packageManager, arguments)).intValue() == 0 ? 0 : 1;
                } catch (Throwable error) {
                    try {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    } catch (RuntimeException runtimeError) {
                        failure = runtimeError;
                        decodeString(0, "",
                                "", '\u4fa1', "").intern();
                        return false;
                    }
                }
                // notGranted is 0 only when the reflected call returned 0, so that is the only
                // true outcome on this path.
                return notGranted == 0;
            }
            // Reached only when the reflected context call returned null; the counter still
            // advances before the method returns false.
            int tailStep = stateCounter + 33;
            stateSelector = tailStep % 128;
            int tailParity = tailStep % 2;
            return false;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string with a keystream derived from the key and seed texts.
    private static String decodeString(int shift, String encoded, String keyText, char mask, String seedText) {
        // Each source defaults to its raw argument, so a null text stays null, and it is converted
        // to a char array only when it is non-null.
        Object seedSource = seedText;
        Object keySource = keyText;
        Object encodedSource = encoded;
        if (seedText != null) {
            seedSource = seedText.toCharArray();
            int seedStep = stateSelector + 49;
            stateCounter = seedStep % 128;
            int seedParity = seedStep % 2;
        }
        char[] seed = (char[]) seedSource;
        int index = 0;
        // The expression is 0 when keyText is non-null, so the conversion branch runs for every
        // non-null key text.
        if ((keyText != null ? 0 : 1) != 1) {
            int keyStep = stateSelector + 3;
            stateCounter = keyStep % 128;
            if (keyStep % 2 == 0) {
                keySource = keyText.toCharArray();
                try {
                    int trap = 32 / 0;
                } catch (Throwable error) {
                    throw error;
                }
            } else {
                keySource = keyText.toCharArray();
            }
        }
        char[] key = (char[]) keySource;
        // data holds encoded's characters when encoded is non-null; otherwise it falls back to
        // encodedSource, which is that same null.
        char[] data = (char[]) ((encoded != null ? 50 : 58) != 58 ? encoded.toCharArray() : encodedSource);
        // keyState and seedState are per-call copies, and only these copies are handed to
        // IntDivider.advance in the loop.
        char[] keyState = (char[]) key.clone();
        char[] seedState = (char[]) seed.clone();
        // mask changes the first key character and shift the third seed character, so the same
        // texts with a different mask or shift start from a different state. This needs at least
        // one key character and three seed characters.
        keyState[0] = (char) (mask ^ keyState[0]);
        // shift is cast to char, so only its low 16 bits count. For example, 1600659811 adds 8547,
        // and 0 leaves the seed character unchanged.
        seedState[2] += (char) shift;
        int length = data.length;
        char[] result = new char[length];
        // The loop runs while index < length, giving 44; the comparison then yields 10 and the
        // loop ends, so an empty data array produces an empty string.
        for (; (index < length ? 44 : 10) == 44; index++) {
            int loopStep = stateSelector + 11;
            stateCounter = loopStep % 128;
            int loopParity = loopStep % 2;
            // Called once for each output position, before that position's key character is read,
            // with the current index.
            IntDivider.advance(keyState, seedState, index);
            // Each output character is the data character XORed with keyState[(index + 3) % 4] and
            // the three static keys, then narrowed to char. For indexes 0 to 3 the key slot cycles
            // through 3, 0, 1, 2, so keyState needs at least four entries.
            result[index] = (char) (int) (data[index] ^ keyState[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(result);
    }

    /**
     * Public and idempotent: a second call writes the same fixed values again, so later decodes
     * give the same output.
     */
    public static void initKeys() {
        keyInt = 0;
        keyChar = '\0';
        keyLong = 7086134518077284904L;
    }

    /**
     * The unchecked cast to T means the compiler requires no throws clause for checked throwables.
     * The RuntimeException return type lets callers write throw sneakyThrow(x) so that branch is
     * seen to end, although the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
