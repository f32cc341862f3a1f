/*
 * Wraps a private monitor object so one thread can block in doWait and another can release it with
 * doNotify. Both sides lock the same lock object, which Object.wait and Object.notify require. An
 * interrupt during a wait goes to CaughtExceptionManager, and the wait then returns normally. A
 * static decoder turns encoded strings back into text, using the xorKey that the static
 * initializer sets.
 */
package com.selrotor.core.async;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

public class SynchronizeSemaphore implements ISynchronized {
	private static long xorKey;
	private final Object lock = new Object();
	private static int flowState = 1;
	private static int flowCounter = 0;

	static {
		initXorKey();
		new Logger();
		int flowCheck = flowState + 43;
		flowCounter = flowCheck % 128;
		if (flowCheck % 2 != 0) {
			try {
				throw null;
			} catch (Throwable error) {
				throw error;
			}
		}
	}

	/**
	 * Treats the first char as a seed and XORs each later char with the seed times its position
	 * and with xorKey, keeping the low 16 bits. A 5-char input therefore yields a 4-char result.
	 */
	private static String decodeString(String encoded) {
		int flowCheck = flowCounter + 15;
		flowState = flowCheck % 128;
		if (flowCheck % 2 == 0) {
			// always throws ArithmeticException
			int trap = 67 / 0;
		}
		char[] data = (encoded == null ? null : encoded.toCharArray());
		if (encoded != null) {
			flowCheck = flowState + 23;
			flowCounter = flowCheck % 128;
		}
		long key = xorKey;
		char init = data[0];
		char[] workBuffer = new char[data.length - 1];
		for (int i = 1; i < data.length; i++) {
			workBuffer[i - 1] = (char) (data[i] ^ init * i ^ key);
		}
		String result = new String(workBuffer);
		flowCheck = flowCounter + 69;
		flowState = flowCheck % 128;
		if (flowCheck % 2 == 0) {
			throw null;
		}
		return result;
	}

	@Override
	public void doNotify() {
		synchronized (lock) {
			// notify wakes at most one thread waiting on lock, and if none is waiting the signal
			// is not remembered.
			lock.notify();
		}
	}

	@Override
	public void doWait(long timeout) {
		synchronized (lock) {
			try {
				// A timeout of 0 means wait until notified, as Object.wait defines.
				lock.wait(timeout);
			} catch (InterruptedException exc) {
				CaughtExceptionManager.handleException(exc);
				decodeString("").intern();
				exc.getMessage();
			}
		}
	}

	@Override
	public void doWait() {
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException exc) {
				CaughtExceptionManager.handleException(exc);
				decodeString("").intern();
				exc.getMessage();
			}
		}
	}

	public static void initXorKey() {
		xorKey = -4683374155036766957L;
	}
}
