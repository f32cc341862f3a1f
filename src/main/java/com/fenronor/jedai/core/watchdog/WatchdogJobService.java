/*
 * A job that, when started, logs a message and queues an InitializeTask, then a
 * SchedulerStartTask, on the shared JedAIApiWrapperThreadSafe handler, and reports itself finished
 * at once. name() unmasks the log text with a key that decodeKey() sets from the static
 * initializer.
 */
package com.fenronor.jedai.core.watchdog;

import android.app.job.JobParameters;
import android.app.job.JobService;
import androidx.annotation.RequiresApi;

import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe;
import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe.InitializeTask;
import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe.SchedulerStartTask;
import com.fenronor.jedai.core.logger.JedAILogger;

@RequiresApi(api = 21)
public class WatchdogJobService extends JobService {

    private static long unmask;

    static {
        decodeKey();
    }

    private static final JedAILogger logger = JedAILogger.getLogger(WatchdogJobService.class);

    // the first char is the per-position factor, the rest is the masked text
    private static String name(String s) {
        char[] encoded = s != null ? s.toCharArray() : null;
        char factor = encoded[0];
        char[] decoded = new char[encoded.length - 1];
        for (int i = 1; i < encoded.length; i++) {
            // Multiplication binds tighter than XOR, so each char is XORed with its position times
            // the factor and with the long key, and the casts keep only the low 16 bits; e.g. with
            // a factor of 3, the char at position 2 is XORed with 6.
            decoded[i - 1] = (char) (int) (encoded[i] ^ i * factor ^ unmask);
        }
        return new String(decoded);
    }

    static void decodeKey() {
        unmask = -6168356481498336953L;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        logger.finer(name("").intern());
        JedAIApiWrapperThreadSafe instance = JedAIApiWrapperThreadSafe.getInstance();
        instance.handler.post(new InitializeTask(instance));
        JedAIApiWrapperThreadSafe instance1 = JedAIApiWrapperThreadSafe.getInstance();
        instance1.handler.post(new SchedulerStartTask(instance1));
        // Returning false tells the system the work ended on return; the queued tasks run on the
        // wrapper's thread apart from the job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule the job when it is stopped.
        return false;
    }
}
