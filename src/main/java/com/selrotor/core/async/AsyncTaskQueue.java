/*
 * Runs tasks one at a time on a dedicated HandlerThread. start() launches the thread, and tasks
 * posted before its looper is prepared are held in pendingTasks under taskLock. When
 * onLooperPrepared runs, flushPendingTasks builds the Handler, sends each held task as a Message
 * whose what is the task token, and marks the queue Ready; later posts go straight to the Handler.
 * MessageCallback executes each task on the worker thread and moves its status to a finished
 * state. removeAllTasks, stopTasks and quit drop both held and queued work.
 */
package com.selrotor.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cipher.blocks.IntDivider;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.IContext;
import com.selrotor.core.util.Status;

import decoder.assets.buffers.access.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance owns one worker thread; the type parameter keeps pendingTasks and the post methods
 * typed to one kind of task.
 */
public class AsyncTaskQueue<T extends Task> {

    /**
     * These are android.os.Process thread priorities, handed to the HandlerThread by the
     * three-argument constructor.
     */
    public static final int PRIORITY_DEFAULT = android.os.Process.THREAD_PRIORITY_DEFAULT;

    public static final int PRIORITY_BACKGROUND = android.os.Process.THREAD_PRIORITY_BACKGROUND;

    public static final int PRIORITY_FOREGROUND = android.os.Process.THREAD_PRIORITY_FOREGROUND;

    // Character table that decryptString reads from.
    private static char[] stringTable;

    private static long stringKey;

    // Rolling counters that steer the branch checks below.
    private static int branchSeed;

    private static int branchState;

    /**
     * One logger is shared by every queue and is reached through getLogger.
     */
    private static final ILogger logger;

    static {
        branchState = 1;
        initStringTable();
        logger = new Logger();
        int i = branchSeed + 33;
        branchState = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /**
     * Guards pendingTasks and the switch to Ready, so a concurrent post either lands in the list
     * before the flush drains it or sees Ready and goes to the handler.
     */
    private final Object taskLock = new Object();

    /**
     * Holds tasks posted while Started but before the handler exists; they are sent with no delay
     * when the flush runs.
     */
    private final List<T> pendingTasks = new ArrayList<T>();

    private final HandlerThread handlerThread;

    private final Handler.Callback messageCallback = new MessageCallback();

    /**
     * May be null with the one-argument constructor; it is set on every task just before that task
     * is sent.
     */
    private IContext context;

    /**
     * Set by start before the thread starts, so the flush on the worker thread sees it.
     */
    private ICallback<Boolean> callback;

    /**
     * Null until the looper is prepared, and null again after quit.
     */
    private Handler handler;

    /**
     * Volatile because stopTasks and quit read it without holding any lock; it goes Initial to
     * Started to Ready, and Quit can follow any of these.
     */
    private volatile QueueState queueState;

    /**
     * Handler callback that runs each task on the worker thread, one message at a time.
     */
    private static final class MessageCallback implements Handler.Callback {

        // Rolling counters that steer the branch checks below.
        private static int branchState = 1;

        private static int branchSeed;

        private static int[] cipherKey = {};

        // Rebuilds a string from packed character pairs.
        private static String unpackString(int[] packed, int length) {
            char[] block = new char[4];
            char[] chars = new char[packed.length << 1];
            // The key array is cloned, so transform works on a copy and the shared cipherKey stays
            // unchanged.
            int[] key = cipherKey.clone();
            int i = branchState + 73;
            branchSeed = i % 128;
            for (int index = 0; index < packed.length; index += 2) {
                int step = branchState + 97;
                branchSeed = step % 128;
                block[0] = (char) (packed[index] >> 16);
                block[1] = (char) packed[index];
                int next = index + 1;
                block[2] = (char) (packed[next] >> 16);
                block[3] = (char) packed[next];
                IntDivider.transform(block, key, false);
                int out = index << 1;
                chars[out] = block[0];
                chars[out + 1] = block[1];
                chars[out + 2] = block[2];
                chars[out + 3] = block[3];
            }
            return new String(chars, 0, length);
        }

        @Override
        public final boolean handleMessage(Message msg) {
            // A message with no object returns false, unhandled; otherwise the task becomes
            // Running, then FinishedSuccessfully before onFinished gets the result.
            try {
                int i = branchSeed + 125;
                branchState = i % 128;

                Object obj = msg.obj;
                if (obj == null) {

                    AsyncTaskQueue.getLogger();
                    unpackString(new int[]{}, 30).intern();

                    int step = branchState + 21;
                    branchSeed = step % 128;
                    return false;
                }

                Task task = (Task) obj;
                try {

                    task.updateStatus(Status.Running);

                    Object object = task.execute();

                    // The status is set before onFinished, so if onFinished throws, the catch
                    // below still runs and ends the task as FinishedWithError with onError called.
                    task.updateStatus(Status.FinishedSuccessfully);

                    task.onFinished(object);

                    AsyncTaskQueue.getLogger();
                    unpackString(new int[]{}, 21).intern();
                    String.format(unpackString(new int[]{}, 30).intern(),
                            task.getToken(), task.getTotalTime(), task.getExecutionTime());

                    return true;

                } catch (Throwable e) {

                    String message = String.format(unpackString(new int[]{}, 30).intern(),
                            task.getToken(), task.getTotalTime(), task.getExecutionTime());

                    Throwable wrapped;
                    try {
                        // The wrapper pairs the formatted token and timing message with the
                        // original error; if construction fails, its underlying cause is rethrown
                        // when there is one.
                        wrapped = (Throwable) Exception.class.getDeclaredConstructor(String.class, Throwable.class)
                                .newInstance(message, e);
                    } catch (Throwable reflectionError) {
                        Throwable cause = reflectionError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw reflectionError;
                    }

                    CaughtExceptionManager.handleException(wrapped);

                    AsyncTaskQueue.getLogger();
                    unpackString(new int[]{}, 17).intern();
                    e.getMessage();

                    task.onError(e);

                    task.updateStatus(Status.FinishedWithError);
                    return false;
                }
            } catch (Throwable thrown) {
                // Anything thrown on the error path, such as by onError itself, is rethrown
                // unchecked and leaves the worker thread's message loop.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }

    public AsyncTaskQueue(String name) {

        this(name, null);
    }

    public AsyncTaskQueue(String name, IContext context) {

        this(name, context, PRIORITY_DEFAULT);
    }

    /**
     * The name is required; the thread is built here but not started, and the queue stays Initial
     * until start.
     */
    public AsyncTaskQueue(String name, IContext context, final int priority) throws NullPointerException {

        if (name == null) {

            throw new NullPointerException(decryptString('\uda38', 0, 51).intern());
        }

        this.context = context;

        // onLooperPrepared runs on the new thread before its loop begins, which is the earliest
        // point where a Handler can be bound to its looper.
        this.handlerThread = new HandlerThread(name, priority) {

            @Override
            public final void onLooperPrepared() {
                try {

                    super.onLooperPrepared();

                    onThreadReady(AsyncTaskQueue.this);

                } catch (Throwable e) {

                    CaughtExceptionManager.handleException(e);
                }
            }
        };

        this.queueState = QueueState.Initial;
    }

    // Reads a string out of the shared character table.
    private static String decryptString(char key, int offset, int length) {
        int i = branchSeed + 107;
        branchState = i % 128;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            int step = branchState + 7;
            branchSeed = step % 128;
            chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }

    public static void onThreadReady(AsyncTaskQueue queue) {

        int i = branchSeed + 41;
        branchState = i % 128;

        queue.flushPendingTasks();

        int step = branchState + 25;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * Synchronized on the queue so it cannot interleave with start or a post; it runs on the
     * worker thread.
     */
    private synchronized void flushPendingTasks() {

        this.handler = new Handler(handlerThread.getLooper(), messageCallback);

        synchronized (taskLock) {

            for (T task : pendingTasks) {
                // A task that fails to send is reported and skipped, so the rest are still sent.
                try {

                    decryptString('\ub61a', 155, 44).intern();
                    String.valueOf(task.getToken());

                    task.setContext(context);
                    handler.sendMessage(Message.obtain(null, task.getToken(), task));

                } catch (Throwable e) {

                    CaughtExceptionManager.handleException(e);
                }
            }

            // The list is cleared after the loop, including tasks whose send failed.
            pendingTasks.clear();

            // A quit that came before the looper was prepared stays in force.
            if (queueState != QueueState.Quit) {
                queueState = QueueState.Ready;
            }
        }

        // Called outside taskLock, on the worker thread, with true.
        if (callback != null) {

            callback.onFinished(true);
        }
    }

    public static ILogger getLogger() {

        int i = branchSeed + 79;
        branchState = i % 128;
        if (i % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }

        return logger;
    }

    public synchronized void start(ICallback<Boolean> callback) {

        int i = branchSeed + 117;
        branchState = i % 128;

        // Only the first call from Initial starts the thread; later calls return without changing
        // anything.
        if (queueState != QueueState.Initial) {

            decryptString('\u9734', 51, 42).intern();
            queueState.toString();
            return;
        }

        int step = branchState + 93;
        branchSeed = step % 128;

        this.callback = callback;
        handlerThread.start();

        queueState = QueueState.Started;

        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * Delegates to postDelayedTask with a zero or one millisecond delay.
     */
    public synchronized void postTask(T task) throws NullPointerException, IllegalStateException {

        int i = branchSeed + 71;
        branchState = i % 128;
        if (i % 2 != 0) {
            postDelayedTask(task, 0L);
        } else {
            postDelayedTask(task, 1L);
        }
    }

    public synchronized void postDelayedTask(T task, long delay) throws NullPointerException, IllegalStateException {

        // A quit queue ignores posts silently, before the null check, so a null task posted after
        // quit is ignored as well.
        if (queueState == QueueState.Quit) {

            decryptString('\0', 199, 48).intern();
            return;
        }

        if (queueState == QueueState.Initial) {

            throw new IllegalStateException(decryptString('\0', 247, 54).intern());
        }

        if (task == null) {

            throw new NullPointerException(decryptString('\ue7eb', 456, 18).intern());
        }

        Status taskStatus = task.getTaskStatus();
        // Only tasks that are new or that finished successfully are accepted; any other status,
        // including FinishedWithError, throws. An accepted task is marked Pending.
        switch (taskStatus) {

            case Initialize:
            case FinishedSuccessfully:

                decryptString('\ue6d2', 474, 44).intern();
                String.valueOf(task.getToken());

                task.updateStatus(Status.Pending);

                synchronized (taskLock) {

                    // The delay applies only here, in Ready; tasks held in the list are sent at
                    // once when the flush runs.
                    if (queueState == QueueState.Ready) {

                        decryptString('\u187a', 301, 40).intern();
                        String.valueOf(task.getToken());

                        Handler handler = this.handler;
                        task.setContext(context);
                        handler.sendMessageDelayed(Message.obtain(null, task.getToken(), task), delay);

                    } else {

                        decryptString('\0', 341, 73).intern();
                        String.valueOf(task.getToken());

                        pendingTasks.add(task);
                    }

                    // The break leaves the switch after the lock is released, skipping the default
                    // branch.
                    break;
                }

            default:

                throw new IllegalStateException(decryptString('\ufce5', 518, 34).intern() + task.getTaskStatus());
        }
    }

    /**
     * Locks only taskLock, not the queue; a task already executing keeps running.
     */
    public void removeAllTasks() {

        int i = branchState + 109;
        branchSeed = i % 128;

        synchronized (taskLock) {
            // Tasks still waiting for the worker thread are dropped as well.
            pendingTasks.clear();
            if (handler != null) {
                // A null token removes every message and callback queued on this handler.
                handler.removeCallbacksAndMessages(null);
            }
        }

        int step = branchSeed + 63;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * A quit queue ignores the call; otherwise every held or queued task with this token is
     * removed, including several tasks that share the same token.
     */
    public void stopTasks(int token) {

        if (this.queueState == QueueState.Quit) {

            int i = branchState + 87;
            branchSeed = i % 128;
            decryptString('\uda61', 414, 42).intern();
            return;
        }

        synchronized (taskLock) {
            // Tasks still waiting for the worker thread are dropped by their token.
            Iterator<T> pending = pendingTasks.iterator();
            while (pending.hasNext()) {
                if (pending.next().getToken() == token) {
                    pending.remove();
                }
            }
            // Posted messages carry the task token as their "what" value.
            if (this.handler != null) {
                this.handler.removeMessages(token);
            }
        }

        int step = branchState + 47;
        branchSeed = step % 128;
    }

    /**
     * Repeat calls return at once; the state is set to Quit before any cleanup, so concurrent
     * posts are ignored from then on.
     */
    public void quit() throws IllegalStateException {

        int i = branchState + 25;
        branchSeed = i % 128;

        if (this.queueState == QueueState.Quit) {

            return;
        }

        this.queueState = QueueState.Quit;

        if (this.handler == null) {

            // Started but not prepared yet: the thread's looper is quit as soon as it exists.
            handlerThread.quit();
            // The queue stays Quit even though this throws, and a later flush keeps that state.
            throw new IllegalStateException(decryptString('\u610c', 93, 41).intern());
        }

        // Queued messages are cleared before the looper quits, and the handler is nulled so
        // stopTasks and removeAllTasks skip it.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.getLooper().quit();
        this.handler = null;

        final int version = Build.VERSION.SDK_INT;
        // HandlerThread.quitSafely exists only from API level 18, so older devices use quit.
        if (version >= 18) {

            decryptString('\ud86d', 134, 21).intern();
            String.valueOf(version);

            handlerThread.quitSafely();

        } else {

            decryptString('\ud86d', 134, 21).intern();
            String.valueOf(version);

            handlerThread.quit();

            int step = branchSeed + 67;
            branchState = step % 128;
        }
    }

    // Fills the character table used by decryptString.
    public static void initStringTable() {
        stringKey = -8441934644817540832L;
        char[] table = new char[552];
        StringUtils.decode("",
                "ISO-8859-1", table, 0, 552);
        stringTable = table;
    }
}
