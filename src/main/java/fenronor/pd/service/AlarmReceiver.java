/*
 * Receives alarm broadcasts, reads an integer code and a delay from the intent extras, and acts on
 * the code. Depending on the code it reschedules the next alarm through AlarmScheduler, starts the
 * service through ServiceStarter with or without a named action, and logs through EventLogger.
 * Each branch that starts the service passes the same bundle, built before the switch, which marks
 * the start as coming from an alarm and carries the code as text. Extra names, service actions and
 * log messages are all produced by decryptString from a static character table.
 */
package fenronor.pd.service;

import fenronor.pd.internal.AlarmScheduler;
import fenronor.pd.internal.EventLogger;
import fenronor.pd.internal.ServiceStarter;
import fenronor.pd.service.util.StartServiceSource;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles alarm related intents
 */
public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Character table that decryptString reads from; each extra name, action and log message in
     * onReceive is a slice of it chosen by start position and length.
     */
    private static char[] key = {};
    private static long keyMask = -7158769493543125462L;
    /**
     * Shared counters, advanced modulo 128 on each decryptString call; the parity of the sum picks
     * which branch of the loop runs.
     */
    private static int guardIndex;
    private static int guardCounter = 1;

    /**
     * Builds a string of size chars from key starting at startPos. In the i++ branch each char is
     * key[startPos + i] XORed with i * keyMask and with offset, then cut to its low 16 bits. For
     * example size 7 and startPos 37 read key[37] through key[43].
     */
    private static String decryptString(int size, char offset, int startPos) {
        int next = guardCounter + 43;
        guardIndex = next % 128;
        int cons = next % 2;
        char[] out = new char[size];
        int i = 0;
        while (i < size) {
            int next2 = guardIndex + 101;
            guardCounter = next2 % 128;
            boolean cond2 = next2 % 2 == 0;
            if (cond2) {
                long xMask = i + keyMask;
                long xKey = key[startPos << i];
                out[i] = (char)(xKey ^ xMask | offset);
                i += 56;
            } else {
                long xMask = i * keyMask;
                long xKey = key[startPos + i];
                out[i] = (char)(xKey ^ xMask ^ offset);
                i++;
            }
        }
        return new String(out);
    }

    /**
     * Handles an intent triggered by an alarm. The intent code selects what is done:
     *
     * 1234567 - schedules the next alarm and starts the service.
     *
     * 1234569 - schedules the next alarm again when no start alarm is pending.
     *
     * 1234568 - passes the given string extra (empty if missing) on to the service.
     *
     * 2000000 to 2000099 and 3000000 - pass the intent on to the service.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The application context outlives this broadcast, so it is the one handed to the
        // scheduler, the service starter and the pending intent lookup.
        context = context.getApplicationContext();
        String intentType = decryptString(7, (char)0, 0).intern();
        String nextCheckDelaySecondKey = decryptString(25, (char)12611, 7).intern();
        // A missing code defaults to 1234567, so an alarm intent without extras takes the
        // schedule-and-start path; a missing delay defaults to 60.
        int intentCode = intent.getIntExtra(intentType, 1234567);
        int newCheckDelay = intent.getIntExtra(nextCheckDelaySecondKey, 60);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(decryptString(5, (char)62602, 32).intern());
        // the bundle carries the alarm data on to the service
        Bundle startServiceInputBundle = new Bundle();
        String fromAlarmKey = decryptString(7, (char)12520, 37).intern();
        // The service can tell from this flag that it was started by an alarm.
        startServiceInputBundle.putBoolean(fromAlarmKey, true);
        // The code is stored as a decimal string under the same key it was read from, so 1234567
        // becomes "1234567".
        startServiceInputBundle.putString(intentType, "" + intentCode);
        switch (intentCode)
        {
            case 1234567:
            {
                // Rescheduling comes before the service start, so the next alarm is already set
                // even if starting the service throws later in this call.
                AlarmScheduler.schedule(context, newCheckDelay, alarmManager);
                ServiceStarter.start(context, StartServiceSource.ALARM, startServiceInputBundle);
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(32, (char) 38434, 44).intern());
                break;
            }
            case 1234569:
            {
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(35, (char) 0, 76).intern());
                // schedule again only when no start alarm is pending
                if (PendingIntent.getBroadcast(context, 1234567, new Intent(context,
                        AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE) == null) {
                    AlarmScheduler.schedule(context, newCheckDelay, alarmManager);
                }
                break;
            }
            case 1234568:
            {
                String reasonKey1 = decryptString(8, (char)0, 141).intern();
                String stackTraceKey = decryptString(38, (char)0, 149).intern();
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(30, (char) 31882, 111).intern());
                String stackTrace = intent.getStringExtra(reasonKey1);
                // When the extra is absent an empty string is put under the key instead, so the
                // service finds the entry on both paths.
                if (stackTrace != null) {
                    startServiceInputBundle.putString(reasonKey1, stackTrace);
                    // Both branches start the service with the same action string and differ only
                    // in the value put in the bundle.
                    ServiceStarter.startWithAction(context, stackTraceKey, StartServiceSource.ALARM, startServiceInputBundle);
                    break;
                } else {
                    startServiceInputBundle.putString(decryptString(8, (char) 0, 141).intern(), "");
                    ServiceStarter.startWithAction(context, stackTraceKey, StartServiceSource.ALARM, startServiceInputBundle);
                    break;
                }
            }
            // Java matches case labels by value, not by position, so 3000000 still reaches its own
            // case although default is written before it.
            default:
            {
                // The range is half open: 2000000 through 2000099 are handled, while 2000100 or
                // any other unmatched code does nothing.
                if (intentCode >= 2000000 && intentCode < 2000100) {
                    String reasonKey = decryptString(15, (char)40541, 187).intern();
                    String stackTrace = intent.getStringExtra(reasonKey);
                    // Unlike code 1234568, a missing extra here is simply left out of the bundle.
                    if (stackTrace != null) {
                        startServiceInputBundle.putString(reasonKey, stackTrace);
                    }
                    ServiceStarter.startWithAction(context, decryptString(39, (char)0, 202).intern(), StartServiceSource.ALARM, startServiceInputBundle);
                }
                // This break keeps the default block from falling through into case 3000000.
                break;
            }
            case 3000000:
            {
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(25, (char)39323, 241).intern());
                ServiceStarter.startWithAction(context, decryptString(35, (char)1797, 266).intern(), StartServiceSource.ALARM, startServiceInputBundle);
                break;
            }
        }
    }
}
