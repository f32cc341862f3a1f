/*
 * Stores typed preference values as encrypted strings in Android SharedPreferences, passing every
 * value and, when encryptKeys is set, every key through an ISecureUtility. Writers turn values
 * into text with String.valueOf, encrypt the text and save it as a string; getters find the key,
 * decrypt the stored text and parse it back to the requested type, falling back to the caller's
 * default. Writes come in two modes: the commit methods persist at once, while the put...Value
 * methods gather edits in one shared pending editor that applyAllValues or commitAllValues flushes
 * and then resets. A static char table, loaded once with the class, supplies message text through
 * decodeString.
 */
package com.selrotor.core.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SecurePreferencesException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

import data.access.binary.access.CharTableReader;

@SuppressWarnings("deprecation")
public class SecuredPreferences implements ISharedPreferences {
	/**
	 * Static and shared by all instances; initDecodeTable sets both fields, and decodeString reads
	 * both, so the table must be loaded before any decode.
	 */
	private static long xorKey;
	private static char[] decodeTable;

	// Decodes a string from the character table; many call sites only decode and discard the result
	private static String decodeString(char mask, int offset, int length) {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			// Each char is the table char XORed with the mask and with i times the key, then cut
			// to its low 16 bits; at i = 0 the key term is zero, so the first char depends only on
			// the table and the mask.
			result[i] = (char) (decodeTable[offset + i] ^ mask ^ i * xorKey);
		}
		return new String(result);
	}

	public static void initDecodeTable() {
		xorKey = -394437460665176516L;
		// The 865-char buffer must hold every offset plus length passed to decodeString; the
		// largest call, offset 823 with length 42, ends exactly at 865.
		char[] result = new char[865];
		CharTableReader.readInto("",
				"ISO-8859-1", result, 0, 865);
		decodeTable = result;
	}

	static {
		// Runs when the class loads, so the table is filled before any constructor or method can
		// decode from it.
		initDecodeTable();
		new Logger();
	}
	private final ISecureUtility secureUtility;

	private final SharedPreferences mPreferences;

	private final boolean encryptKeys;

	/**
	 * Null means no batch is open; queueEncryptedValue opens it lazily and both flush methods set
	 * it back to null.
	 */
	private SharedPreferences.Editor pendingEditor;

	@SuppressLint("CommitPrefEdits")
	public SecuredPreferences(Context context, String prefName, ISecureUtility secureUtility, boolean encryptkeys) {
		// The constructor declares no throws clause, so SecurePreferencesException must be
		// unchecked; a null argument stops construction before any file is opened.
		if (context == null || secureUtility == null || prefName == null) {
			throw new SecurePreferencesException(decodeString('\u8cc9', 0, 14).intern());
		}
		// MODE_PRIVATE keeps the preference file readable only by this app.
		mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		this.secureUtility = secureUtility;
		this.encryptKeys = encryptkeys;
	}

	/**
	 * Uses the given SharedPreferences as it is and checks no argument, so a null store or utility
	 * surfaces only when a method first uses it.
	 */
	public SecuredPreferences(SharedPreferences prefs, SecureUtility secureUtility, boolean encryptkeys) {
		this.mPreferences = prefs;
		this.secureUtility = secureUtility;
		this.encryptKeys = encryptkeys;
	}

	@Override
	public void clear() {
		decodeString('\0', 591, 68).intern();
		// Commits synchronously and removes every entry in the file, including any written outside
		// this class.
		mPreferences.edit().clear().commit();
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void commitBoolean(String key, Boolean val) throws NullPointerException {
		decodeString('\0', 160, 41).intern();
		// The null check runs before the key is encrypted, so a rejected call writes nothing.
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		writeEncrypted(theKey, String.valueOf(val));
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void commitDouble(String key, Double val) throws NullPointerException {
		decodeString('\0', 239, 40).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		writeEncrypted(theKey, String.valueOf(val));
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void commitInt(String key, Integer val) throws NullPointerException {
		decodeString('\ua3f2', 123, 37).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		writeEncrypted(theKey, String.valueOf(val));
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void commitLong(String key, Long val) throws NullPointerException {
		decodeString('\u27eb', 201, 38).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}

		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		writeEncrypted(theKey, String.valueOf(val));
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void commitString(String key, String value) throws NullPointerException {
		decodeString('\0', 92, 31).intern();
		if (value == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}

		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		writeEncrypted(theKey, value);
	}

	@Override
	public boolean containsKey(String key) {
		// Lookups work only if encrypt returns the same output for the same key each time;
		// otherwise a key written earlier cannot be found again.
		return mPreferences.contains((encryptKeys) ? secureUtility.encrypt(key) : key);
	}

	@Override
	public Boolean getBoolean(String key, Boolean defValue) throws SecurePreferencesException {
		decodeString('\0', 401, 38).intern();
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;

		if (mPreferences.contains(theKey)) {
			// The default text is used only if the entry disappears between contains and
			// getString.
			String result = mPreferences.getString(theKey, String.valueOf(defValue));
			try {
				result = secureUtility.decrypt(result);
				// Boolean.valueOf never throws; any text other than "true", ignoring case, gives
				// false, so a stored "yes" reads as false, not as the default.
				return Boolean.valueOf(result);
			} catch (SecurePreferencesException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\ufd29', 439, 28).intern();
				throw e;
			} catch (NullPointerException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\ufd29', 439, 28).intern();
				throw e;
			} catch (Throwable x) {
				CaughtExceptionManager.handleException(x);
				decodeString('\ufd29', 439, 28).intern();
				return defValue;
			}
		}
		return defValue;
	}

	@Override
	public Double getDouble(String key, Double defValue) {
		decodeString('\u3a0c', 527, 37).intern();
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;

		if (mPreferences.contains(theKey)) {
			String result = mPreferences.getString(theKey, String.valueOf(defValue));
			try {
				result = secureUtility.decrypt(result);
				// NumberFormatException from unparsable text lands in the single Throwable branch,
				// which here also swallows SecurePreferencesException and returns the default.
				return Double.valueOf(result);
			} catch (Throwable x) {
				CaughtExceptionManager.handleException(x);
				decodeString('\u13d2', 564, 27).intern();
				return defValue;
			}
		}
		return defValue;
	}

	@Override
	public Integer getInt(String key, Integer defValue) throws SecurePreferencesException {
		decodeString('\u1213', 343, 34).intern();
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;

		if (mPreferences.contains(theKey)) {
			String result = mPreferences.getString(theKey, String.valueOf(defValue));
			try {
				result = secureUtility.decrypt(result);
				// A value stored by commitDouble, such as "12.5", makes Integer.valueOf throw
				// NumberFormatException, so getInt returns defValue.
				return Integer.valueOf(result);
			} catch (SecurePreferencesException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\0', 377, 24).intern();
				throw e;
			} catch (NullPointerException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\0', 377, 24).intern();
				throw e;
			} catch (Throwable x) {
				CaughtExceptionManager.handleException(x);
				decodeString('\0', 377, 24).intern();
				return defValue;
			}
		}
		return defValue;
	}

	@Override
	public Long getLong(String key, Long defValue) throws SecurePreferencesException {
		decodeString('\uc263', 467, 35).intern();
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;

		if (mPreferences.contains(theKey)) {
			String result = mPreferences.getString(theKey, String.valueOf(defValue));
			try {
				result = secureUtility.decrypt(result);
				// Text beyond the long range, such as "9223372036854775808", throws
				// NumberFormatException and ends in the default branch.
				return Long.valueOf(result);
			} catch (SecurePreferencesException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\0', 502, 25).intern();
				throw e;
			} catch (NullPointerException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\0', 502, 25).intern();
				throw e;
			} catch (Throwable x) {
				CaughtExceptionManager.handleException(x);
				decodeString('\0', 502, 25).intern();
				return defValue;
			}
		}
		return defValue;
	}

	@Override
	public String getString(String key, String defValue) throws SecurePreferencesException {
		decodeString('\ua5f5', 279, 37).intern();
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;

		if (mPreferences.contains(theKey)) {
			// The stored text is the encrypted value; decrypt turns it back into the plain string
			// that the method returns.
			String enc = mPreferences.getString(theKey, defValue);
			try {
				enc = secureUtility.decrypt(enc);
			} catch (SecurePreferencesException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\u1517', 316, 27).intern();
				throw e;
			} catch (NullPointerException e) {
				CaughtExceptionManager.handleException(e);
				decodeString('\u1517', 316, 27).intern();
				throw e;
			} catch (Throwable x) {
				CaughtExceptionManager.handleException(x);
				decodeString('\u1517', 316, 27).intern();
				return defValue;
			}
			return enc;
		}
		return defValue;
	}

	private void writeEncrypted(String key, String value) throws SecurePreferencesException {
		String encValue;
		encValue = secureUtility.encrypt(value);
		// commit writes to disk before returning, so the value is readable as soon as the call
		// ends.
		mPreferences.edit().putString(key, encValue).commit();
	}

	/* BATCH APPLY */

	@Override
	public void putBooleanValue(String key, Boolean val) throws NullPointerException {
		decodeString('\ud169', 740, 43).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		queueEncryptedValue(theKey, String.valueOf(val));
	}

	/**
	 * Values staged here stay in the editor and are not visible to the getters until
	 * applyAllValues or commitAllValues runs.
	 */
	private void queueEncryptedValue(String key, String obfuscatedValue) throws SecurePreferencesException {
		String theVal = secureUtility.encrypt(obfuscatedValue);
		// All puts between two flushes share this one editor, so a later put on the same key
		// replaces an earlier one in the batch.
		if (pendingEditor == null) {
			pendingEditor = mPreferences.edit();
		}
		pendingEditor.putString(key, theVal);
	}

	@Override
	public void putDoubleValue(String key, Double val) throws NullPointerException {
		decodeString('\u0e59', 823, 42).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		queueEncryptedValue(theKey, String.valueOf(val));
	}

	@Override
	public void putIntValue(String key, Integer val) throws NullPointerException {
		decodeString('\0', 701, 39).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		queueEncryptedValue(theKey, String.valueOf(val));
	}

	@Override
	public void putLongValue(String key, Long val) throws NullPointerException {
		decodeString('\uff12', 783, 40).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		queueEncryptedValue(theKey, String.valueOf(val));
	}

	@Override
	public void putStringValue(String key, String value) throws NullPointerException {
		decodeString('\0', 659, 42).intern();
		if (value == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}

		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		queueEncryptedValue(theKey, value);
	}

	@Override
	public void applyAllValues() {
		// Flushing with nothing queued opens an empty editor, so the flush writes no changes.
		if (pendingEditor == null) {
			pendingEditor = mPreferences.edit();
		}
		// apply updates memory at once and writes to disk in the background, without reporting
		// whether the write succeeded.
		pendingEditor.apply();
		// Clearing the field makes the next put start a new batch instead of reusing an editor
		// that has already been applied.
		pendingEditor = null;
	}

	/**
	 * Remove a value from the preferences.
	 * 
	 * @param key - the key of the value to remove
	 */
	@Override
	public void removeValue(String key) {
		SharedPreferences.Editor mEditor = mPreferences.edit();

		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		// Commits at once, apart from any pending batch; a put on the same key still queued and
		// flushed later will write the value back.
		mEditor.remove(theKey).commit();
	}

	@Override
	public void commitAllValues() {
		if (pendingEditor == null) {
			pendingEditor = mPreferences.edit();
		}
		// commit blocks until the whole batch is on disk.
		pendingEditor.commit();
		pendingEditor = null;
	}

	@Override
	public void applyValue(String key, Object val) throws NullPointerException, IllegalArgumentException {
		decodeString('\0', 14, 38).intern();
		if (val == null) {
			throw new NullPointerException(decodeString('\0', 52, 22).intern());
		}
		String theValue;
		// Only these five boxed types are accepted; a Float, for example, takes the else branch
		// and throws IllegalArgumentException.
		if (val instanceof Integer || val instanceof Long || val instanceof Double || val instanceof Boolean ||
				val instanceof String) {
			theValue = secureUtility.encrypt(String.valueOf(val));
		} else {
			throw new IllegalArgumentException(decodeString('\u7c2b', 74, 18).intern());
		}
		SharedPreferences.Editor mEditor = mPreferences.edit();

		String theKey = (encryptKeys) ? secureUtility.encrypt(key) : key;
		// Uses its own editor and apply, so the write bypasses pendingEditor and is not part of
		// any open batch.
		mEditor.putString(theKey, theValue).apply();
	}
}
