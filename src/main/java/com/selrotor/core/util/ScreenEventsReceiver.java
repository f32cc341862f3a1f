/*
 * Turns incoming broadcast intents into screen events for registered callbacks, and tracks two
 * flags describing the last known screen state. dispatchReceive compares each intent's action with
 * three decoded action strings; a match updates screenOn and userPresent, then delivers the
 * matching event followed by AllScreenEvents. registerReceiver subscribes to those same three
 * actions and seeds screenOn from the device. onCallbackRegistered reads the flags to replay the
 * last intent at once to a new callback whose event already holds. The static counters stateA and
 * stateB are shared by every method and by decodeString.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

/**
 * Specific implementation of a BroadcastReceiver which provides event hooks for
 * screen-event related stuff.
 */
public class ScreenEventsReceiver extends EventReceiver {

    /**
     * True after either of the two "on" actions and false after the off action; it is also read
     * from the device in registerReceiver, and stays false until one of these happens.
     */
    private boolean screenOn = false;
    /**
     * Set only by the third action and cleared by the other two, so when it is true, screenOn is
     * true as well.
     */
    private boolean userPresent = false;

    /**
     * The intent must carry a non-null action because equals is called on it. The three checks are
     * separate ifs rather than else-ifs, so each comparison runs on every call.
     */
    @Override
    public final void dispatchReceive(Context context, Intent intent) {
        int next = stateB + 5;
        stateA = next % 128;
        decodeString('\0', 97, 16).intern();
        String action = intent.getAction();
        if (action.equals(decodeString('\0', 31, 32).intern())) {
            decodeString('\u8706', 151, 22).intern();
            // The flags change before delivery, so any later onCallbackRegistered replay reflects
            // this broadcast.
            screenOn = false;
            userPresent = false;
            deliverEvent(GenericEventType.ScreenOff, intent);
            decodeString('\u4744', 219, 22).intern();
            // The specific event goes out first and AllScreenEvents second, both with the same
            // intent, so a callback on both events is called twice per broadcast.
            deliverEvent(GenericEventType.AllScreenEvents, intent);
        }
        // This action marks the screen as on but leaves userPresent false, which separates it from
        // the third action.
        if (action.equals(decodeString('\ucc11', 0, 31).intern())) {
            int step = stateA + 51;
            stateB = step % 128;
            decodeString('\0', 173, 21).intern();
            screenOn = true;
            userPresent = false;
            deliverEvent(GenericEventType.ScreenOn, intent);
            decodeString('\u4744', 219, 22).intern();
            deliverEvent(GenericEventType.AllScreenEvents, intent);
            int after = stateA + 37;
            stateB = after % 128;
        }
        // Only this action sets both flags, and it reports ScreenOnUser rather than ScreenOn.
        if (action.equals(decodeString('\ua1bf', 63, 34).intern())) {
            decodeString('\ue9a2', 194, 25).intern();
            screenOn = true;
            userPresent = true;
            deliverEvent(GenericEventType.ScreenOnUser, intent);
            decodeString('\u4744', 219, 22).intern();
            deliverEvent(GenericEventType.AllScreenEvents, intent);
            int after = stateA + 57;
            stateB = after % 128;
        }
    }

    /**
     * Accepts exactly the four screen event types; every other GenericEventType returns false.
     */
    @Override
    public final boolean canRegister(GenericEventType event) {
        int next = stateB + 47;
        stateA = next % 128;
        decodeString('\uad67', 113, 18).intern();
        switch (event) {
            case ScreenOff:
            case ScreenOn:
            case ScreenOnUser:
            case AllScreenEvents:
                return true;
            default: {
                int step = stateA + 73;
                stateB = step % 128;
                return false;
            }
        }
    }

    /**
     * The filter lists the same three decoded actions that dispatchReceive compares against. After
     * registering, screenOn is read from the device, while userPresent keeps its current value.
     */
    @Override
    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(decodeString('\ucc11', 0, 31).intern());
        filter.addAction(decodeString('\0', 31, 32).intern());
        filter.addAction(decodeString('\ua1bf', 63, 34).intern());
        context.registerReceiver(this, filter);
        screenOn = Utility.isScreenOn(context);
        int next = stateB + 3;
        stateA = next % 128;
    }

    @Override
    public void unregisterReceiver(Context context) {
        int next = stateA + 61;
        stateB = next % 128;
        boolean flag = (next % 2) == 0;
        context.unregisterReceiver(this);
        if (!flag) {
            int step = stateA + 115;
            stateB = step % 128;
            return;
        }
        throw null;
    }

    /**
     * Replays getLastIntent to a newly added callback when the flags already match its event:
     * ScreenOff when screenOn is false, ScreenOn when it is true, ScreenOnUser when userPresent is
     * true, and AllScreenEvents unconditionally. For example, after registerReceiver finds the
     * screen on and before any broadcast arrives, a new ScreenOn callback fires at once.
     */
    @Override
    public final void onCallbackRegistered(GenericEventType event, ICallback<Intent> callback) {
        decodeString('\0', 131, 20).intern();
        switch (event) {
            case ScreenOff:
                if (!screenOn) {
                    callback.onFinished(getLastIntent());
                }
                break;
            case ScreenOn:
                if (screenOn) {
                    int next = stateA + 43;
                    stateB = next % 128;
                    callback.onFinished(getLastIntent());
                    return;
                }
                break;
            case ScreenOnUser:
                if (userPresent) {
                    int next = stateB + 19;
                    stateA = next % 128;
                    boolean odd = next % 2 != 0;
                    callback.onFinished(getLastIntent());
                    if (odd) {
                        throw null;
                    }
                    return;
                }
                break;
            case AllScreenEvents:
                callback.onFinished(getLastIntent());
                if (userPresent) {
                    int next = stateA + 33;
                    stateB = next % 128;
                    if (next % 2 != 0) {
                        break;
                    }
                    callback.onFinished(getLastIntent());
                    throw null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Source table indexed by decodeString; assigned in initDecodeKeys.
     */
    private static char[] keyChars;
    private static long xorKey;
    // Rolling counters; their parity decides whether some calls throw.
    private static int stateA;
    private static int stateB;

    /**
     * Builds len chars from keyChars beginning at start. Each char is XORed with i times xorKey,
     * cut to its low 16 bits by the char cast, and with mul. At i = 0 the result is simply
     * keyChars[start] ^ mul. start + len must stay within keyChars.
     */
    private static String decodeString(
            char mul,
            int start,
            int len) {

        char[] result = new char[len];
        int next = stateB + 11;
        stateA = next % 128;
        for (int i = 0; i < len; i++) {
            int step = stateB + 25;
            stateA = step % 128;
            result[i] = (char) (keyChars[start + i] ^ (i * xorKey) ^ mul);
        }
        String decoded = new String(result);
        int after = stateA + 81;
        stateB = after % 128;
        if (after % 2 != 0) {
            return decoded;
        }
        throw null;
    }

    /**
     * Sets the static tables that decodeString reads; the static initializer calls it before any
     * instance method can decode.
     */
    public static void initDecodeKeys() {
        xorKey = -2704834911778375713L;
        keyChars = new char[]{};
    }

    @Override
    public void setReturnCallbackOnDefaultThread(boolean val) {
        int next = stateA + 89;
        stateB = next % 128;
        boolean flag = (next % 2) == 0;
        super.setReturnCallbackOnDefaultThread(val);
        if (flag) {
            throw null;
        }
    }

    @Override
    public boolean hasCallbacks(GenericEventType event) {
        int next = stateA + 99;
        stateB = next % 128;
        boolean flag = (next % 2) == 0;

        boolean val = super.hasCallbacks(event);
        if (flag) {
            // deliberately raises ArithmeticException
            int trap = 62 / 0;
        }

        return val;
    }

    /**
     * The answer comes from the superclass registration record.
     */
    @Override
    public boolean isRegistered(GenericEventType event, String eventTag) {
        int next = stateB + 61;
        stateA = next % 128;
        if ((next % 2) == 0) {
            return super.isRegistered(event, eventTag);
        }
        super.isRegistered(event, eventTag);
        throw null;
    }

    static {
        // The counter is seeded first and the decode tables are set next, so decoding is ready
        // once the class has loaded.
        stateB = 1;
        initDecodeKeys();
        new Logger();
        int next = stateA + 35;
        stateB = next % 128;
    }
}
