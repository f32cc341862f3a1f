/*
 * Reacts to one broadcast action by updating the shared state record returned by
 * MobilityService.access$6100(). It tracks whether the device is charging, maps an integer extra
 * onto chargeState, and derives discharge rates from a level extra divided by its scale extra.
 * Charging transitions and several status values are logged through EventLogger and forwarded to
 * the service via access$3700 and access$2900. The static cursor and lastIndex fields are
 * rewritten on most paths by adding a constant and reducing modulo 128, and the parity of the new
 * value picks between alternate branches. The handler ends by passing its start time to
 * access$4100, whether or not the action matched.
 */
package fenronor.pd.service;

import fenronor.pd.internal.EventLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

final class MobilityService$3 extends BroadcastReceiver {
    /**
     * Counters shared by all instances and by decrypt; each update adds a constant to one and
     * stores the result modulo 128 in the other, so both stay in the range 0 to 127.
     */
    private static int cursor = 1;
    private static int lastIndex = 0;
    /**
     * Character table read by decrypt at offsets difference through difference plus let minus one;
     * keyMask is mixed into each entry, scaled by the entry's position.
     */
    private static char[] keyChars = new char[0];
    private static long keyMask = 6887137290752314658L;
    /**
     * Owning service, passed back to the static access$ helpers so they act on this instance.
     */
    private MobilityService service;

    MobilityService$3(MobilityService service) {
        this.service = service;
    }

    // Decodes an obfuscated string from the key table.
    private static String decrypt(int let, char ret, int difference) {
        // The parity of cursor plus 25 decides whether position 0 is filled: an even sum starts
        // the loop at 0, an odd sum starts it at 1 and leaves array[0] as the zero char.
        int counter = cursor + 25;
        lastIndex = counter % 128;
        char[] array;
        int i;
        if ((counter % 2 != 0 ? 75 : 92) != 75) {
            array = new char[let];
            i = 0;
        } else {
            array = new char[let];
            i = 1;
        }
        int step = cursor + 95;
        lastIndex = step % 128;
        // Each output char is the table entry XOR the position times keyMask XOR ret, truncated to
        // 16 bits; at position 0 the product is zero, so the char is just keyChars[difference] ^
        // ret.
        for (; i < let; i++) {
            array[i] = (char) (int) (keyChars[difference + i] ^ i * keyMask ^ ret);
        }
        return new String(array);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Captured before any work so that access$4100 at the end receives the handler's start
        // timestamp in nanoseconds.
        long startTime = System.nanoTime();
        // Only this one action is processed; any other intent skips straight to the final
        // access$4100 call.
        if (intent.getAction().equals(decrypt(37, '\0', 0).intern())) {
            // Saved before chargeState is rewritten below, so that the stateCheck block can
            // compare the old state with the new one.
            int previousState = MobilityService.access$6100().chargeState;
            // The level and scale extras default to 0 and 100, so an intent without them yields a
            // percent of 0 further down.
            int value = intent.getIntExtra(decrypt(5, '\0', 37).intern(), 0);
            int maxValue = intent.getIntExtra(decrypt(5, '\u3c35', 42).intern(), 100);
            // The charging flag comes from the service, not from the intent; comparing it with the
            // stored wasCharging is what detects a transition.
            boolean charging = MobilityService.isCharging();
            // Labeled blocks stand in for if/else: breaking notStarted falls through to the
            // stopped-charging test, while breaking changeHandled skips it.
            changeHandled: {
                notStarted: {
                    if (charging) {
                        int counter = cursor + 77;
                        lastIndex = counter % 128;
                        if (counter % 2 != 0) {
                            boolean wasCharging = MobilityService.access$6100().wasCharging;
                            int length = ((Object[]) null).length;
                            if (wasCharging) {
                                break notStarted;
                            }
                        } else if (MobilityService.access$6100().wasCharging) {
                            break notStarted;
                        }
                        // Reached only on a false-to-true change of charging: the event is logged
                        // and, unless notifyMode is 1, the service is notified with code 4.
                        EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decrypt(21, '\0', 47).intern());
                        if (MobilityService.access$6100().notifyMode != 1L) {
                            int step = lastIndex + 89;
                            cursor = step % 128;
                            MobilityService.access$3700(service, 4);
                        }
                        break changeHandled;
                    }
                }
                // Handles the true-to-false change; the branch chosen by the parity of the updated
                // cursor logs a message and, unless notifyMode is 1, sends code 4.
                if (!charging && MobilityService.access$6100().wasCharging) {
                    int counter = lastIndex + 59;
                    cursor = counter % 128;
                    if ((counter % 2 == 0 ? 36 : 45) != 36) {
                        EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decrypt(22, '\u4069', 68).intern());
                        if (MobilityService.access$6100().notifyMode != 1L) {
                            MobilityService.access$3700(service, 4);
                        }
                    } else {
                        EventLogger logger = EventLogger.getInstance();
                        ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.GENERAL;
                        Object[] objArr = new Object[1];
                        objArr[1] = decrypt(36, '\u4069', 127).intern();
                        logger.log(logType, objArr);
                        if (MobilityService.access$6100().notifyMode != 1L) {
                            MobilityService.access$3700(service, 4);
                        }
                    }
                }
            }
            // Stored only after the transition checks, so the next broadcast compares against this
            // call's value rather than the previous one.
            MobilityService.access$6100().wasCharging = charging;
            // This extra defaults to 1, which falls into the final else and sets chargeState to 4.
            int reportedState = intent.getIntExtra(decrypt(6, '\0', 90).intern(), 1);
            // Values 2 and 5 also set resetTracking, so the next drop in percent re-anchors the
            // rate baselines instead of computing rates from them.
            if (reportedState == 2) {
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decrypt(23, '\0', 96).intern());
                MobilityService.access$6100().chargeState = 0;
                MobilityService.access$6100().resetTracking = true;
                // The same string that was logged is also passed to access$2900.
                MobilityService.access$2900(service, decrypt(23, '\0', 96).intern());
            } else if (reportedState == 3) {
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decrypt(26, '\udfad', 119).intern());
                MobilityService.access$2900(service, decrypt(26, '\udfad', 119).intern());
                MobilityService.access$6100().chargeState = 1;
            } else if (reportedState == 4) {
                int counter = lastIndex + 41;
                cursor = counter % 128;
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decrypt(27, '\u9af5', 145).intern());
                MobilityService.access$2900(service, decrypt(27, '\u9af5', 145).intern());
                MobilityService.access$6100().chargeState = 2;
            } else if (reportedState == 5) {
                int counter = cursor + 121;
                lastIndex = counter % 128;
                // Value 5 is acted on only when access$5000 does not already equal this string,
                // ignoring case; otherwise it falls back to chargeState 4, like any unlisted
                // value.
                if (!MobilityService.access$5000(service).equalsIgnoreCase(decrypt(19, '\0', 172).intern())) {
                    EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decrypt(19, '\0', 172).intern());
                    MobilityService.access$2900(service, decrypt(19, '\0', 172).intern());
                    MobilityService.access$6100().chargeState = 3;
                    MobilityService.access$6100().resetTracking = true;
                    MobilityService.access$6100().stateChangeTime = System.currentTimeMillis();
                } else {
                    MobilityService.access$6100().chargeState = 4;
                }
            } else {
                MobilityService.access$6100().chargeState = 4;
            }
            // Compares the saved previousState with the new chargeState; apart from the counter
            // updates, no stored field changes inside this block.
            stateCheck: {
                if (previousState != 0 && previousState != 3
                        && (MobilityService.access$6100().chargeState == 0
                        || MobilityService.access$6100().chargeState == 3)) {
                    // The elapsed time is computed but not used further.
                    long sinceLastEvent = System.currentTimeMillis() - MobilityService.access$6100().lastEventTime;
                } else {
                    if (previousState != 0) {
                        int counter = cursor + 49;
                        lastIndex = counter % 128;
                        if (counter % 2 != 0 ? previousState != 4 : previousState != 3) {
                            break stateCheck;
                        }
                    }
                    if (MobilityService.access$6100().chargeState != 0) {
                        int counter = lastIndex + 7;
                        cursor = counter % 128;
                        MobilityService.access$6100();
                    }
                }
            }
            // Level scaled to 0 to 100: for example, a level of 45 with a scale of 200 gives 22.5;
            // a scale of 0 yields Infinity, or NaN when the level is also 0.
            float percent = value * 100.0F / maxValue;
            // Handles a drop in percent. A rise is handled in the block after this one, and an
            // unchanged value touches none of the baselines.
            if (percent < MobilityService.access$6100().lastPercent) {
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decrypt(12, '\0', 191).intern(),
                        decrypt(5, '\u7192', 203).intern(), Float.valueOf(percent));
                if (!MobilityService.access$6100().resetTracking) {
                    // When cursor plus 99 is even, the rate since the reference point is in
                    // percent per hour, since 3.6E06 ms is one hour and the +1 keeps the divisor
                    // above zero; a 2 point drop over 1,800,000 ms gives about 4.0.
                    if (percent < MobilityService.access$6100().referencePercent) {
                        int counter = cursor + 99;
                        lastIndex = counter % 128;
                        float rate = counter % 2 != 0
                                ? MobilityService.access$6100().referencePercent - percent + 3.6E06F
                                + (SystemClock.elapsedRealtime() - MobilityService.access$6100().referenceTime ^ 1L)
                                : (MobilityService.access$6100().referencePercent - percent) * 3.6E06F
                                / (SystemClock.elapsedRealtime() - MobilityService.access$6100().referenceTime + 1L);
                        MobilityService.access$6100().dischargeRate = rate;
                    }
                } else {
                    // While resetTracking is set, a drop only re-anchors every baseline to the
                    // current percent and time, so no rate is taken from a span that began before
                    // the reset.
                    MobilityService.access$6100().referencePercent = percent;
                    MobilityService.access$6100().lastPercent = percent;
                    MobilityService.access$6100().intervalPercent = percent;
                    MobilityService.access$6100().lastPercentTime = SystemClock.elapsedRealtime();
                    MobilityService.access$6100().intervalTime = SystemClock.elapsedRealtime();
                    MobilityService.access$6100().referenceTime = SystemClock.elapsedRealtime();
                }
                if (!MobilityService.access$6100().resetTracking) {
                    // Rate over the span since the previous drop; shortTermRate keeps the smallest
                    // value seen, and a negative stored value counts as unset and is always
                    // replaced.
                    float shortRate = (MobilityService.access$6100().lastPercent - percent) * 3.6E06F
                            / (SystemClock.elapsedRealtime() - MobilityService.access$6100().lastPercentTime + 1L);
                    if (MobilityService.access$6100().shortTermRate > shortRate
                            || MobilityService.access$6100().shortTermRate < 0.0F) {
                        MobilityService.access$6100().shortTermRate = shortRate;
                    }
                    // A long-term rate is taken only once more than 720000 ms (12 minutes) have
                    // passed since intervalTime; for example, a 1 point drop over 900000 ms gives
                    // about 4.0 per hour.
                    float interval = SystemClock.elapsedRealtime() - MobilityService.access$6100().intervalTime + 1L;
                    if (interval > 720000.0F) {
                        float longRate = (MobilityService.access$6100().intervalPercent - percent) * 3.6E06F / interval;
                        // longTermRate is raised to any larger value, while a smaller value
                        // replaces it only when the stored rate is negative, so the field keeps
                        // the largest rate seen.
                        if (!(MobilityService.access$6100().longTermRate < longRate)) {
                            int counter = cursor + 95;
                            lastIndex = counter % 128;
                            if (MobilityService.access$6100().longTermRate < 0.0F) {
                                MobilityService.access$6100().longTermRate = longRate;
                            }
                        } else {
                            MobilityService.access$6100().longTermRate = longRate;
                        }
                        // The interval restarts at this drop, so the next long-term rate covers a
                        // fresh span.
                        MobilityService.access$6100().intervalTime = SystemClock.elapsedRealtime();
                        MobilityService.access$6100().intervalPercent = percent;
                    }
                }
                // After any drop, resetTracking is cleared and lastPercent and lastPercentTime
                // move to this reading, so the next short-term rate is measured from here.
                MobilityService.access$6100().resetTracking = false;
                MobilityService.access$6100().lastPercent = percent;
                MobilityService.access$6100().lastPercentTime = SystemClock.elapsedRealtime();
            }
            // A rise resets all three baselines and sets resetTracking, so the first later drop
            // only re-anchors. A drop in this same call has already set lastPercent to percent, so
            // this block cannot also run.
            if (percent > MobilityService.access$6100().lastPercent) {
                int counter = cursor + 47;
                lastIndex = counter % 128;
                MobilityService.access$6100().lastPercent = percent;
                MobilityService.access$6100().intervalPercent = percent;
                MobilityService.access$6100().referencePercent = percent;
                MobilityService.access$6100().lastPercentTime = SystemClock.elapsedRealtime();
                MobilityService.access$6100().intervalTime = SystemClock.elapsedRealtime();
                MobilityService.access$6100().referenceTime = SystemClock.elapsedRealtime();
                MobilityService.access$6100().resetTracking = true;
            }
        }
        // Runs for every intent, matching or not, using the timestamp taken at the start of the
        // handler.
        MobilityService.access$4100(startTime);
    }
}
