package com.selrotor;

import decoding.support.IntDivider;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.IPersistence;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A persistent store whose data is disposable: stored data that cannot be
 * read is reported and deleted.
 */
public abstract class PersistentCache<T> extends PersistentStore<T> {
	// Counters driving the control-flow checks
	private static int junkCounter = 1;
	private static long xorKey;
	private static int junkState;

	static {
		initDecodeTables();
		new Logger();
		int step = junkCounter + 119;
		junkState = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
	}

	// Decodes an encoded string constant
	private static String decodeString(String encoded) {
		int step = junkCounter + 43;
		junkState = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
		char[] chars = encoded != null ? encoded.toCharArray() : null;
		char[] result = IntDivider.transformChars(xorKey, chars);
		int i = 4;
		while (i < result.length) {
			result[i] = (char) (int) (result[i] ^ result[i % 4] ^ (i - 4) * xorKey);
			i++;
			int next = junkState + 3;
			junkCounter = next % 128;
		}
		return new String(result, 4, result.length - 4);
	}

	private void deleteFile(boolean reportError) {
		int step = junkCounter + 81;
		junkState = step % 128;
		try {
			store.delete();
			if (step % 2 != 0) {
				int trap = 73 / 0;
			}
			return;
		} catch (FileNotFoundException ex) {
			decodeString("").intern();
			if (reportError) {
				ExceptionManager.handleCaughtException(ex, SDKSection.DC.getValue());
			}
			int next = junkState + 75;
			junkCounter = next % 128;
		}
	}

	@Override
	public final void save(T seed) throws IOException {
		decodeString("").intern();
		IPersistence<T> store = this.store;
		T oldItem = null;
		if (store != null) {
			int step = junkCounter + 75;
			junkState = step % 128;
			try {
				oldItem = store.read();
				decodeString("").intern();
				oldItem.toString();
			} catch (FileNotFoundException e) {
				decodeString("").intern();
			} catch (Throwable e) {
				decodeString("").intern();
				ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
				// unreadable stored data is discarded
				deleteFile(true);
			}
		}
		try {
			T mergedItem = merge(oldItem, seed);
			if (mergedItem == null) {
				// nothing to save: the stored data is removed
				deleteFile(false);
				return;
			}
			super.save(mergedItem);
			decodeString("").intern();
			mergedItem.toString();
		} catch (SerializeException e) {
			decodeString("").intern();
			ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
			return;
		}
		int step = junkCounter + 55;
		junkState = step % 128;
		if (step % 2 == 0) {
			return;
		}
		throw null;
	}

	public static void initDecodeTables() {
		xorKey = 4481040167129957598L;
	}

	/**
	 * Merges an incoming item into the item already in the store.
	 * Returning null deletes the stored data instead of saving.
	 * 
	 * @param oldItem	Instance of the existing item in the store (or null if it doesn't exist)
	 * @param toSave	The item to save
	 * @return			The item to save to the store
	 */
	public abstract T merge(T oldItem, T toSave);
}
