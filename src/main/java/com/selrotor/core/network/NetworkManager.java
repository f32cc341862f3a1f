/*
 * Keeps a registry of named network managers, each owning a Volley RequestQueue over an
 * AndroidHttpClient, a HandlerThread that receives responses, and a local-message receiver that
 * can restart it. start builds the client, queue and thread, then marks the manager running.
 * addToRequestQueue accepts requests only while running, and stop tears the parts down and clears
 * both state flags. The static registry maps each key to one instance and replaces a null key with
 * a fixed default key. Many strings are built at run time by decodeString from a table that the
 * static initializer fills before the logger and registry exist.
 */
package com.selrotor.core.network;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.messaging.LocalMessage;
import com.selrotor.core.messaging.LocalMessageReceiver;
import com.selrotor.core.messaging.LocalMessagesManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;

import support.text.charset.codec.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * start(Context) and stop are synchronized, but start(Context, SuccessCallback) is not. Only calls
 * made through the one-argument form are serialised with stop. The volatile flags let isRunning be
 * read without the lock.
 */
public class NetworkManager implements INetworkManager {
    private AndroidHttpClient httpClient;
    /**
     * Maps each unique key to at most one manager. It is read and written under the class lock in
     * createInstance, getInstance and removeInstance.
     */
    private static final Map<String, INetworkManager> instances;
    private RequestQueue mRequestQueue;

    public final static ILogger logger;

    /**
     * Read by decodeString together with decodeKey. Both are set by initDecodeTable, which the
     * static block runs first.
     */
    private static char[] decodeTable;
    private static long decodeKey;

    static {
        initDecodeTable();
        logger = new Logger();
        instances = new HashMap<String, INetworkManager>();
    }

    public final static String USER_AGENT = "CoreUtils/0";
    public final static String defaultUniqueIdentifier = "Default";
    public final static String CERTIFICATE_CHANGE_KEY = "";

    private LocalMessageReceiver receiver = new LocalMessageReceiver() {

        @Override
        protected void onLocalMessageReceived(LocalMessage msg) {
            // Messages that arrive while the manager is stopped or still starting are ignored,
            // because running is false in both states.
            if (!isRunning())
                return;
            try {
                boolean certificateChanged = false;
                if (msg.data != null && msg.data.length() > 0) {
                    certificateChanged = (msg.data.equals(CERTIFICATE_CHANGE_KEY));
                }
                // stop clears running, so the following start(ctx) goes through full setup again,
                // reusing the context saved by the previous start to build a new client, queue and
                // handler thread.
                if (certificateChanged) {
                    NetworkManager.this.stop();
                    NetworkManager.this.start(NetworkManager.this.ctx);
                }
            } catch (Exception e) {
                CaughtExceptionManager.handleException(e);
            }
        }
    };

    private volatile boolean running = false;
    private volatile boolean starting = false;
    private Handler handler;

    private HandlerThread handlerThread;
    public final String uniqueKey;
    public Context ctx;

    public NetworkManager(String key) {
        this.uniqueKey = key;
    }

    public LocalMessageReceiver getReceiver() {
        return receiver;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isStarted() {
        return running;
    }

    @Override
    public synchronized void start(Context ctx) throws NullPointerException {
        start(ctx, null);

    }

    /**
     * running is cleared first so that new requests and receiver messages are refused before the
     * client, queue and thread are closed. Clearing starting last lets a later start proceed even
     * after a setup that failed partway. The handler field is left as it was.
     */
    @Override
    public synchronized void stop() {
        running = false;
        if (httpClient != null) {
            httpClient.close();
            httpClient = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        starting = false;
    }


    @Override
    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req) {

        // Uses the same fixed default tag that the two-argument form puts in place of a null or
        // empty tag.
        addToRequestQueue(req, decodeString('\0', 333, 11).intern());
    }

    @Override
    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T,P> request, String tag) {
        // A request added while the manager is not running is dropped, with no callback and no
        // exception.
        if (isRunning()) {
            try {
                decodeString('\0', 281, 52).intern();
                String realTag = TextUtils.isEmpty(tag) ? decodeString('\0', 333, 11).intern() : tag;
                request.setRequestTag(realTag);
                // Each request skips the queue's DiskBasedCache.
                request.setRequestShouldCache(false);
                // With Volley's DefaultRetryPolicy(30000, 1, 1.0F), the first attempt times out
                // after 30 s. One retry follows, its timeout grown by 30000 × 1.0 to 60 s, and
                // then the error is delivered.
                request.setRequestRetryPolicy(new RetryPolicyWrapper<>(new DefaultRetryPolicy(30000, 1, 1.0F)));
                request.setErrorCallback(getNetworkErrorCallback());
                mRequestQueue.add(request.getRequest());
            } catch (Exception e) {
                // Failures while configuring or enqueueing are reported and never reach the
                // caller.
                CaughtExceptionManager.handleException(e);
                decodeString('\0', 344, 28).intern();
            }

        } else {
            decodeString('\u040d', 246, 35).intern();
        }
    }

    /**
     * Returns null here, so every request is configured with a null error callback unless a
     * subclass overrides this method.
     */
    public ICallback<Exception> getNetworkErrorCallback() {
        return null;
    }

    @Override
    public void cancelPendingRequests(final String tag) {
        // Does nothing before the first start or after stop, since stop sets the queue to null.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }

    }


    @Override
    public void start(final Context ctx, SuccessCallback<Boolean> onFinished) throws NullPointerException {
        decodeString('\0', 46, 31).intern();
        // The null check runs before any field changes, so a null context leaves the manager
        // untouched.
        if (ctx == null) {
            throw new NullPointerException(decodeString('\0', 77, 21).intern());
        }
        // A second call while running reports true at once. A call during setup returns without
        // ever invoking onFinished.
        if (running) {
            decodeString('\uc228', 98, 23).intern();
            if (onFinished != null) {
                onFinished.onFinished(true);
            }
            return;
        }
        if (starting) {
            decodeString('\u41ce', 121, 24).intern();
            return;
        }

        // Set before setup begins, so a concurrent call returns at the check above.
        starting = true;
        this.ctx = ctx;
        try {
            // The thread name is a fixed prefix plus uniqueKey, giving one delivery thread per
            // manager.
            handlerThread = new HandlerThread(decodeString('\u7117', 145, 12).intern() + this.uniqueKey);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        } catch (Throwable t) {
            // If the thread cannot be created, setup continues and response delivery falls back
            // below.
            CaughtExceptionManager.handleException(t);
            decodeString('\u9c73', 157, 53).intern();
        }
        try {
            File cacheDir = new File(ctx.getCacheDir(), decodeString('\0', 372, 9).intern());

            // Set up the network on top of the HTTP client stack.
            final HttpStack stack = createHttpStack(ctx);
            BasicNetwork network = new BasicNetwork(stack);
            Handler deliveryHandler = handler;
            // With no handler, responses are delivered on the main thread instead.
            if (deliveryHandler == null) {
                deliveryHandler = new Handler(Looper.getMainLooper());
            }
            // Instantiate the RequestQueue with the cache and network. Start the queue.
            mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network, 4,
                    new ExecutorDelivery(deliveryHandler));
            mRequestQueue.start();
            running = true;
            starting = false;
            LocalMessagesManager.getInstance(ctx).registerReceiver(getReceiver(),
                    new IntentFilter(decodeString('\0', 210, 36).intern()));
            if (onFinished != null) {
                onFinished.onFinished(true);
            }
        } catch (Throwable t) {
            // If any step throws, the exception is reported, onFinished is not called, and
            // starting stays true. Later start calls then return early until stop clears the flag.
            CaughtExceptionManager.handleException(t);
            decodeString('\u9c73', 157, 53).intern();
        }
    }

    /**
     * The default user agent is replaced by the package name, a one-character separator and an int
     * field read from the package info, which is fetched with flags 0. The new client is kept in
     * httpClient so that stop can close it, and each call replaces that field.
     */
    public HttpStack createHttpStack(Context ctx) {
        String userAgent = decodeString('\0', 381, 11).intern();

        try {
            String packageName;
            Object packageInfo;
            try {
                packageName = (String) Class.forName(decodeString('\0', 392, 23).intern())
                        .getMethod(decodeString('\0', 415, 14).intern()).invoke(ctx);
                Object pm = Class.forName(decodeString('\0', 392, 23).intern())
                        .getMethod(decodeString('\u932d', 429, 17).intern()).invoke(ctx);
                packageInfo = Class.forName(decodeString('\0', 446, 33).intern())
                        .getMethod(decodeString('\u2503', 479, 14).intern(), String.class, int.class)
                        .invoke(pm, packageName, 0);
            } catch (Throwable t) {
                // Report the failure of the invoked method rather than its reflective wrapper
                Throwable cause = t.getCause();
                throw cause != null ? cause : t;
            }
            userAgent = packageName + decodeString('\ua34e', 493, 1).intern()
                    + Class.forName(decodeString('\u6e6d', 494, 30).intern())
                            .getField(decodeString('\u6429', 524, 11).intern()).getInt(packageInfo);
        } catch (PackageManager.NameNotFoundException ex) {
            // keep the default user agent
        } catch (Throwable t) {
            // Any failure other than a missing package escapes unchecked through rethrow and is
            // caught by the second try block in start.
            throw rethrow(t);
        }

        httpClient = AndroidHttpClient.newInstance(userAgent);
        return new HttpClientStack(httpClient);
    }

    public static void initDecodeTable() {
        decodeKey = -5893207930391737490L;
        // Holds 535 characters, and decodeString must not be called before this table is assigned.
        char[] table = new char[535];
        StringUtils.decode("",
                "ISO-8859-1", table, 0, 535);
        decodeTable = table;
    }

    // Strings are stored XOR-encoded in the decode table.
    private static String decodeString(char key, int index, int size) {
        char[] result = new char[size];
        for (int i = 0; i < size; i++) {
            // Output char i is table[index + i], XORed with the low 16 bits of i * decodeKey and
            // with key. For example, at i = 0 the product is 0, so the first char is table[index]
            // ^ key. The sum index + size must stay within 535.
            result[i] = (char) (decodeTable[index + i] ^ i * decodeKey ^ key);
        }

        return new String(result);
    }

    public static  synchronized INetworkManager createInstance(String uniqueKey) {
        decodeString('\uca66', 0, 16).intern();
        if (uniqueKey == null) {
            uniqueKey = decodeString('\ufe18', 16, 7).intern();
        }
        decodeString('\u20d8', 23, 23).intern();
        // A second call with an existing key returns the registered instance unchanged. A new
        // instance is registered but not started.
        if (!instances.containsKey(uniqueKey)) {
            NetworkManager instance = new NetworkManager(uniqueKey);
            instances.put(uniqueKey, instance);
            return instance;
        }
        return getInstance(uniqueKey);
    }

    public static  synchronized INetworkManager getInstance(String uniqueKey) {
        if (uniqueKey == null) {
            uniqueKey = decodeString('\ufe18', 16, 7).intern();
        }
        // Returns null when no manager is registered under the key.
        return instances.get(uniqueKey);
    }

    public static synchronized INetworkManager removeInstance(String uniqueKey) {
        if (uniqueKey == null) {
            uniqueKey = decodeString('\ufe18', 16, 7).intern();
        }
        // The removed manager is returned without being stopped, so the caller must stop it.
        return instances.remove(uniqueKey);
    }

    public static void startAll(Context ctx) {
        // Iterates without the class lock, and each manager's start returns early if it is already
        // running or starting.
        for (INetworkManager manager : instances.values()) {
            manager.start(ctx);
        }
    }

    public static void stopAll() {
        for (INetworkManager manager : instances.values()) {
            manager.stop();
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast throws the
        // original throwable unchanged, whether checked or not. The RuntimeException return type
        // only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

}
