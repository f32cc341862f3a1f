/*
 * Forwards throwables to one registered ICaughtExceptionHandler on a background HandlerThread.
 * setCaughtExceptionHandler stores the handler and, on its first call, starts the thread. Once
 * that thread's looper is prepared, it builds a Handler with the shared callback and publishes it
 * through setHandler. handleException wraps a throwable in a Message and sends it to that Handler,
 * so the registered handler runs on the background thread rather than on the caller's. All state
 * is static, and counter and lastState are rewritten mod 128 by nearly every method, with their
 * parity picking branches.
 */
package com.selrotor.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import strings.cipher.IntDivider;

public class CaughtExceptionManager {
    /**
     * The single receiver for forwarded throwables. It is null until setCaughtExceptionHandler
     * runs, and while it is null handleException returns without sending anything.
     */
    private static ICaughtExceptionHandler exceptionHandler;
    /**
     * Set by initKeys in the static block and passed to IntDivider.decryptPair in decode in the
     * order C, D, B, A.
     */
    private static char decryptKeyA;
    private static char decryptKeyB;
    private static char decryptKeyC;
    private static char decryptKeyD;
    /**
     * Created and started at most once, by the first setCaughtExceptionHandler call; its looper
     * backs handler.
     */
    private static HandlerThread handlerThread;
    /**
     * Stays null until the thread's onLooperPrepared calls setHandler, so a throwable passed in
     * before then is not queued.
     */
    private static Handler handler;

    // Control-flow state; its parity decides which branch the methods take.
    private static int counter = 1;

    /**
     * Runs on the background thread. A message with non-null obj is cast to Throwable and passed
     * to the registered handler, and true marks it consumed; a message with null obj returns
     * false.
     */
    private static Handler.Callback callback;

    static {
        // The keys must be set before any decode call.
        initKeys();

        callback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                if (msg.obj != null) {
                    Throwable ex = (Throwable) msg.obj;
                    CaughtExceptionManager.getExceptionHandler().handleException(ex);
                    return true;
                }
                return false;
            }
        };
        int i = counter;
        // Seeds lastState from counter: with counter at 1, lastState becomes (1 + 3) % 128 = 4.
        lastState = (i + 3) % 128;
        int i2 = i % 2;
    }

    private static int lastState;

    public static HandlerThread getHandlerThread() {
        int state = lastState;
        counter = (state + 19) % 128;
        HandlerThread handlerThread2 = handlerThread;
        int i2 = state + 53;
        counter = i2 % 128;
        if (i2 % 2 != 0) {
            return handlerThread2;
        }
        throw new NullPointerException();
    }

    public static Handler.Callback getCallback() {
        int state = lastState;
        int i = state + 1;
        counter = i % 128;
        if (i % 2 != 0) {
            Handler.Callback callback2 = callback;
            state += 85;
            counter = state % 128;
            if (state % 2 != 0) {
                return callback2;
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    /**
     * Synchronized on the class together with setCaughtExceptionHandler, so exceptionHandler is
     * not replaced partway through a send.
     */
    public static synchronized void handleException(Throwable ex) {
        int i = lastState + 103;
        int state = i % 128;
        counter = state;
        if (i % 2 == 0) {
            throw new ArithmeticException();
        }
        if (exceptionHandler == null) {
            int i2 = counter + 53;
            lastState = i2 % 128;
            return;
        }
        if (handler != null) {
            state += 33;
            lastState = state % 128;
            try {
                // Message.obtain takes a message from the shared pool, and the throwable travels
                // in obj, which the callback checks for null.
                Message msg = Message.obtain();
                msg.obj = ex;
                handler.sendMessage(msg);
                if (state % 2 != 0) {
                    throw new NullPointerException();
                }
                return;
            } catch (Throwable th) {
                decode("").intern();
            }
        }
        int i3 = counter + 53;
        lastState = i3 % 128;
    }

    /**
     * Processes the input two chars at a time and decrypts each pair in place with the four keys.
     * The input length must be even, because d[i + 1] is read for every even i.
     */
    private static String decode(String hexoHoxader) {
        char[] d = null;
        if (hexoHoxader != null) {
            int i0 = lastState + 5;
            counter = i0 % 128;
            d = hexoHoxader.toCharArray();
        }
        char[] v = new char[d.length];
        char[] buf = new char[2];
        int i = 0;
        while (i < d.length) {
            int i3 = lastState + 119;
            counter = i3 % 128;
            buf[0] = d[i];
            buf[1] = d[i + 1];
            IntDivider.decryptPair(buf, decryptKeyC, decryptKeyD, decryptKeyB, decryptKeyA);
            v[i] = buf[0];
            v[i + 1] = buf[1];
            i += 2;
            int i4 = lastState + 73;
            counter = i4 % 128;
        }
        // The first decoded char holds the length of the string.
        return new String(v, 1, v[0]);
    }

    public static ICaughtExceptionHandler getExceptionHandler() {
        int i = counter + 65;
        lastState = i % 128;
        if (i % 2 == 0) {
            return exceptionHandler;
        }
        throw new NullPointerException();
    }

    public static synchronized void setCaughtExceptionHandler(ICaughtExceptionHandler exHandler) {
        int i = lastState + 35;
        counter = i % 128;
        if (handlerThread == null) {
            // onLooperPrepared runs on the new thread before its loop starts, so the Handler is
            // bound to that thread's own looper.
            handlerThread = new HandlerThread(decode("").intern()) {
                @Override
                public final void onLooperPrepared() {
                    super.onLooperPrepared();
                    CaughtExceptionManager.setHandler(new Handler(CaughtExceptionManager.getHandlerThread().getLooper(), CaughtExceptionManager.getCallback()));
                }
            };
            // Later calls skip this block and only replace exceptionHandler.
            handlerThread.start();
        }
        exceptionHandler = exHandler;
        int i3 = counter + 105;
        lastState = i3 % 128;
    }

    /**
     * Publishes the Handler built on the background thread. It is not synchronized, so
     * handleException sees null until this runs.
     */
    public static Handler setHandler(Handler h) {
        int i = counter + 1;
        lastState = i % 128;
        handler = h;
        if (i % 2 == 0) {
            return h;
        }
        throw new NullPointerException();
    }

    /**
     * Public and idempotent: calling it again assigns the same four values.
     */
    public static void initKeys() {
        decryptKeyB = 44882;
        decryptKeyA = 20686;
        decryptKeyD = 5602;
        decryptKeyC = 15436;
    }
}
