/*
 * Holds an Android ContextWrapper around the application context and an ActivityManager, and
 * exposes both plus the package manager through the IContext getters. The constructor obtains the
 * ActivityManager by calling a method reflectively on the given context. The class name, method
 * name and argument for that call come from decodeName. Reflective failures are rethrown
 * unchecked, with any wrapped cause unwrapped first.
 */
package com.selrotor.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public final class ContextHelper implements IContext {

    /**
     * decodeName multiplies this by each character index. Only the low 16 bits of each product
     * survive the cast to char.
     */
    private static long decodeKey = 3777307522805863170L;
    // Counters advanced by most methods; their parity decides the guarded branches below.
    private static int lastSequence;
    private static char[] encodedChars = {};
    private static int sequenceCounter = 1;

    private static String decodeName(char xorKey, int start, int len) {
        int next = lastSequence + 107;
        sequenceCounter = next % 128;
        final char[] result = new char[len];
        int idx = 0;
        while (idx < len) {
            next = sequenceCounter + 111;
            lastSequence = next % 128;
            // At idx 0 the product is zero, so the first character is just the stored character
            // XOR xorKey. Later positions also mix in idx * decodeKey.
            result[idx] = (char) (encodedChars[start + idx] ^ idx * decodeKey ^ xorKey);
            idx++;
        }
        String actual = new String(result);
        next = sequenceCounter + 15;
        lastSequence = next % 128;
        if (next % 2 != 0) {
            int fail = 16 / 0;
        }
        return actual;
    }

    private ActivityManager activityManager;

    private ContextWrapper contextWrapper;

    public ContextHelper(Context context) {
        // Wraps the application context derived from the argument, not the argument itself.
        this.contextWrapper = new ContextWrapper(context.getApplicationContext());
        String argument = decodeName('\u7abd', 0, 8).intern();
        Object service;
        try {
            service = Class.forName(decodeName('\uc37a', 8, 23).intern())
                    .getMethod(decodeName('\u095e', 31, 16).intern(), String.class)
                    .invoke(context, argument);
        } catch (Throwable cause) {
            Throwable cause2;
            // Reflective invocation wraps errors thrown by the target, such as
            // InvocationTargetException does. The underlying cause is rethrown when present,
            // otherwise the original throwable.
            if ((cause2 = cause.getCause()) != null) {
                throw sneakyThrow(cause2);
            }
            throw sneakyThrow(cause);
        }
        // The cast throws ClassCastException if the invoked method returns anything other than an
        // ActivityManager.
        activityManager = (ActivityManager) service;
    }

    @Override
    public final ActivityManager getActivityManager() {
        int next = sequenceCounter + 93;
        lastSequence = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        lastSequence = (sequenceCounter + 111) % 128;
        return activityManager;
    }

    @Override
    public final ContextWrapper getContext() {
        int next = lastSequence + 123;
        sequenceCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        lastSequence = (sequenceCounter + 81) % 128;
        return contextWrapper;
    }

    @Override
    public final PackageManager getPackageManager() {
        int next = lastSequence + 3;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            // Delegates on every call instead of caching, so it returns whatever the wrapped
            // context currently reports.
            return contextWrapper.getPackageManager();
        }
        contextWrapper.getPackageManager();
        throw null;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so checked exceptions escape without a throws clause.
        // Callers write "throw sneakyThrow(...)" only to satisfy the compiler's flow analysis.
        throw (T) thrown;
    }
}
