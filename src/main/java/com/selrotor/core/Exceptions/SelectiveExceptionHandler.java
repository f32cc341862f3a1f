/*
 * Lets selected uncaught exceptions reach a Listener, and passes every other uncaught exception on
 * to whichever default handler was installed before. The constructor registers the instance as the
 * JVM-wide default handler and keeps the old one. uncaughtException checks each stack frame's text
 * for any filter string. On a match the exception goes to the listener; otherwise it goes to the
 * previous handler. A static key table, set up by initDecodeKeys in the static initializer, feeds
 * the decodeStr helper.
 */
package com.selrotor.core.Exceptions;

import cipher.block.IntDivider;

import com.selrotor.core.log.Logger;

import java.util.Iterator;
import java.util.Set;

public class SelectiveExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Shared key table; decodeStr hands IntDivider.decodeBlock a clone, so work on one string
     * never alters the table used by the next.
     */
    private static int[] decodeKeys;
    /**
     * stateA and stateB are static counters shared by every method here; each update stores a
     * value modulo 128, so both stay in 0..127.
     */
    private static int stateA = 1;
    private static int stateB;
    private Set<String> filters;
    private Listener listener;
    private Thread.UncaughtExceptionHandler previousHandler;

    static {
        initDecodeKeys();
        new Logger();
        int tick = stateA + 111;
        stateB = tick % 128;
        int parity = tick % 2;
    }

    /**
     * The old default must be read before this instance replaces it, or previousHandler would
     * point back at this handler and delegation would recurse. Building a second instance chains
     * it, because its previousHandler becomes the first instance.
     */
    public SelectiveExceptionHandler(Listener listener, Set<String> set) {
        this.filters = set;
        this.listener = listener;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // Decodes packed pairs of ints into characters, four at a time, with the key table.
    private static String decodeStr(int[] encoded, int length) {
        int entryTick = stateB + 119;
        stateA = entryTick % 128;
        char[] block;
        char[] decoded;
        int[] keys;
        int index;
        if (entryTick % 2 == 0) {
            block = new char[4];
            decoded = new char[encoded.length % 1];
            keys = (int[]) decodeKeys.clone();
            index = 1;
        } else {
            block = new char[4];
            // Each int holds two chars (high 16 bits, then low 16 bits), so the output needs twice
            // as many chars as there are ints: 4 ints give 8 chars.
            decoded = new char[encoded.length << 1];
            keys = (int[]) decodeKeys.clone();
            index = 0;
        }
        // Ints are read in pairs, so encoded must have an even length, or encoded[nextIndex] runs
        // past the end on the last pass.
        while (index < encoded.length) {
            block[0] = (char) (encoded[index] >> 16);
            block[1] = (char) encoded[index];
            int nextIndex = index + 1;
            block[2] = (char) (encoded[nextIndex] >> 16);
            block[3] = (char) encoded[nextIndex];
            IntDivider.decodeBlock(block, keys, false);
            // The pair starting at int index i fills chars 2i..2i+3; the pair at index 2 fills
            // chars 4 to 7.
            int offset = index << 1;
            decoded[offset] = block[0];
            decoded[offset + 1] = block[1];
            decoded[offset + 2] = block[2];
            decoded[offset + 3] = block[3];
            index += 2;
            int loopTick = stateB + 7;
            stateA = loopTick % 128;
            int loopParity = loopTick % 2;
        }
        // length cuts off trailing padding from the last block of four, and it must not exceed the
        // decoded array, or the String constructor throws.
        return new String(decoded, 0, length);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The filters are matched only when a filter set and a listener are both present;
        // otherwise the exception goes straight to the delegation at the end.
        if (this.filters != null && this.listener != null) {
            boolean matched = false;
            // A stack frame matches when its text contains one of the filters
            try {
                // Frames are checked from the top of the trace, and the labelled break ends both
                // loops at the first match. A Throwable raised during the scan is caught below and
                // leaves matched as it was.
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                int length = stackTrace.length;
                int index = 0;
                frames:
                while (index < length) {
                    String frame = stackTrace[index].toString();
                    Iterator<String> it = this.filters.iterator();
                    while (it.hasNext()) {
                        String filter = it.next();
                        if (frame == null) {
                            continue;
                        }
                        int matchTick = stateA + 23;
                        stateB = matchTick % 128;
                        int matchParity = matchTick % 2;
                        if (matchParity != 0) {
                            frame.contains(filter);
                            throw null;
                        }
                        if (!frame.contains(filter)) {
                            continue;
                        }
                        int foundTick = stateB + 21;
                        stateA = foundTick % 128;
                        int foundParity = foundTick % 2;
                        matched = true;
                        break frames;
                    }
                    int frameTick = stateB + 11;
                    stateA = frameTick % 128;
                    if (frameTick % 2 == 0) {
                        index += 66;
                    } else {
                        index++;
                    }
                }
            } catch (Throwable ex) {
                decodeStr(new int[]{}, 69).intern();
            }
            // An unmatched exception goes to the previous handler; if there is none, it is dropped
            // here without further action.
            if (!matched) {
                Thread.UncaughtExceptionHandler handler = this.previousHandler;
                if (handler != null) {
                    handler.uncaughtException(thread, throwable);
                }
                return;
            }
            int traceTick = stateA + 49;
            stateB = traceTick % 128;
            int traceParity = traceTick % 2;
            // A matched exception reaches only the listener; the previous handler is not called
            // for it.
            this.listener.traceUncaughtException(thread, throwable);
            int exitTick = stateA + 101;
            stateB = exitTick % 128;
            int exitParity = exitTick % 2;
            return;
        }
        // Without filters or a listener every exception is delegated; with no previous handler it
        // is passed to no other handler.
        Thread.UncaughtExceptionHandler handler = this.previousHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
            return;
        }
        decodeStr(new int[]{}, 40).intern();
    }

    /**
     * Runs from the static initializer before any decodeStr call; calling it again replaces the
     * table for later decodes.
     */
    public static void initDecodeKeys() {
        decodeKeys = new int[]{};
    }

    /**
     * Gets only the exceptions whose stack trace contains a filter string.
     */
    public interface Listener {
        void traceUncaughtException(Thread thread, Throwable ex);
    }
}
