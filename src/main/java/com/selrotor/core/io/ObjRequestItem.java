/*
 * Represents a queued request: a URL, a data payload, a creation timestamp, an expiry time and a
 * retry count with an upper bound. isValid combines the expiry and retry limits, and
 * increaseNumberOfRetries updates the count it checks. The private readObject and writeObject
 * hooks hand the instance fields to default serialization. A static decoder, configured by
 * initDecodeTables, maps encoded text through charTable.
 */
package com.selrotor.core.io;

import com.selrotor.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjRequestItem implements IRestrictedFolderItem {
	private static int flowState = 1;
	private static int flowCounter = 0;
	private static char[] charTable;
	private static int charOffset;
	private static boolean reversedMode;
	private static boolean byteMode;

	static {
		initDecodeTables();
		new Logger();
		int flowCheck = flowCounter + 3;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {
		} else {
			throw null;
		}
	}

	private String data, url;
	private int numberOfRetries;
	private int maxRetries;
	private long timestamp, expiresAt;

	/**
	 * Uses the current time as the creation timestamp and delegates to the four-argument
	 * constructor.
	 */
	public ObjRequestItem(String url, String data, long expiresAt) {
		this(url, data, System.currentTimeMillis(), expiresAt);
	}

	/**
	 * Three modes pick the source. With byteMode it uses the bytes of inputStr2, otherwise with
	 * reversedMode the chars of inputStr, otherwise the ints of intField. Each source element is
	 * taken in reverse order and shifted by charKey (subtracted for chars and ints, added for
	 * bytes). The result is used as an index into charTable, and the char found there is reduced
	 * by charOffset.
	 */
	private static String decodeChars(int charKey, String inputStr, int[] intField, String inputStr2) throws IOException {

		byte[] bytes = null;
		char[] chars = null;
		int flowCheck = flowCounter + 1;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {

			bytes = inputStr2 == null ? bytes : inputStr2.getBytes("");
			if (inputStr != null) {
				int innerFlowCheck = flowCounter + 79;
				flowState = innerFlowCheck % 128;
				if (!(innerFlowCheck % 2 != 0)) {
					chars = inputStr.toCharArray();
					throw null;
				}
			}

			chars = inputStr == null ? chars : inputStr.toCharArray();

			char[] charTab = charTable;
			int off = charOffset;
			if (!(byteMode)) {
				if (reversedMode) {
					char[] decoded = new char[chars.length];
					for (int i = 0; i < decoded.length; i++) {
						decoded[i] = (char) (charTab[chars[decoded.length-1-i] - charKey] - off);
					}

					String result = new String(decoded);

					return result;
				}
				char[] decoded = new char[intField.length];
				for (int i = 0; i < intField.length; i++) {
					decoded[i] = (char) (charTab[intField[decoded.length-1-i] - charKey] - off);
				}

				String result = new String(decoded);
				int innerFlowCheck = flowCounter + 97;
				flowState = innerFlowCheck % 128;
				if (!(innerFlowCheck % 2 != 0)) {

				}
				return result;
			} else {
				char[] decoded = new char[bytes.length];
				int innerFlowCheck = flowState + 109;
				flowCounter = innerFlowCheck % 128;
				if (!(innerFlowCheck % 2 != 0)) {

				}
				for (int i = 0; i < decoded.length; i++) {
					decoded[i] = (char) (charTab[bytes[decoded.length-1-i] + charKey] - off);
				}

				String result = new String(decoded);

				return result;
			}

		} else {
			throw null;
		}
	}

	/**
	 * Java serialization calls this private hook by its exact signature. defaultReadObject
	 * restores the non-static, non-transient fields, and a failure is handed on to the caller
	 * after the handling call.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int flowCheck = flowState + 1;
		flowCounter = flowCheck % 128;
		try {
			if (flowCheck % 2 == 0) {
				in.defaultReadObject();
				return;
			}
			in.defaultReadObject();
		} catch (IOException e) {

			decodeChars(127, null, null, "").intern();
			throw e;
		} catch (ClassNotFoundException e) {
			decodeChars(127, null, null, "").intern();
			throw e;
		}
		throw null;
	}

	/**
	 * Counterpart of readObject: writes the instance fields with defaultWriteObject and rethrows
	 * any IOException.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		int flowCheck = flowCounter + 47;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 != 0)) {
		}
		try {
			out.defaultWriteObject();
		} catch (IOException e) {

			decodeChars(127, null, null, "").intern();
			throw e;
		}
		int innerFlowCheck = flowState + 33;
		flowCounter = innerFlowCheck % 128;
		if (!(innerFlowCheck % 2 != 0)) {
		}
	}

	public String getData() {
		int flowCheck = flowState + 27;
		flowCounter = flowCheck % 128;
		if (!(flowCheck % 2 != 0)) {}
		String result = data;
		flowCheck = flowCounter + 113;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {

			return result;
		} else {
			throw null;
		}
	}

	@Override
	public long getItemTimestamp() {
		int flowCheck = flowState + 93;
		flowCounter = flowCheck % 128;
		if (!(flowCheck % 2 != 0)) {
		}

		long result = timestamp;
		flowCheck = flowState + 41;
		flowCounter = flowCheck % 128;
		if (!(flowCheck % 2 != 0)) {
		}
		return result;
	}

	public int getNumberOfRetries() {
		int flowCheck = flowState + 33;
		flowCounter = flowCheck % 128;
		if (!(flowCheck % 2 != 0)) {
			return numberOfRetries;
		} else {
			throw null;
		}
	}

	public String getUrl() {
		int flowCheck = (flowCounter + 87);
		flowState = flowCheck % 128;
		String str;
		if (flowCheck % 2 == 0) {
			str = url;
			// always throws ArithmeticException
			int trap = 59 / 0;
		} else {
			str = url;
		}
		flowCheck = (flowCounter + 17);
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {
			return str;
		}
		return str;
	}

	/**
	 * Returns the count after the update, which isValid compares with maxRetries.
	 */
	public int increaseNumberOfRetries() {
		int flowCheck = flowCounter + 75;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {
			numberOfRetries++;
		} else {
			numberOfRetries--;
		}
		flowCheck = flowState + 119;
		flowCounter = flowCheck % 128;
		if (!(flowCheck % 2 != 0)) {
		} else {
			// always throws ArithmeticException
			int trap = 73 / 0;
		}

		return numberOfRetries;
	}

	@Override
	public boolean isValid() {
		int flowCheck;
		// The expiry check is strict, so an item whose expiresAt equals the current millisecond is
		// already expired.
		boolean isTimeNotExpired = (expiresAt > System.currentTimeMillis());
		if (!isTimeNotExpired) {
			flowCheck = flowCounter + 35;
			flowState = flowCheck % 128;
		} else {
			flowCheck = flowCounter + 113;
			flowState = flowCheck % 128;
		}

		// a non-positive maximum means retries are unlimited
		boolean isMaxRetriesValid = !(maxRetries > 0 && maxRetries <= numberOfRetries);
		if (!isMaxRetriesValid) {
			flowCheck = flowState + 67;
			flowCounter = flowCheck % 128;
		}
		return (isTimeNotExpired) && isMaxRetriesValid;
	}

	public ObjRequestItem(String url, String data, long timestamp, long expiresAt) {
		// Sets maxRetries to a default of 5.
		this(url, data, timestamp, expiresAt, 5);
	}

	public ObjRequestItem(String url, String data, long timestamp, long expiresAt, int maxRetries) {
		this.url = url;
		this.data = data;
		// Each constructor chains to this one, so every item starts with zero retries.
		numberOfRetries = 0;
		this.timestamp = timestamp;
		this.expiresAt = expiresAt;
		this.maxRetries = maxRetries;
	}

	/**
	 * Sets the mode flags, table and offset that decodeChars reads. The static initializer calls
	 * this before the rest of its work.
	 */
	public static void initDecodeTables() {
		reversedMode = true;
		byteMode = true;
		charTable = new char[] {};
		charOffset = 117;
	}
}
