/*
 * Receives activity-transition broadcasts from the Google Play services location API and hands
 * each transition to a TransitionProcessor on that processor's worker thread. onReceive drops the
 * broadcast unless it carries a result and the shared JedAIApiWrapperThreadSafe has a session
 * manager. Otherwise it attaches this receiver to that manager and queues an InitializeTask on the
 * wrapper's handler. It then turns every event into its own ProcessTransitionTask. name() unmasks
 * the log text using four key chars that the static initializer fills in.
 */
package com.fenronor.jedai.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenronor.jedai.common.activity.ActivityEvent;
import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe;
import com.fenronor.jedai.core.api.JedAIApiWrapperThreadSafe.InitializeTask;
import com.fenronor.jedai.core.internal.CharPairCipher;
import com.fenronor.jedai.core.internal.ProcessTransitionTask;
import com.fenronor.jedai.core.internal.TransitionProcessor;
import com.fenronor.jedai.core.internal.WorkerHandler;
import com.fenronor.jedai.core.logger.JedAILogger;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

public class TransitionBroadcastReceiver extends BroadcastReceiver {

    /**
     * Keys for CharPairCipher.unmask, set by decodeKey() in the static block; static initialisers
     * run in text order, so the keys are set before the logger field is initialised.
     */
    private static char firstKey;
    private static char secondKey;
    private static char thirdKey;
    private static char fourthKey;

    static {
        decodeKey();
    }

    private static final JedAILogger logger = JedAILogger.getLogger(TransitionBroadcastReceiver.class);
    /**
     * Public and read for every event without a null check, so it must hold a processor before a
     * broadcast with events arrives.
     */
    public TransitionProcessor processor;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!ActivityTransitionResult.hasResult(intent)) {
            return;
        }
        ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
        if (result == null) {
            return;
        }
        // Without a session manager the whole batch is dropped and no InitializeTask is queued.
        if (JedAIApiWrapperThreadSafe.getInstance().sessionManager == null) {
            return;
        }
        JedAIApiWrapperThreadSafe.getInstance().sessionManager.attach(this);
        JedAIApiWrapperThreadSafe instance = JedAIApiWrapperThreadSafe.getInstance();
        // Posted rather than run, so it executes later on the wrapper handler's thread; this
        // method does not wait for it.
        instance.handler.post(new InitializeTask(instance));
        for (ActivityTransitionEvent oneEvent : result.getTransitionEvents()) {
            int type;
            boolean enter;
            long elapsedRealTimeNanos;
            type = oneEvent.getActivityType();
            // Any transition type other than ENTER, such as EXIT, gives false.
            enter = oneEvent.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER;
            elapsedRealTimeNanos = oneEvent.getElapsedRealTimeNanos();
            logger.fine(name("").intern(), ActivityEvent.activityToString(TransitionProcessor.mapType(type)), enter, elapsedRealTimeNanos);
            TransitionProcessor transitionProcessor = processor;
            WorkerHandler worker = transitionProcessor.workerHandler;
            Runnable task = new ProcessTransitionTask(transitionProcessor, type, enter, elapsedRealTimeNanos);
            // run right away when already on the worker's thread, otherwise queue it there
            if (Looper.myLooper() == worker.handler.getLooper()) {
                task.run();
            } else {
                worker.handler.post(task);
            }
        }
    }

    /**
     * Takes the text two chars at a time and unmasks each pair in place through one reused buffer,
     * so the input is expected to have even length.
     */
    private static String name(String s) {
        char[] encoded = s != null ? s.toCharArray() : null;
        char[] decoded = new char[encoded.length];
        char[] pair = new char[2];
        for (int i = 0; i < encoded.length; i += 2) {
            pair[0] = encoded[i];
            int next = i + 1;
            pair[1] = encoded[next];
            CharPairCipher.unmask(pair, firstKey, secondKey, thirdKey, fourthKey);
            decoded[i] = pair[0];
            decoded[next] = pair[1];
        }
        // the first decoded char holds the length of the text that follows
        return new String(decoded, 1, decoded[0]);
    }

    static void decodeKey() {
        thirdKey = '\ufe05';
        fourthKey = '\u8bb8';
        firstKey = '\u6d02';
        secondKey = '\u7abc';
    }
}
