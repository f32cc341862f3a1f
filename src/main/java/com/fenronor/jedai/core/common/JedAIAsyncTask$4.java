/*
 * Wraps a callable in a FutureTask and, once it completes, hands the outcome to the owning
 * JedAIAsyncTask through access$2500. A normal result is passed on, cancellation passes null,
 * interruption passes nothing, and a failure inside the callable is rethrown as a RuntimeException
 * carrying the callable's own exception as cause. The message text comes from decodeString, which
 * turns char pairs back into a string with CharPairCipher. Two static counters are advanced by
 * both methods and shared by every instance, and their parity picks which branch runs.
 */
package com.fenronor.jedai.core.common;

import com.fenronor.jedai.core.internal.CharPairCipher;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class JedAIAsyncTask$4 extends FutureTask {
    /**
     * Each update takes the sum % 128, keeping both counters in 0..127. For example, stateCounter
     * 120 plus 25 gives 145, so stateIndex becomes 17.
     */
    private static int stateIndex = 1;
    /**
     * These four chars are passed to CharPairCipher.decrypt in the order 3, 4, 2, 1.
     */
    private static char keyChar1 = '\u221c';
    private static char keyChar2 = '\u7e29';
    private static char keyChar3 = '\ud4f2';
    private static char keyChar4 = '\u9c12';
    private static int stateCounter;
    /**
     * Receives the result when done runs.
     */
    private JedAIAsyncTask owner;

    JedAIAsyncTask$4(JedAIAsyncTask task, Callable callable) {
        super(callable);
        owner = task;
    }

    // Decodes an obfuscated string constant, two chars at a time.
    private static String decodeString(String s) {
        Object source = s;
        int counter = stateCounter + 25;
        stateIndex = counter % 128;
        l1: {
            if ((counter % 2 == 0 ? 61 : 80) != 61) {
                if (s == null) {
                    break l1;
                }
            } else {
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
                if (s == null) {
                    break l1;
                }
            }
            source = s.toCharArray();
            int nextCounter = stateCounter + 1;
            stateIndex = nextCounter % 128;
            int parity = nextCounter % 2;
        }
        char[] chars = (char[]) source;
        char[] result = new char[chars.length];
        char[] pair = new char[2];
        // Reads index + 1 on each step, so the input needs an even length. An odd length makes the
        // last pair read past the end.
        for (int index = 0; (index < chars.length ? 98 : 84) != 84; index += 2) {
            pair[0] = chars[index];
            int nextIndex = index + 1;
            pair[1] = chars[nextIndex];
            CharPairCipher.decrypt(pair, keyChar3, keyChar4, keyChar2, keyChar1);
            result[index] = pair[0];
            result[nextIndex] = pair[1];
        }
        // The first decoded char gives the text length, so a 0 there yields "" and a 5 returns
        // decoded chars 1 through 5.
        char c = result[0];
        return new String(result, 1, (int) c);
    }

    // Hands the result to the task; a cancelled task hands over null.
    @Override
    protected final void done() {
        // done runs only after the task finishes, so the get() calls below return at once or throw
        // instead of blocking.
        int counter = stateIndex + 13;
        stateCounter = counter % 128;
        int parity = counter % 2 != 0 ? 1 : 0;
        l1: {
            Throwable e;
            l2: {
                try {
                    if (parity != 1) {
                        JedAIAsyncTask.access$2500(owner, get());
                        break l1;
                    }
                    JedAIAsyncTask.access$2500(owner, get());
                } catch (InterruptedException interrupted) {
                    // An interrupted get leaves the owner without any callback.
                    return;
                } catch (ExecutionException failure) {
                    e = failure;
                    break l2;
                } catch (CancellationException cancelled) {
                    // A cancelled task still notifies the owner, with null in place of a result.
                    JedAIAsyncTask.access$2500(owner, null);
                    return;
                }
                try {
                    try {
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        int length = ((Object[]) null).length;
                        break l1;
                    } catch (InterruptedException interrupted) {
                        return;
                    } catch (ExecutionException failure) {
                        e = failure;
                        break l2;
                    } catch (CancellationException cancelled) {
                    }
                } catch (Throwable other) {
                    throw other;
                }
                JedAIAsyncTask.access$2500(owner, null);
                return;
            }
            // The wrapped cause is the callable's own exception, not the ExecutionException around
            // it.
            throw new RuntimeException(
                    decodeString("")
                            .intern(), e.getCause());
        }
        int nextCounter = stateCounter + 37;
        stateIndex = nextCounter % 128;
        int nextParity = nextCounter % 2;
    }
}
