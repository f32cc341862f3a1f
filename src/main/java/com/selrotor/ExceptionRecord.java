/*
 * Keeps one exception header plus a count of how often it has been seen, and identifies records by
 * the header's signature alone. equals and hashCode both use only getSignature(), so records with
 * the same signature act as one key in hash-based collections. incrementIfMatch raises the count
 * on a matching signature. getMap flattens the header fields and count into a map whose keys come
 * from decodeString, and default serialization carries header and occurrences.
 */
package com.selrotor;

import com.selrotor.core.Exceptions.ExceptionHeader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ExceptionRecord implements MapProvider<String, Object>, Serializable {

	/**
	 * The record holds a new ExceptionHeader built from subj through the header-taking
	 * constructor, not subj itself.
	 */
	public ExceptionRecord(final ExceptionHeader subj) {
		header = new ExceptionHeader(subj);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			int step = stepCount + 69;
			stepIndex = step % 128;
			return true;
		}
		if (other != null) {
			int step = stepIndex + 95;
			stepCount = step % 128;
			// An exact class match is required, so objects of any other class compare unequal even
			// with the same signature.
			if (ExceptionRecord.class == other.getClass()) {
				if (header.getSignature().equals(((ExceptionRecord) other).header.getSignature())) {
					return true;
				}
				step = stepCount + 79;
				stepIndex = step % 128;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		int step = stepIndex + 31;
		stepCount = step % 128;
		int result;
		if (step % 2 == 0) {
			// Both branches hash the same signature, which keeps hashCode consistent with equals.
			result = header.getSignature().hashCode();
		} else {
			result = header.getSignature().hashCode();
		}
		step = stepCount + 119;
		stepIndex = step % 128;
		return result;
	}

	public final void incrementIfMatch(String signature) {
		int step = stepIndex + 117;
		stepCount = step % 128;
		if (step % 2 != 0) {
			// A different signature leaves occurrences unchanged; a null argument throws once
			// equals is called on it.
			if (signature.equals(header.getSignature())) {
				step = stepCount + 21;
				stepIndex = step % 128;
				occurrences++;
			}
			return;
		}
		signature.equals(header.getSignature());
		throw new NullPointerException();
	}

	@Override
	public final Map<String, Object> getMap() {
		HashMap<String,Object> map = new HashMap<String, Object>();
		// The section is stored as its String.valueOf text, while occurrences goes in as a boxed
		// Integer.
		map.put(decodeString('\0', 0, 1).intern(), String.valueOf(header.getSection()));
		map.put(decodeString('\uf468', 1, 1).intern(), header.getClassDescription());
		map.put(decodeString('\ua640', 2, 1).intern(), header.getMethodDescription());
		map.put(decodeString('\0', 3, 1).intern(), header.getExceptionType());
		map.put(decodeString('\u9743', 4, 1).intern(), occurrences);
		map.put(decodeString('\0', 5, 1).intern(), header.getThreadName());
		String extra = header.getExtra();
		// The extra entry is added only when present, so the map holds six or seven entries.
		if (extra != null ) {
			int step = stepIndex + 115;
			stepCount = step % 128;
			map.put(decodeString('\uc926', 6, 1).intern(), extra);
			step = stepCount + 83;
			stepIndex = step % 128;
		}
		return map;
	}

	@Override
	public final String toString() {
		final String text = decodeString('\u0908', 7, 51).intern() +
					 header.toString() +
					 decodeString('\ud94f', 58, 13).intern() +
					 occurrences +
					 '}';
		int step = stepCount + 17;
		stepIndex = step % 128;
		return text;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		int step = stepIndex + 87;
		stepCount = step % 128;
		// Writes the non-static, non-transient fields, header and occurrences; the static step
		// fields are not part of the stream.
		out.defaultWriteObject();
		step = stepIndex + 115;
		stepCount = step % 128;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int step = stepIndex + 85;
		stepCount = step % 128;
		in.defaultReadObject();
		step = stepIndex + 77;
		stepCount = step % 128;
	}

	/**
	 * Builds count characters, each taken from decodeChars from index onward and combined with key
	 * and decodeKey.
	 */
	private static String decodeString(char key, int index, int count) {
		int step = stepIndex + 49;
		stepCount = step % 128;
		char [] buffer = new char [count];
		int i = 0;
		while (i < count) {
			step = stepCount + 85;
			stepIndex = step % 128;
			if (step % 2 == 0) {
				buffer[i] = (char) (decodeChars[index+i] ^ (i * decodeKey) ^ key);
				i++;
				continue;
			}
			buffer[i] = (char) ((decodeChars[index << i] - (i * decodeKey)) * key);
			i += 118;
		}
		return new String(buffer);
	}

	private static long decodeKey = 3363435964350561620L;
	private static int stepCount = 1;
	private static int stepIndex;
	private static char [] decodeChars = {};

	private final ExceptionHeader header;
	/**
	 * Starts at zero for each new record through the initializer below and changes only in
	 * incrementIfMatch.
	 */
	private int occurrences;

	{
		occurrences = 0;
	}
}
