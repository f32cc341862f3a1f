/*
 * Receives broadcasts, records the latest intent, and hands each one to the subclass's
 * dispatchReceive, either at once on the calling thread or through a Handler on a private
 * background HandlerThread. Callbacks are grouped by event type and keyed by replica id, and are
 * held only through weak references. deliverEvent is the path subclasses use to pass an intent to
 * every live callback of one type. The Handler is installed only once the thread's looper is
 * ready, so on the threaded path broadcasts received before that are dropped.
 */
package com.selrotor.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses decide which event types are accepted (canRegister), how the receiver is attached to
 * a Context, and how a raw broadcast maps to deliverEvent calls (dispatchReceive).
 */
public abstract class EventReceiver extends BroadcastReceiver {

    /**
     * Updated on every onReceive with non-null arguments, before the intent is dispatched or
     * dropped.
     */
    private  Intent lastIntent;

    /**
     * Stays null until onLooperPrepared runs on the background thread; onReceive checks for null
     * before posting.
     */
    private Handler handler;

    /**
     * Carries both the context and the intent in the single obj slot of a Message.
     */
    public final class ReceivedEvent {
        private Context context;
        private Intent intent;


        private ReceivedEvent(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
    }

    /**
     * Runs on the background thread. It returns false for a message without obj and when dispatch
     * throws, after passing the throwable to CaughtExceptionManager. An obj that is not a
     * ReceivedEvent fails the cast and takes the same path.
     */
    private Handler.Callback callback =
            new Handler.Callback() {
                @Override
                public final boolean handleMessage(Message aMsg) {

                    Object obj = aMsg.obj;

                    if (obj == null)
                        return false;

                    try {
                        ReceivedEvent event = (ReceivedEvent) obj;
                        EventReceiver.this.dispatchReceive(event.context, event.intent);
                    } catch (Throwable th) {
                        CaughtExceptionManager.handleException(th);
                        return false;
                    }


                    return true;
                }
            };

    /**
     * Outer key is the event type and inner key is the replica id. Both maps are concurrent, so
     * broadcast delivery and registration may run on different threads. Collected callbacks leave
     * their cleared reference in the map.
     */
    private Map<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>> callbacksByType;

    public EventReceiver() {

        super();

        callbacksByType = new java.util.concurrent.ConcurrentHashMap<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>>();

        java.util.Random rnd = new java.util.Random();
        String threadName = decodeString('\0', 0, 3).intern();
        int suffix = rnd.nextInt();
        // The thread name is the decoded prefix followed by the random int's absolute value modulo
        // 100.
        threadName += Math.abs(suffix) % 100;

        // Creating the Handler inside onLooperPrepared ties it to this thread's looper, so
        // handleMessage and dispatchReceive run here.
        handlerThread = new HandlerThread(threadName) {
            @Override
            public final void onLooperPrepared() {
                super.onLooperPrepared();
                setHandler(EventReceiver.this, new Handler(getHandlerThread(EventReceiver.this).getLooper(),
                        getCallback(EventReceiver.this)));
            }

        };

        // start returns before the looper is prepared, so the handler field is set asynchronously.
        handlerThread.start();
    }

    /**
     * These static accessors let the anonymous HandlerThread reach the outer instance's private
     * fields.
     */
    public static Handler.Callback getCallback(EventReceiver receiver) {
        return receiver.callback;
    }

    public static Handler setHandler(EventReceiver receiver, Handler aHandler) {
        return receiver.handler = aHandler;
    }

    public static HandlerThread getHandlerThread(EventReceiver receiver) {
        return receiver.handlerThread;
    }

    private HandlerThread handlerThread;
    /**
     * Defaults to false, so dispatch goes through the background thread unless a caller changes
     * it.
     */
    private boolean returnCallbackOnDefaultThread = false;


    /**
     * Checks if the current {@link EventReceiver} has callbacks.
     *
     * @param eventType The {@link GenericEventType} to check.
     *                  Pass <i>null</i> to check about all
     *                  events.
     * @return <i>true</i> if the method has found at least a callback,
     * <i>false</i> otherwise.
     */
    public boolean hasCallbacks(GenericEventType eventType) {
        decodeString('\0', 3, 14).intern();
        /*
         * Checks if there are any listeners registered.
         */
        if (eventType == null) {
            /*
             * Iterating all the callbackLists seeking for a valid callback.
             */
            Collection<Map<String, WeakReference<ICallback<Intent>>>> callbackSets = callbacksByType.values();
            // Returns on the first non-empty inner map, and entries whose weak reference was
            // cleared still count.
            for (Map<String, WeakReference<ICallback<Intent>>> callbackSet : callbackSets)
                if (!callbackSet.isEmpty())
                    return true;
            return false;
        }

        /*
         * Check if there are any registered callbacks for the given event type.
         */
        Map<String, WeakReference<ICallback<Intent>>> callbackSet = callbacksByType.get(eventType);
        return callbackSet != null && !callbackSet.isEmpty();
    }


    public boolean isRegistered(GenericEventType eventType, String replicaId) {
        decodeString('\0', 17, 14).intern();

        Map<String, WeakReference<ICallback<Intent>>> callbackSet = callbacksByType.get(eventType);
        // An entry whose callback has been garbage collected reports false even though the id is
        // still present.
        if (callbackSet != null && callbackSet.containsKey(replicaId))
            return callbackSet.get(replicaId).get() != null;

        return false;
    }

    /**
     * Dispatches the received events to the callbacks.
     *
     * @param context The calling Context.
     * @param intent  The Intent produced by the calling context.
     */
    public abstract void dispatchReceive(android.content.Context context,
                                         android.content.Intent intent);

    /**
     * Method invoked on event delivery. It looks for the
     * registered {@link ICallback} for the given
     * {@link GenericEventType} and invokes their {@link ICallback#onFinished(Object)}
     * method.
     *
     * @param eventType The event type.
     * @param intent    The {@link Intent} to pass as parameter to the invoker.
     */
    public final void deliverEvent(GenericEventType eventType,
                                   Intent intent) {
        // A null eventType is not guarded: the toString call below and the map lookup both run on
        // it.
        if (intent == null)
            return;
        decodeString('\uca91', 47, 35).intern();
        eventType.toString();
        intent.getAction();
        try {
            /*
             * Retrieves all the callbacks for the given event type.
             */
            Map<String, WeakReference<ICallback<Intent>>> callbackList = callbacksByType
                    .get(eventType);

            /*
             * If no listeners was found, we can just exit.
             */
            if (callbackList == null) {
                decodeString('\u7f8a', 82, 53).intern();
                return;
            }

            /*
             * Iterates through all the callbacks passing to them the received
             * intent.
             */
            Collection<WeakReference<ICallback<Intent>>> activeCallbacks = callbackList.values();
            // Iteration over a ConcurrentHashMap view is weakly consistent: concurrent
            // registrations may or may not be seen, and no ConcurrentModificationException is
            // thrown.
            for (WeakReference<ICallback<Intent>> activeCallback : activeCallbacks) {
                decodeString('\0', 135, 43).intern();

                if (activeCallback.get() == null) {
                    continue;
                }
                decodeString('\u7634', 178, 38).intern();
                activeCallback.get().onFinished(intent);
            }
        } catch (Exception ex) {
            decodeString('\0', 216, 35).intern();
            // An exception from one callback ends the loop, so callbacks not yet reached do not
            // get this intent.
            CaughtExceptionManager.handleException(ex);
        }

    }

    public abstract boolean canRegister(GenericEventType eventType);

    public abstract void registerReceiver(Context aContext);

    public abstract void unregisterReceiver(Context aContext);

    public abstract void onCallbackRegistered(GenericEventType eventType, ICallback<Intent> eventCallback);

    /**
     * Holds the most recent intent received, even one that was never dispatched because the
     * handler was not yet ready.
     */
    public final Intent getLastIntent() {
        return lastIntent;

    }

    @Override
    public final void onReceive(android.content.Context context,
                                android.content.Intent intent) {
        // Null arguments are ignored without touching lastIntent.
        if ((intent == null) || (context == null))
            return;


        decodeString('\ue55c', 31, 16).intern();
        intent.getAction();

        this.lastIntent = intent;

        if (returnCallbackOnDefaultThread) {

            dispatchReceive(context, intent);

        } else {

            // Without a handler the event is lost, and no retry or queue exists.
            if (handler != null) {
                // Message.obtain takes a recycled Message from the global pool instead of
                // allocating one.
                Message msg = Message.obtain();


                msg.obj = new ReceivedEvent(context, intent);

                handler.sendMessage(msg);
            }
        }


    }

    /**
     * Returns false only when canRegister rejects the type. The inner map is created lazily on
     * first use.
     */
    public final boolean registerCallback(GenericEventType eventType, String replicaId,
                                          ICallback<Intent> eventCallback) {
        decodeString('\0', 251, 18).intern();

        if (!canRegister(eventType))
            return false;

        Map<String, WeakReference<ICallback<Intent>>> callbackList = callbacksByType.get(eventType);
        if (callbackList == null) {
            callbackList = new ConcurrentHashMap<String, WeakReference<ICallback<Intent>>>();
            callbacksByType.put(eventType, callbackList);
        }
        // The subclass is notified before the callback is stored, so during onCallbackRegistered
        // the new callback is not yet visible to deliverEvent or isRegistered.
        onCallbackRegistered(eventType, eventCallback);

        // Reusing a replicaId replaces the earlier callback for that type.
        callbackList.put(replicaId, new WeakReference<ICallback<Intent>>(eventCallback));
        return true;
    }

    /**
     * Only affects broadcasts received after the call.
     */
    public void setReturnCallbackOnDefaultThread(boolean returnCallbackOnDefaultThread) {
        this.returnCallbackOnDefaultThread = returnCallbackOnDefaultThread;
    }

    /**
     * Returns false when canRegister rejects the type, the type has no map, or the id is absent.
     */
    public final boolean unregisterCallback(GenericEventType eventType,
                                            String strReplicaId) {
        decodeString('\ub0d1', 269, 20).intern();
        if (!canRegister(eventType))
            return false;
        Map<String, WeakReference<ICallback<Intent>>> callbackList = callbacksByType
                .get(eventType);
        if (callbackList == null)
            return false;
        if (!callbackList.containsKey(strReplicaId))
            return false;

        // The inner map is kept even when it becomes empty, which is why hasCallbacks tests
        // isEmpty rather than presence.
        callbackList.remove(strReplicaId);
        return true;
    }

    private static char[] decodeTable;
    private static long decodeKey;

    public static void initDecodeKeys() {
        decodeKey = 4285216880830182435L;

        decodeTable = new char[]{

        };

    }

    /**
     * Builds size chars from decodeTable starting at offset, so offset plus size must not exceed
     * the table length. Each char is XORed with mask and with decodeKey times its index, and the
     * cast keeps the low 16 bits. At index 0 the product is 0, so the first char is
     * decodeTable[offset] ^ mask.
     */
    private static String decodeString(char mask, int offset, int size) {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) (decodeTable[offset + i] ^ (mask ^ (decodeKey * i)));
        }
        String string = new String(chars);
        return string;
    }

    static {
        // Runs once at class load, so the table and key are set before any constructor or method
        // calls decodeString.
        initDecodeKeys();
        new Logger();
    }
}
