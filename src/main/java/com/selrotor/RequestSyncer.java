/*
 * Keeps a disk-backed queue of request items and sends them one at a time through an
 * INetworkManager, each as a gzip POST. start() turns on the network manager and the running flag
 * and calls dispatch(), which checks the listener's connectivity and then calls sendNextItem();
 * that peeks the queue head, drops heads that fail to read, and passes the item to sendRequest().
 * The callback built for each request removes its item on success and dispatches again, so the
 * queue drains as a chain of callbacks, not a loop. stop() can be called directly, by a local
 * broadcast, or when the weakly held listener is gone; it clears the flag so later dispatch()
 * calls do nothing.
 */
package com.selrotor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import shared.cipher.IntDivider;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.io.BaseRestrictedFolder;
import com.selrotor.core.io.IRestrictedFolder;
import com.selrotor.core.io.ObjRequestItem;
import com.selrotor.core.io.payload.ObjectPayload;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.messaging.LocalMessageReceiver;
import com.selrotor.core.messaging.LocalMessagesManager;
import com.selrotor.core.network.BaseNetworkError;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.IRequest;
import com.selrotor.core.network.NetworkCallback;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.util.SerializeException;

import shared.text.data.table.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public final class RequestSyncer
{
    /**
     * Table of 520 chars read by decodeString; each call reads slots offset to offset+length-1, so
     * that run must end at or before 520.
     */
    private static char[] keyChars;
    /**
     * Multiplied by the char index in decodeString, so each position in a run is masked
     * differently.
     */
    private static long keySeed;
    /**
     * Shared counters that most methods advance modulo 128; the parity of a step picks between
     * branches in several methods, such as start().
     */
    private static int tickCounter;
    private static final ILogger logger;
    private static int tickState;
    /**
     * Items are only peeked, never taken, so the head stays queued until onFinished removes it by
     * key or a failed read drops it.
     */
    private final IRestrictedFolder<ObjRequestItem> requestQueue;
    private final INetworkManager networkManager;
    private final Context context;
    private LocalMessageReceiver stopReceiver;
    /**
     * Gate checked by dispatch() and stop(); start() sets it before its first dispatch().
     */
    private AtomicBoolean running;
    /**
     * Held weakly so the syncer does not keep the listener alive; when it has been cleared, the
     * callbacks and an empty queue call stop() instead of notifying it.
     */
    private WeakReference<SyncListener> listenerRef;
    
    /**
     * The MD5 of s names the queue folder under the device base directory, so syncers built with
     * equal s share one folder on disk.
     */
    public RequestSyncer(final String s, final Context context, final INetworkManager networkManager, final SyncListener referent) throws IOException {
        // Lets a local broadcast halt syncing from outside; registered at the end of the
        // constructor.
        this.stopReceiver = new LocalMessageReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                RequestSyncer.this.stop();
            }
        };
        decodeString('\uaf6d', 0, 10).intern();
        this.listenerRef = new WeakReference<SyncListener>(referent);
        this.running = new AtomicBoolean(false);
        this.context = context;
        // The second argument, 10485760, is 10 × 1024 × 1024.
        this.requestQueue = (IRestrictedFolder<ObjRequestItem>)new BaseRestrictedFolder(new File(DeviceInfo.getBaseDir(context), SecureUtility.md5(s)), 10485760L);
        this.networkManager = networkManager;
        // Any local broadcast matching this filter's action reaches stopReceiver and calls stop().
        LocalMessagesManager.getInstance(context).registerReceiver((LocalMessageReceiver)this.stopReceiver, new IntentFilter(decodeString('\u7b81', 10, 36).intern()));
    }
    
    static {
        tickState = 1;
        // Runs before any instance exists, so the char table and seed are ready before the
        // constructor's first decodeString call.
        initKeys();
        logger = new Logger();
        int step = tickCounter + 83;
        tickState = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            try {
                int trap = 60 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
    
    /**
     * s is the queue key of the item being sent (its timestamp as text); the callback removes
     * exactly that key when the request finishes.
     */
    private NetworkCallback<ObjectPayload> createCallback(final String s) {
        decodeString('\uaf6d', 0, 10).intern();
        decodeString('\0', 474, 46).intern();
        // Reaches the syncer's private state through the static accessors below, passing
        // RequestSyncer.this.
        final NetworkCallback networkCallback = new NetworkCallback() {
            private static long key = -3692755644252491263L;
            private static int anonState = 1;
            private static int anonCounter;

            // Decodes a string with this callback's key; the first four chars only seed the output
            private static String decodeKey(final String value) {
                Object source = value;
                int counter = anonCounter;
                int step = counter + 61;
                anonState = step % 128;
                int parity = step % 2;
                if (value != null) {
                    counter += 19;
                    anonState = counter % 128;
                    if (counter % 2 == 0) {
                        value.toCharArray();
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    source = value.toCharArray();
                }
                char[] value2 = (char[]) source;
                final char[] result = IntDivider.transform(key, value2);
                int next = anonState + 53;
                anonCounter = next % 128;
                int nextParity = next % 2;
                int i = 4;
                while ((i < result.length ? 65 : 4) != 4) {
                    result[i] = (char) (int) (result[i] ^ result[i % 4] ^ (i - 4) * key);
                    i++;
                    int loopStep = anonState + 9;
                    anonCounter = loopStep % 128;
                    int loopParity = loopStep % 2;
                }
                return new String(result, 4, result.length - 4);
            }

            @Override
            public final void onError(final Object errorObject) {
                int step = anonState + 47;
                anonCounter = step % 128;
                int parity = step % 2;
                final BaseNetworkError baseNetworkError = (BaseNetworkError) errorObject;
                RequestSyncer.access$000();
                decodeKey("").intern();
                decodeKey("").intern();
                baseNetworkError.toString();
                // On a network error the item is not removed, so it stays at the queue head for
                // the next dispatch(). With no listener left, syncing stops; otherwise the
                // listener is told of the error.
                final SyncListener syncListener = (SyncListener) RequestSyncer.getListenerRef(RequestSyncer.this).get();
                if ((syncListener != null ? 57 : 18) != 57) {
                    RequestSyncer.this.stop();
                    int next = anonCounter + 47;
                    anonState = next % 128;
                    if ((next % 2 == 0 ? 1 : 0) == 0) {
                        return;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int next = anonCounter + 83;
                anonState = next % 128;
                int nextParity = next % 2;
                syncListener.onRequestError();
            }

            @Override
            public final void onFinished(final Object result) {
                int step = anonState + 11;
                anonCounter = step % 128;
                int parity = step % 2;
                RequestSyncer.access$000();
                decodeKey("").intern();
                decodeKey("").intern();
                try {
                    // Removing the sent item and then dispatching again sends the next head, so a
                    // queue of three items drains in three successive onFinished calls.
                    RequestSyncer.getRequestQueue(RequestSyncer.this).remove(s);
                    RequestSyncer.dispatchQueue(RequestSyncer.this);
                    return;
                } catch (final Throwable t) {
                    RequestSyncer.access$000();
                    decodeKey("").intern();
                    decodeKey("").intern();
                    // The listener hears of a finished request only on this failure path; the
                    // normal success path just moves on to the next item.
                    final SyncListener syncListener = (SyncListener) RequestSyncer.getListenerRef(RequestSyncer.this).get();
                    if (syncListener != null) {
                        syncListener.onRequestFinished();
                        return;
                    }
                    RequestSyncer.this.stop();
                    int next = anonState + 11;
                    anonCounter = next % 128;
                    int nextParity = next % 2;
                    return;
                }
            }

            @Override
            public final void onHeaders(final Map map) {
                int step = anonCounter + 115;
                anonState = step % 128;
                if ((step % 2 == 0 ? 1 : 0) != 0) {
                    try {
                        int trap = 98 / 0;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }
        };
        int step = tickState + 119;
        tickCounter = step % 128;
        if ((step % 2 != 0 ? 17 : 82) != 17) {
            return networkCallback;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Gives the anonymous callback the class-wide logger.
     */
    public static ILogger access$000() {
        int state = tickState;
        int step = state + 119;
        tickCounter = step % 128;
        int parity = step % 2;
        ILogger current = RequestSyncer.logger;
        int next = state + 33;
        tickCounter = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return current;
        }
        try {
            int trap = 63 / 0;
            return current;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Gives the callback the syncer's weak listener reference; callers must handle get() returning
     * null.
     */
    public static WeakReference getListenerRef(final RequestSyncer referent) {
        int step = tickState + 81;
        tickCounter = step % 128;
        int plain = step % 2 != 0 ? 0 : 1;
        WeakReference<SyncListener> listenerRef = referent.listenerRef;
        if (plain != 1) {
            try {
                int trap = 40 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return listenerRef;
    }

    /**
     * Gives the callback the syncer's queue so it can remove a finished item by key.
     */
    public static IRestrictedFolder getRequestQueue(final RequestSyncer requestSyncer) {
        int counter = tickCounter;
        int step = counter + 39;
        tickState = step % 128;
        int parity = step % 2;
        IRestrictedFolder<ObjRequestItem> queue = requestSyncer.requestQueue;
        int next = counter + 29;
        tickState = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return queue;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Lets the callback start the next send from outside the instance.
     */
    public static void dispatchQueue(final RequestSyncer requestSyncer) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        int step = tickCounter + 61;
        tickState = step % 128;
        int parity = step % 2;
        requestSyncer.dispatch();
        int next = tickState + 1;
        tickCounter = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Does nothing unless running. With a listener that reports no connection, it marks the
     * listener inactive and returns without clearing running, so a later start() or dispatch()
     * resumes from the same head. With no listener, the connectivity check is skipped and the item
     * is sent anyway.
     */
    private void dispatch() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        if (this.running.get()) {
            final SyncListener syncListener = this.listenerRef.get();
            if ((syncListener != null ? 0 : 1) != 1) {
                int step = tickState + 33;
                tickCounter = step % 128;
                int parity = step % 2;
                if ((!syncListener.isConnected() ? 23 : 12) != 12) {
                    decodeString('\uaf6d', 0, 10).intern();
                    decodeString('\0', 91, 55).intern();
                    syncListener.setActive(false);
                    int next = tickCounter + 89;
                    tickState = next % 128;
                    int nextParity = next % 2;
                    return;
                }
            }
            decodeString('\uaf6d', 0, 10).intern();
            decodeString('\u8495', 146, 37).intern();
            this.sendNextItem();
            return;
        }
        decodeString('\uaf6d', 0, 10).intern();
        decodeString('\0', 183, 49).intern();
    }

    /**
     * Finds the first readable item and sends it, or ends the chain when the queue is empty.
     */
    private void sendNextItem() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        int step = tickCounter + 95;
        tickState = step % 128;
        int parity = step % 2;
        int zero = 0;
        decodeString('\uaf6d', 0, 10).intern();
        decodeString('\0', 232, 29).intern();
        ObjRequestItem objRequestItem = null;
        int queueEmpty = 0;

        // Peek until an item is read or the queue is empty; unreadable heads are dropped
        while (objRequestItem == null && queueEmpty == 0) {
            int next = tickState + 43;
            tickCounter = next % 128;
            int nextParity = next % 2;
            int failed;
            try {
                objRequestItem = this.requestQueue.peek();
                failed = 0;
            } catch (final SerializeException e) {
                ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
                decodeString('\0', 261, 76).intern();
                this.requestQueue.remove();
                failed = 1;
            } catch (final NullPointerException e) {
                ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
                decodeString('\0', 261, 76).intern();
                this.requestQueue.remove();
                failed = 1;
            }
            // A peek that returns null without throwing means the queue is empty, which ends the
            // loop.
            if (failed == 0) {
                int state = tickState;
                int check = state + 11;
                tickCounter = check % 128;
                int checkParity = check % 2;
                if ((objRequestItem == null ? 40 : 45) != 40) {
                    continue;
                }
                state += 57;
                tickCounter = state % 128;
                int stateParity = state % 2;
                queueEmpty = 1;
            }
        }

        // Empty queue: the listener is marked active, or syncing stops if the listener is gone.
        // running stays set in the first case, so a later start() goes straight to dispatch().
        if ((objRequestItem != null ? 27 : 0) != 27) {
            decodeString('\u1355', 374, 57).intern();
            final SyncListener syncListener = this.listenerRef.get();
            if ((syncListener != null ? 41 : zero) != 0) {
                int next = tickCounter + 93;
                tickState = next % 128;
                if ((next % 2 == 0 ? 22 : 66) != 22) {
                    syncListener.setActive(true);
                    return;
                }
                syncListener.setActive(true);
                return;
            }
            this.stop();
            return;
        }
        decodeString('\0', 337, 37).intern();
        // The item's timestamp as decimal text becomes the key the callback later passes to
        // remove().
        this.sendRequest(objRequestItem, String.valueOf(objRequestItem.getItemTimestamp()));
    }

    /**
     * If already running, it only dispatches again and does not start the network manager a second
     * time; otherwise it starts the manager, sets running, then dispatches.
     */
    public final void start() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        int step = tickCounter + 43;
        tickState = step % 128;
        alreadyRunning: {
            if ((step % 2 == 0 ? 0 : 1) != 0) {
                decodeString('\uaf6d', 0, 10).intern();
                decodeString('\ub30d', 46, 10).intern();
                if ((this.running.get() ? 1 : 0) != 0) {
                    break alreadyRunning;
                }
            } else {
                decodeString('\uaf6d', 1, 115).intern();
                decodeString('\ub30d', 44, 58).intern();
                if ((this.running.get() ? 1 : 0) == 1) {
                    break alreadyRunning;
                }
            }
            this.networkManager.start(this.context);
            // Must come before dispatch(), which returns at once while running is false.
            this.running.set(true);
            this.dispatch();
            int next = tickCounter + 15;
            tickState = next % 128;
            if (next % 2 != 0) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        decodeString('\uaf6d', 0, 10).intern();
        decodeString('\u946e', 56, 26).intern();
        this.dispatch();
        int next = tickState + 33;
        tickCounter = next % 128;
        if (next % 2 != 0) {
            try {
                int trap = 66 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
    
    /**
     * Acts only when running, so repeated calls stop the network manager once per run. The queue
     * is left intact, so a later start() resumes from the same head item.
     */
    public final void stop() {
        int step = tickState + 115;
        tickCounter = step % 128;
        int parity = step % 2;
        decodeString('\uaf6d', 0, 10).intern();
        decodeString('\u13f6', 82, 9).intern();
        if ((this.running.get() ? 21 : 1) != 1) {
            this.running.set(false);
            this.networkManager.stop();
            final SyncListener syncListener = this.listenerRef.get();
            if ((syncListener != null ? 74 : 34) != 34) {
                // Tells the listener syncing is no longer active.
                syncListener.setActive(false);
                int next = tickState + 55;
                tickCounter = next % 128;
                int nextParity = next % 2;
            }
        }
    }
    
    // Decodes a run of the static character table
    private static String decodeString(final char mask, final int offset, final int length) {
        char[] chars = new char[length];
        int step = tickCounter + 87;
        tickState = step % 128;
        int parity = step % 2;
        int index = 0;
        while (true) {
            int plain = 1;
            // A length of zero returns an empty string without reading the table.
            if ((index < length ? 0 : 1) != 0) {
                return new String(chars);
            }
            int next = tickCounter + 117;
            int state = next % 128;
            tickState = state;
            if (next % 2 == 0) {
                plain = 0;
            }
            if (plain != 0) {
                // Each output char is the table char at offset+index, XOR index*keySeed, XOR mask,
                // cut to 16 bits by the char cast. For a call with offset 10, index 0 uses
                // keyChars[10] ^ mask, and index 1 uses keyChars[11] ^ keySeed ^ mask. The runs
                // used across the class, (0,10), (10,36), (46,10) and so on up to (474,46), fit
                // together and end at exactly 520.
                chars[index] = (char) (int) (keyChars[offset + index] ^ index * keySeed ^ mask);
                index++;
            } else {
                chars[index] = (char) (int) ((keyChars[offset / index] | index / keySeed) % mask);
                index += 122;
            }
            state += 7;
            tickCounter = state % 128;
            int stateParity = state % 2;
        }
    }
    
    /**
     * Posts the item's URL and data as a gzip request whose callback holds the item's key s, then
     * hands it to the network manager's queue under a fixed tag.
     */
    private void sendRequest(final ObjRequestItem objRequestItem, final String s) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        int step = tickCounter + 75;
        tickState = step % 128;
        int parity = step % 2;
        decodeString('\uaf6d', 0, 10).intern();
        decodeString('\u8676', 431, 22).intern();
        final String data = objRequestItem.getData();
        final IRequest buildGzipPost = RequestFactory.buildGzipPost(objRequestItem.getUrl(), data, this.createCallback(s));
        final INetworkManager networkManager = this.networkManager;
        networkManager.addToRequestQueue(buildGzipPost, decodeString('\0', 453, 21).intern());
        int next = tickState + 119;
        tickCounter = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Sets the fixed seed and replaces the 520-char table that decodeString reads; the size must
     * cover the largest offset+length used, 474+46.
     */
    public static void initKeys() {
        keySeed = 3044541136960496546L;
        char[] keyChars = new char[520];
        StringUtils.fillChars("", "", keyChars, 0, 520);
        RequestSyncer.keyChars = keyChars;
    }
    
    /**
     * Implemented by the owner of the syncer. isConnected() is checked before each send.
     * setActive(false) follows a disconnect or stop(), and setActive(true) follows an empty queue.
     * onRequestError() follows a network error, and onRequestFinished() is called only when the
     * removal or re-dispatch after a success throws.
     */
    public interface SyncListener
    {
        void setActive(final boolean active);
        
        boolean isConnected();
        
        void onRequestFinished();
        
        void onRequestError();
    }
}
